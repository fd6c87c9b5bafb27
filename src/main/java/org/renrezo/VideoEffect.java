/*
 * Preview sets the input resolution, fill mode and angle before use. It calls start on the GL
 * thread while getProgramId() is 0, then applyEffect once per frame with the camera's texture and
 * its transform matrix.
 */
package org.renrezo;

import org.renrezo.domain.Resolution;
import org.renrezo.domain.Segment;
import org.renrezo.domain.graphics.TextureRenderer;

/** An effect that draws the camera's external texture into the current GL surface. */
public interface VideoEffect {
    void start();

    void applyEffect(int oesTextureId, long timeProp, float[] transformMatrix);

    int getProgramId();

    TextureRenderer.FillMode getFillMode();

    void setFillMode(TextureRenderer.FillMode mode);

    void setInputResolution(Resolution videoSize);

    void setAngle(int angle);

    Segment getSegment();

    void setSegment(Segment time);
}
