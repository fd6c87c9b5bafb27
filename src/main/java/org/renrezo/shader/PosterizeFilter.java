/*
 * Rounds each channel to type + 2 levels and mixes in 60% of the luma, rounded the same way, times
 * a tone and 1.3; with type 1, three levels, a channel of 0.6 becomes floor(1.8 + 0.5) / 3 =
 * 0.667. Type 1 and any type outside 2 to 5 use the red tone.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entries 39 to 43, "Crime", "Harm", "Dragon", "Sin", "Evel": few colour levels toned by type. */
public class PosterizeFilter extends RollingShaderEffect {
    public PosterizeFilter(int texName, FilterConfig config, int type) {
        super(texName, config, MAIN, type);
    }

    static final String MAIN = "uniform int type;\n" +
            "void main() {\n" +
            " vec4 c = texture2D(sTexture, rollUv());\n" +
            " float levels = float(type) + 2.0;\n" +
            " vec3 tone = vec3(1.0, 0.2, 0.2);\n" +
            " if (type == 2) tone = vec3(0.3, 1.0, 0.4);\n" +
            " else if (type == 3) tone = vec3(1.0, 0.55, 0.1);\n" +
            " else if (type == 4) tone = vec3(0.9, 0.2, 0.8);\n" +
            " else if (type == 5) tone = vec3(0.2, 0.8, 1.0);\n" +
            " vec3 p = floor(c.rgb * levels + 0.5) / levels;\n" +
            " float q = floor(luma(c.rgb) * levels + 0.5) / levels;\n" +
            " gl_FragColor = vec4(mix(p, q * tone * 1.3, 0.6), c.a);\n" +
            "}\n";
}
