/*
 * Cuts the picture into rings 1/12 wide around the centre; four times a second each ring has an
 * even chance to turn by up to 0.3 radians either way, and clamping repeats edge pixels where
 * turned corners leave the texture.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entry 33, "Slicer": rings around the centre cut out and turned by jumps. */
public class RingGlitchFilter extends RollingShaderEffect {

    public RingGlitchFilter(int texName, FilterConfig config) {
        super(texName, config, MAIN);
    }

    static final String MAIN = "void main() {\n" +
            " vec2 uv = rollUv();\n" +
            " vec2 cc = uv - 0.5;\n" +
            " float ring = floor(length(cc) * 12.0);\n" +
            " float tick = floor(iGlobalTime * 4.0);\n" +
            " float a = (rand(vec2(ring, tick)) - 0.5) * 0.6 * step(0.5, rand(vec2(tick, ring)));\n" +
            " uv = 0.5 + mat2(cos(a), sin(a), -sin(a), cos(a)) * cc;\n" +
            " gl_FragColor = texture2D(sTexture, clamp(uv, 0.0, 1.0));\n" +
            "}\n";
}
