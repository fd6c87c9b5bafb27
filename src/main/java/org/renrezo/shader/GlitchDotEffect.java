/*
 * Splits the picture into a 24 by 48 grid of bricks, every second row offset by half a brick, and
 * fills each brick with one colour taken at its centre.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entry 32, "Bricks": the picture laid as a wall of bricks, some flashing inverted. */
public class GlitchDotEffect extends RollingShaderEffect {

    public GlitchDotEffect(int texName, FilterConfig config) {
        super(texName, config, MAIN);
    }

    /**
     * The row shift is undone when sampling, so the colour comes from the brick's centre; the
     * first 8% of each brick's width and 12% of its height form mortar darkened to 0.65, and a
     * brick whose random value exceeds 0.97, redrawn six times a second, shows inverted.
     */
    static final String MAIN = "void main() {\n" +
            " vec2 uv = rollUv();\n" +
            " vec2 grid = vec2(24.0, 48.0);\n" +
            " vec2 p = uv * grid;\n" +
            " float shift = step(1.0, mod(floor(p.y), 2.0)) * 0.5;\n" +
            " p.x += shift;\n" +
            " vec2 cell = floor(p);\n" +
            " vec2 f = fract(p);\n" +
            " vec4 c = texture2D(sTexture, (cell + vec2(0.5 - shift, 0.5)) / grid);\n" +
            " c.rgb *= 0.65 + 0.35 * step(0.08, f.x) * step(0.12, f.y);\n" +
            " if (rand(cell + floor(iGlobalTime * 6.0)) > 0.97) c.rgb = 1.0 - c.rgb;\n" +
            " gl_FragColor = c;\n" +
            "}\n";
}
