/*
 * Rotates every colour about the grey axis, so greys stay grey while hues cycle; type 1 turns 1.5
 * radians a second, type 2 jumps 2.1 radians four times a second and brightens by 1.7 in the last
 * 15% of each step, and colours are clamped since rotation can leave 0..1.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entries 37 "HueMix" (type 1, the hue turns smoothly) and 38 "Flash" (type 2, it jumps with bright flashes). */
public class HueRotationFilter extends RollingShaderEffect {
    public HueRotationFilter(int texName, FilterConfig config, int type) {
        super(texName, config, MAIN, type);
    }

    static final String MAIN = "uniform int type;\n" +
            "vec3 hueRotate(vec3 c, float a) {\n" +
            " vec3 k = vec3(0.57735);\n" +
            " return c * cos(a) + cross(k, c) * sin(a) + k * dot(k, c) * (1.0 - cos(a));\n" +
            "}\n" +
            "void main() {\n" +
            " vec4 c = texture2D(sTexture, rollUv());\n" +
            " float a = iGlobalTime * 1.5;\n" +
            " if (type == 2) a = floor(iGlobalTime * 4.0) * 2.1;\n" +
            " c.rgb = hueRotate(c.rgb, a);\n" +
            " if (type == 2) c.rgb *= 1.0 + 0.7 * step(0.85, fract(iGlobalTime * 4.0));\n" +
            " gl_FragColor = vec4(clamp(c.rgb, 0.0, 1.0), c.a);\n" +
            "}\n";
}
