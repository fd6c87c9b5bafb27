/*
 * Reads a camera's preview frame-rate range out of Camera.Parameters and picks the best supported
 * one. The public constructor copies the range the parameters hold now. findBestFpsRange scans
 * getSupportedPreviewFpsRange and returns a new instance through the private constructor, sharing
 * the same parameters object. Nothing here writes a range back to the camera.
 */
package com.video.editor.glitch.effect.vhs.camcorder;

import android.hardware.Camera;

import java.util.List;

/**
 * A preview frame-rate range of the camera, in frames per second times 1000 as Camera.Parameters
 * gives them.
 */
public class PreviewFpsRange {
    private final Camera.Parameters parameters;
    private int minFps;
    private int maxFps;

    /** The range that the parameters hold now. */
    public PreviewFpsRange(Camera.Parameters parameters) {
        this.parameters = parameters;
        int[] range = new int[2];
        parameters.getPreviewFpsRange(range);
        minFps = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
        maxFps = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
    }

    private PreviewFpsRange(Camera.Parameters parameters, int minFps, int maxFps) {
        this.parameters = parameters;
        this.minFps = minFps;
        this.maxFps = maxFps;
    }

    /** Of the supported ranges, the one with the highest maximum, then the highest minimum. */
    public PreviewFpsRange findBestFpsRange() {
        int[] best = null;
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        for (int[] range : ranges) {
            int min = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            // Ties on the maximum go to the higher minimum: given {15000, 30000} then {30000,
            // 30000}, the second replaces the first, and the result is {30000, 30000}.
            if (best == null || max > best[1] || (max == best[1] && min > best[0])) {
                best = new int[]{min, max};
            }
        }
        // An empty supported list leaves best null, and this line then throws
        // NullPointerException.
        return new PreviewFpsRange(parameters, best[0], best[1]);
    }

    public int getMinFps() {
        return minFps;
    }

    public int getMaxFps() {
        return maxFps;
    }
}
