package org.renrezo.gl.filter;

/** SKELETON (lead): a linked GL program. */
public class ShaderProgram {
    public int getUniformLocation(String name) {
        return -1;
    }
}
