/*
 * Adds noise to each channel separately, within plus or minus 0.15, seeded from the clock so the
 * pattern differs each frame; the three seed offsets differ so the static is coloured, and the sum
 * is clamped.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entry 2, "Noise": coloured static that changes every frame over the picture. */
public class GlobalTimeNoiseEffect extends RollingShaderEffect {

    public GlobalTimeNoiseEffect(int texName, FilterConfig config) {
        super(texName, config, MAIN);
    }

    static final String MAIN = "void main() {\n" +
            " vec2 uv = rollUv();\n" +
            " vec4 c = texture2D(sTexture, uv);\n" +
            " float t = fract(iGlobalTime * 7.0) * 31.0;\n" +
            " vec3 n = vec3(rand(uv + t), rand(uv + t + 0.37), rand(uv + t + 0.71)) - 0.5;\n" +
            " gl_FragColor = vec4(clamp(c.rgb + n * 0.3, 0.0, 1.0), c.a);\n" +
            "}\n";
}
