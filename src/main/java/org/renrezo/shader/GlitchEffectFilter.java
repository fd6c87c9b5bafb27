/*
 * Runs one fragment shader for six television looks, choosing the look through the type uniform
 * fixed in the constructor; types 6 and 7 bend the sampling coordinate before the lookup, every
 * type then alters the colour, and the result is clamped to 0..1.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entries 5 to 10, the television looks: one shader, the variant picked by type. */
public class GlitchEffectFilter extends RollingShaderEffect {
    public GlitchEffectFilter(int texName, FilterConfig config, int type) {
        super(texName, config, MAIN, type);
    }

    /**
     * Type 5 greys the picture and adds static, 6 wobbles rows sideways by noise, 7 bulges the
     * picture so a corner at offset (0.5, 0.5) samples 1.075 and turns black, 8 darkens half of
     * each of 120 scan lines to 0.6, 9 brightens a band that sweeps the height every 3.3 seconds,
     * 10 draws a 90 by 90 grid of half-dark lines; any other type only rolls.
     */
    static final String MAIN = "uniform int type;\n" +
            "void main() {\n" +
            " vec2 uv = rollUv();\n" +
            " float t = iGlobalTime;\n" +
            " vec2 cc = uv - 0.5;\n" +
            " if (type == 6) uv.x += snoise(vec2(t * 3.0, uv.y * 5.0)) * 0.02 + snoise(vec2(t * 20.0, uv.y * 60.0)) * 0.004;\n" +
            " if (type == 7) uv = 0.5 + cc * (1.0 + 0.3 * dot(cc, cc));\n" +
            " vec4 c = texture2D(sTexture, uv);\n" +
            " if (type == 5) {\n" +
            "  c.rgb = vec3(luma(c.rgb)) + (rand(uv + fract(t * 5.0)) - 0.5) * 0.25;\n" +
            "  c.rgb *= 0.9 + 0.1 * sin(t * 45.0);\n" +
            " } else if (type == 6) {\n" +
            "  c.rgb += (rand(vec2(fract(t), uv.y)) - 0.5) * 0.2;\n" +
            " } else if (type == 7) {\n" +
            "  c.rgb *= (0.8 + 0.2 * sin(uv.y * 900.0)) * (1.0 - 2.0 * dot(cc, cc));\n" +
            "  if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) c.rgb = vec3(0.0);\n" +
            " } else if (type == 8) {\n" +
            "  c.rgb *= 0.6 + 0.4 * step(0.5, fract(uv.y * 120.0));\n" +
            " } else if (type == 9) {\n" +
            "  c.rgb += 0.35 * (1.0 - smoothstep(0.0, 0.05, abs(uv.y - fract(t * 0.3))));\n" +
            " } else if (type == 10) {\n" +
            "  c.rgb *= 0.5 + 0.5 * step(0.25, fract(uv.x * 90.0)) * step(0.25, fract(uv.y * 90.0));\n" +
            " }\n" +
            " gl_FragColor = vec4(clamp(c.rgb, 0.0, 1.0), c.a);\n" +
            "}\n";
}
