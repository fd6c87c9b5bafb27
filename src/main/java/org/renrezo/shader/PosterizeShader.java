/*
 * Adds a vec2 tone to the shared uniforms: bindUniforms looks it up after the base lookups and
 * applyUniforms sends it after the base values, so the roll and the clock still work. The shader
 * rounds each channel to four levels; purple (1, 0) makes the tint (0.9, 0.4, 1.2) and lemon (0,
 * 1) makes (1.1, 1.1, 0.3).
 */
package org.renrezo.shader;

import android.opengl.GLES20;

import org.renrezo.gl.filter.FilterConfig;

/**
 * Chain entries 35 "Purple" (1, 0) and 36 "Lemon" (0, 1): four colour levels, the light ones toned
 * purple and lemon in the given amounts.
 */
public class PosterizeShader extends RollingShaderEffect {
    /** Amounts of the purple and the lemon tone, sent as the shader's tone uniform. */
    float purple;
    float lemon;
    int toneLocation;

    public PosterizeShader(int texName, FilterConfig config, float purple, float lemon) {
        super(texName, config, MAIN);
        this.purple = purple;
        this.lemon = lemon;
    }

    @Override
    public void bindUniforms() {
        super.bindUniforms();
        toneLocation = program.getUniformLocation("tone");
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform2f(toneLocation, purple, lemon);
    }

    /**
     * Dark pixels take 0.6 times the rounded colour and bright ones the tinted colour, blended
     * smoothly from luma 0.2 to 0.8; clamping is needed because tint channels can exceed 1.
     */
    static final String MAIN = "uniform vec2 tone;\n" +
            "void main() {\n" +
            " vec4 c = texture2D(sTexture, rollUv());\n" +
            " vec3 p = floor(c.rgb * 3.0 + 0.5) / 3.0;\n" +
            " vec3 tint = vec3(1.0) + tone.x * vec3(-0.1, -0.6, 0.2) + tone.y * vec3(0.1, 0.1, -0.7);\n" +
            " gl_FragColor = vec4(clamp(mix(p * 0.6, p * tint, smoothstep(0.2, 0.8, luma(c.rgb))), 0.0, 1.0), c.a);\n" +
            "}\n";
}
