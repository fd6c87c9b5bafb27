/*
 * Bulges the picture outwards by 35% of the squared distance from the centre, darkens it towards
 * the edges and runs moving scan lines across it.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entry 4, "Tubler": a curved picture tube with rolling scan lines and dark corners. */
public class GlitchFilter extends RollingShaderEffect {

    public GlitchFilter(int texName, FilterConfig config) {
        super(texName, config, MAIN);
    }

    /**
     * At the middle of the right edge d = 0.25, so x samples 1.044 and the pixel is black; nearer
     * in, at offset (0.3, 0), d = 0.09, x samples 0.809 and the darkening factor is 0.856.
     */
    static final String MAIN = "void main() {\n" +
            " vec2 uv = rollUv();\n" +
            " vec2 cc = uv - 0.5;\n" +
            " float d = dot(cc, cc);\n" +
            " uv = 0.5 + cc * (1.0 + 0.35 * d);\n" +
            " vec4 c = texture2D(sTexture, uv);\n" +
            " c.rgb *= 0.82 + 0.18 * sin(uv.y * 700.0 - iGlobalTime * 12.0);\n" +
            " c.rgb *= 1.0 - 1.6 * d;\n" +
            " if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) c.rgb = vec3(0.0);\n" +
            " gl_FragColor = c;\n" +
            "}\n";
}
