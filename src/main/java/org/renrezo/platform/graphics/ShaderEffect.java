package org.renrezo.platform.graphics;

import org.renrezo.VideoEffect;
import org.renrezo.domain.Resolution;
import org.renrezo.domain.Segment;
import org.renrezo.domain.graphics.TextureRenderer;
import org.renrezo.gl.filter.FilterConfig;
import org.renrezo.gl.filter.ShaderProgram;

/** SKELETON (lead): the media helper writes the real body. Base of every effect. */
public abstract class ShaderEffect implements VideoEffect {
    /** Set while the glitch button is held; every effect sends it as its Active uniform. */
    public static volatile int glitchTrigger = 0;
    /** The colour filter chosen in the camera's colour list, 0 for none; drawn over every frame. */
    public static volatile int colorFilter = 0;

    protected final FilterConfig eglUtil;
    protected ShaderProgram program;
    protected long startTime;
    protected int active;

    public ShaderEffect(int texName, FilterConfig eglUtil, int angle) {
        this.eglUtil = eglUtil;
    }

    protected void setFragmentShader(String fragmentShader) {
    }

    public void bindUniforms() {
    }

    protected void applyUniforms() {
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void start() {
    }

    @Override
    public void applyEffect(int oesTextureId, long timeProp, float[] transformMatrix) {
    }

    @Override
    public int getProgramId() {
        return 0;
    }

    @Override
    public TextureRenderer.FillMode getFillMode() {
        return null;
    }

    @Override
    public void setFillMode(TextureRenderer.FillMode mode) {
    }

    @Override
    public void setInputResolution(Resolution videoSize) {
    }

    @Override
    public void setAngle(int angle) {
    }

    @Override
    public Segment getSegment() {
        return null;
    }

    @Override
    public void setSegment(Segment time) {
    }
}
