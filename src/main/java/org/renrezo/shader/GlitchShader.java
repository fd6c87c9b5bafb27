/*
 * The picture jumps only while a slow noise value is at least 0.5, sliding by up to 12% as sin(9t)
 * swings and wrapping round through fract; red always reads 1.5% further right, 3.5% during a
 * jump.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entry 44, "Shift": now and then the whole picture jumps sideways, red trailing. */
public class GlitchShader extends RollingShaderEffect {

    public GlitchShader(int texName, FilterConfig config) {
        super(texName, config, MAIN);
    }

    static final String MAIN = "void main() {\n" +
            " vec2 uv = rollUv();\n" +
            " float jump = step(0.5, snoise(vec2(iGlobalTime * 2.0, 3.0)));\n" +
            " uv.x = fract(uv.x + jump * 0.12 * sin(iGlobalTime * 9.0));\n" +
            " vec4 c = texture2D(sTexture, uv);\n" +
            " c.r = texture2D(sTexture, vec2(fract(uv.x + 0.015 + jump * 0.02), uv.y)).r;\n" +
            " gl_FragColor = c;\n" +
            "}\n";
}
