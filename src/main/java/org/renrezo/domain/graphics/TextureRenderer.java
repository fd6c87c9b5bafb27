/*
 * Holds only the FillMode enum that Preview and CameraCapture hand to effects.
 */
package org.renrezo.domain.graphics;

public class TextureRenderer {
    /** How a picture of one aspect is fitted into a frame of another. */
    public enum FillMode {
        PreserveSize,
        PreserveAspectFit,
        PreserveAspectCrop
    }
}
