/*
 * Draws each camera frame in two passes: the subclass's fragment shader over a quad scaled and
 * rotated to fit the current viewport, then an optional flat colour blended over the result.
 * start() must run before any draw, after the subclass has set its fragment shader, because it
 * compiles both programs and looks up their locations. The two static fields are read on every
 * frame, so a change made from another thread reaches all effects from the next frame on.
 */
package org.renrezo.platform.graphics;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import org.renrezo.VideoEffect;
import org.renrezo.domain.Resolution;
import org.renrezo.domain.Segment;
import org.renrezo.domain.graphics.TextureRenderer;
import org.renrezo.gl.filter.FilterConfig;
import org.renrezo.gl.filter.ShaderProgram;

/**
 * Base of every effect: draws the camera's external texture over the frame's quad through the
 * subclass's fragment shader, then the chosen colour filter over it.
 */
public abstract class ShaderEffect implements VideoEffect {
    /** Set while the glitch button is held; every effect sends it as its Active uniform. */
    public static volatile int glitchTrigger = 0;
    /** The colour filter chosen in the camera's colour list, 0 for none; drawn over every frame. */
    public static volatile int colorFilter = 0;

    /** Colour filters by list position, 0xAARRGGBB; alpha is the blend strength. */
    public static final int[] COLOR_FILTERS = {0, 0x33E6F7FF, 0x66808080, 0x40FF4FA0, 0x4DFFFFFF,
            0x66303030, 0x4039FF14, 0x4D704214, 0x40FFE680, 0x4D4060C0, 0x4DFF7A1A, 0x40C89650,
            0x4D1E50FF, 0x4080C8C0, 0x4DCC7722, 0x40FFB0C0, 0x4DFF5E3A, 0x4D8B0000, 0x40D8C08C,
            0x40FFD700, 0x80000000, 0x66001040, 0x4D202840, 0x4DB0B8C0, 0x40FFA07A, 0x66101830,
            0x4D5A3C8C, 0x4DFA8072, 0x4DE0403A};

    /**
     * uMVPMatrix is the scale-and-rotate matrix from computeMvpMatrix and uSTMatrix the texture
     * transform passed to applyEffect; the transformed coordinate reaches the fragment shader as
     * vTextureCoord.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";

    /**
     * Passes positions through unchanged, so the tint is not scaled or rotated along with the
     * picture.
     */
    private static final String TINT_VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "}\n";

    private static final String TINT_FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform vec4 uColor;\n"
            + "void main() {\n"
            + "    gl_FragColor = uColor;\n"
            + "}\n";

    protected final FilterConfig eglUtil;
    /**
     * Null until start(), so bindUniforms and applyEffect must not run before it.
     */
    protected ShaderProgram program;
    /**
     * Wall-clock milliseconds, first set by start(); subclasses measure the effect clock from it.
     */
    protected long startTime;
    /**
     * Copy of glitchTrigger taken at the start of each draw, so applyUniforms sees one value for
     * the whole frame.
     */
    protected int active;
    /**
     * Must be set before start(), which compiles it.
     */
    protected String fragmentShader;

    private int angle;
    /**
     * Defaults to cropping, so unless changed the picture fills the frame and its overhang is cut
     * off.
     */
    private TextureRenderer.FillMode fillMode = TextureRenderer.FillMode.PreserveAspectCrop;
    /**
     * While null, computeMvpMatrix leaves the quad unscaled.
     */
    private Resolution inputResolution;
    private Segment segment;
    private int mvpMatrixHandle;
    private int stMatrixHandle;
    private int textureHandle;
    private int positionHandle;
    private int textureCoordHandle;
    private ShaderProgram tintProgram;
    private int tintPositionHandle;
    private int tintColorHandle;
    /**
     * Rebuilt on every frame from the current viewport.
     */
    private final float[] mvpMatrix = new float[16];
    private final int[] viewport = new int[4];

    /**
     * The angle given here holds until setAngle changes it; no GL work happens before start().
     */
    public ShaderEffect(int texName, FilterConfig eglUtil, int angle) {
        this.eglUtil = eglUtil;
        this.angle = angle;
    }

    protected void setFragmentShader(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    /** Looks up the locations in program; subclasses add their own after calling this. */
    public void bindUniforms() {
        mvpMatrixHandle = program.getUniformLocation("uMVPMatrix");
        stMatrixHandle = program.getUniformLocation("uSTMatrix");
        textureHandle = program.getUniformLocation("sTexture");
        positionHandle = program.getAttributeLocation("aPosition");
        textureCoordHandle = program.getAttributeLocation("aTextureCoord");
    }

    /** Sets the subclass's uniforms for one draw, with program in use. */
    protected void applyUniforms() {
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** Compiles and links the shaders; runs on the GL thread. */
    @Override
    public void start() {
        // The vertex shader is shared by all effects; only the fragment shader varies.
        program = eglUtil.createProgram(VERTEX_SHADER, fragmentShader);
        // Must follow program creation, since the lookups query the new program.
        bindUniforms();
        tintProgram = eglUtil.createProgram(TINT_VERTEX_SHADER, TINT_FRAGMENT_SHADER);
        tintPositionHandle = tintProgram.getAttributeLocation("aPosition");
        tintColorHandle = tintProgram.getUniformLocation("uColor");
        // Starts the effect clock that subclasses read in applyUniforms.
        setStartTime(System.currentTimeMillis());
    }

    @Override
    public void applyEffect(int oesTextureId, long timeProp, float[] transformMatrix) {
        // Uniform writes go to the program in use, so it is selected before applyUniforms and the
        // matrix writes.
        GLES20.glUseProgram(program.getProgramId());
        active = glitchTrigger;
        applyUniforms();

        // Entries 2 and 3 of the viewport are its width and height, the frame size the picture is
        // fitted to.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        computeMvpMatrix(viewport[2], viewport[3]);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, transformMatrix, 0);

        // The camera texture is bound to unit 0, and the sampler uniform is pointed at that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        GLES20.glUniform1i(textureHandle, 0);
        eglUtil.drawQuad(positionHandle, textureCoordHandle);
        // Unbinding afterwards leaves no external texture bound for whatever draws next.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        // Drawn after the picture so that the tint lies over it.
        drawColorFilter();
    }

    /**
     * Unpacks a 0xAARRGGBB entry into four 0..1 floats and blends with source alpha: 0x80FF0000
     * gives (1, 0, 0, about 0.5), so each pixel becomes half its own colour and half red.
     */
    private void drawColorFilter() {
        int color = COLOR_FILTERS[colorFilter];
        // A zero entry, as at index 0, means no filter and skips the second pass entirely.
        if (color == 0) {
            return;
        }
        GLES20.glUseProgram(tintProgram.getProgramId());
        GLES20.glUniform4f(tintColorHandle, ((color >> 16) & 0xFF) / 255f,
                ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f, ((color >>> 24) & 0xFF) / 255f);
        // Blending is on only for the tint and off again afterwards, so the next picture draw
        // replaces the frame instead of mixing into it.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // The tint shader has no texture coordinate attribute, so -1 stands in for that handle.
        eglUtil.drawQuad(tintPositionHandle, -1);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /** Scales the rotated quad so the picture takes the frame as the fill mode says. */
    private void computeMvpMatrix(int frameWidth, int frameHeight) {
        float scaleX = 1f;
        float scaleY = 1f;
        // Without a known input size or with an empty viewport the quad keeps scale 1 on both
        // axes.
        if (inputResolution != null && frameWidth > 0 && frameHeight > 0) {
            boolean turned = angle % 180 != 0;
            float width = turned ? inputResolution.getHeight() : inputResolution.getWidth();
            float height = turned ? inputResolution.getWidth() : inputResolution.getHeight();
            float ratio = (width / height) / ((float) frameWidth / frameHeight);
            if (fillMode == TextureRenderer.FillMode.PreserveSize) {
                scaleX = width / frameWidth;
                scaleY = height / frameHeight;
            } else if ((fillMode == TextureRenderer.FillMode.PreserveAspectCrop) == (ratio > 1f)) {
                scaleX = ratio;
            } else {
                scaleY = 1f / ratio;
            }
        }
        // scaleM and rotateM multiply on the right, so vertices are rotated first and then scaled
        // along the frame's axes, which is why width and height were swapped for quarter turns.
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1f);
        Matrix.rotateM(mvpMatrix, 0, angle, 0f, 0f, 1f);
    }

    @Override
    public int getProgramId() {
        // Gives 0 before start().
        return program != null ? program.getProgramId() : 0;
    }

    @Override
    public TextureRenderer.FillMode getFillMode() {
        return fillMode;
    }

    @Override
    public void setFillMode(TextureRenderer.FillMode mode) {
        fillMode = mode;
    }

    @Override
    public void setInputResolution(Resolution videoSize) {
        inputResolution = videoSize;
    }

    @Override
    public void setAngle(int angle) {
        this.angle = angle;
    }

    @Override
    public Segment getSegment() {
        return segment;
    }

    @Override
    public void setSegment(Segment time) {
        segment = time;
    }
}
