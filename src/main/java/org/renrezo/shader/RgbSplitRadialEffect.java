/*
 * Shifts red outwards and blue inwards by the pixel's offset from the centre times a factor
 * swinging between 0.01 and 0.05, so the centre never splits and a corner at the peak moves 0.025.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entry 28, "Displace": the colour channels pushed outwards from the centre, pulsing. */
public class RgbSplitRadialEffect extends RollingShaderEffect {

    public RgbSplitRadialEffect(int texName, FilterConfig config) {
        super(texName, config, MAIN);
    }

    static final String MAIN = "void main() {\n" +
            " vec2 uv = rollUv();\n" +
            " vec2 d = (uv - 0.5) * (0.03 + 0.02 * sin(iGlobalTime * 2.5));\n" +
            " vec4 c = texture2D(sTexture, uv);\n" +
            " c.r = texture2D(sTexture, uv + d).r;\n" +
            " c.b = texture2D(sTexture, uv - d).b;\n" +
            " gl_FragColor = c;\n" +
            "}\n";
}
