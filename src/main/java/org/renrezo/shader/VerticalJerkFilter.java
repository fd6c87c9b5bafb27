/*
 * Samples the texture at rollUv only, so with Active 0 the output is the camera picture unchanged
 * and with Active 1 its rows wrap vertically.
 */
package org.renrezo.shader;

import org.renrezo.gl.filter.FilterConfig;

/** Chain entry 0, "None": the camera picture as it is, rolled while the glitch button is held. */
public class VerticalJerkFilter extends RollingShaderEffect {

    public VerticalJerkFilter(int texName, FilterConfig config) {
        super(texName, config, MAIN);
    }

    static final String MAIN = "void main() {\n" +
            " vec2 uv = rollUv();\n" +
            " gl_FragColor = texture2D(sTexture, uv);\n" +
            "}\n";
}
