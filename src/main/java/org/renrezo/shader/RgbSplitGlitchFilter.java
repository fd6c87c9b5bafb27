/*
 * With k = type + 1 the frame is cut into 8k bands that reroll 4 + 4k times a second; a band whose
 * random value is at least 0.8 tears sideways by up to 4k% with wrapping, and red and blue are
 * sampled 0.008k apart, vertically for type 2, which gives 24 bands, 16 ticks a second, tears up
 * to 12% and a split of 0.024.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entries 29 to 31, "Glitchy1" to "Glitchy3": bands torn sideways with split colours, stronger with each type. */
public class RgbSplitGlitchFilter extends RollingShaderEffect {
    public RgbSplitGlitchFilter(int texName, FilterConfig config, int type) {
        super(texName, config, MAIN, type);
    }

    static final String MAIN = "uniform int type;\n" +
            "void main() {\n" +
            " vec2 uv = rollUv();\n" +
            " float k = float(type) + 1.0;\n" +
            " float tick = floor(iGlobalTime * (4.0 + 4.0 * k));\n" +
            " float band = floor(uv.y * 8.0 * k);\n" +
            " float r = rand(vec2(band, tick));\n" +
            " uv.x = fract(uv.x + step(0.8, r) * (rand(vec2(tick, band)) - 0.5) * 0.08 * k);\n" +
            " vec2 o = vec2(0.008 * k, 0.0);\n" +
            " if (type == 2) o = o.yx;\n" +
            " vec4 c = texture2D(sTexture, uv);\n" +
            " c.r = texture2D(sTexture, uv + o).r;\n" +
            " c.b = texture2D(sTexture, uv - o).b;\n" +
            " gl_FragColor = c;\n" +
            "}\n";
}
