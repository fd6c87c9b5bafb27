/*
 * Maps each pixel to -1..1 around the centre and samples nearer the middle by a factor running
 * from 0.55 at the centre to 1 at radius 1, so the middle is enlarged and the circle's rim shows
 * the texture's edge.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entry 45, "FishEye": a round fisheye lens view, black outside the circle. */
public class FisheyeShader extends RollingShaderEffect {

    public FisheyeShader(int texName, FilterConfig config) {
        super(texName, config, MAIN);
    }

    static final String MAIN = "void main() {\n" +
            " vec2 uv = rollUv();\n" +
            " vec2 cc = uv * 2.0 - 1.0;\n" +
            " float r = length(cc);\n" +
            " vec4 c = texture2D(sTexture, 0.5 + 0.5 * cc * (0.55 + 0.45 * r * r));\n" +
            " if (r > 1.0) c.rgb = vec3(0.0);\n" +
            " gl_FragColor = c;\n" +
            "}\n";
}
