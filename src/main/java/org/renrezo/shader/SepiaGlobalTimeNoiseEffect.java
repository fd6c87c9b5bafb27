/*
 * Maps the colour through a sepia matrix, adds grain within plus or minus 0.09 reseeded from the
 * clock, and multiplies by a flicker between 0.88 and 1.0 at 37 radians a second before clamping.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entry 3, "Grain": old film, sepia toned, with moving grain and a light flicker. */
public class SepiaGlobalTimeNoiseEffect extends RollingShaderEffect {

    public SepiaGlobalTimeNoiseEffect(int texName, FilterConfig config) {
        super(texName, config, MAIN);
    }

    static final String MAIN = "void main() {\n" +
            " vec2 uv = rollUv();\n" +
            " vec4 c = texture2D(sTexture, uv);\n" +
            " vec3 s = vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)), dot(c.rgb, vec3(0.349, 0.686, 0.168)),\n" +
            "     dot(c.rgb, vec3(0.272, 0.534, 0.131)));\n" +
            " float grain = rand(uv + fract(iGlobalTime * 3.0) * 17.0) - 0.5;\n" +
            " s = (s + grain * 0.18) * (0.94 + 0.06 * sin(iGlobalTime * 37.0));\n" +
            " gl_FragColor = vec4(clamp(s, 0.0, 1.0), c.a);\n" +
            "}\n";
}
