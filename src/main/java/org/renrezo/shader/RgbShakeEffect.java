/*
 * Offsets the red sample by a noise vector and the blue by its opposite while green stays put;
 * each component is noise times 0.02, so the channels drift apart by about 2% of the frame as the
 * clock runs.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entry 27, "Chroma": the red and blue channels shake apart from the green one. */
public class RgbShakeEffect extends RollingShaderEffect {

    public RgbShakeEffect(int texName, FilterConfig config) {
        super(texName, config, MAIN);
    }

    static final String MAIN = "void main() {\n" +
            " vec2 uv = rollUv();\n" +
            " vec2 o = vec2(snoise(vec2(iGlobalTime * 6.0, 1.0)), snoise(vec2(iGlobalTime * 6.0, 9.0))) * 0.02;\n" +
            " vec4 c = texture2D(sTexture, uv);\n" +
            " c.r = texture2D(sTexture, uv + o).r;\n" +
            " c.b = texture2D(sTexture, uv - o).b;\n" +
            " gl_FragColor = c;\n" +
            "}\n";
}
