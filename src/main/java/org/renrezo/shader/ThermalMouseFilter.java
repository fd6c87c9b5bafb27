/*
 * Triples the luma to 0..3 and blends blue to green over the first unit, green to yellow over the
 * second and yellow to red over the third; luma 0.5 gives 1.5, halfway to yellow, (0.5, 1, 0), and
 * alpha is kept.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entry 34, "Thermal": a heat camera, brightness mapped from blue through green and yellow to red. */
public class ThermalMouseFilter extends RollingShaderEffect {

    public ThermalMouseFilter(int texName, FilterConfig config) {
        super(texName, config, MAIN);
    }

    static final String MAIN = "void main() {\n" +
            " vec2 uv = rollUv();\n" +
            " vec4 c = texture2D(sTexture, uv);\n" +
            " float l = luma(c.rgb) * 3.0;\n" +
            " vec3 h = mix(vec3(0.0, 0.0, 1.0), vec3(0.0, 1.0, 0.0), clamp(l, 0.0, 1.0));\n" +
            " h = mix(h, vec3(1.0, 1.0, 0.0), clamp(l - 1.0, 0.0, 1.0));\n" +
            " h = mix(h, vec3(1.0, 0.0, 0.0), clamp(l - 2.0, 0.0, 1.0));\n" +
            " gl_FragColor = vec4(h, c.a);\n" +
            "}\n";
}
