/*
 * GL helpers for effects. compileShader and createProgram build a linked program or throw with the
 * GL info log, and drawQuad draws the full-frame quad from one interleaved buffer. Every call
 * needs a current GL context, so all of them belong on the GL thread.
 */
package org.renrezo.gl.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** The GL helpers every effect shares: shader compile and link, and the frame's quad. */
public class FilterConfig {
    /** The frame's quad as a triangle strip: x, y, u, v per corner. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    /**
     * Direct and in native order, 16 floats × 4 bytes = 64 bytes, because glVertexAttribPointer
     * reads client-side arrays only from direct buffers.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    public FilterConfig() {
        // Rewinds after put so the buffer is read from the first vertex.
        quad.put(QUAD).position(0);
    }

    public int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            // The failed shader is deleted before throwing so its object is not left behind.
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader: " + log);
        }
        return shader;
    }

    public ShaderProgram createProgram(String vertexShader, String fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A link failure deletes the program and throws with the link log, like a compile failure.
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + log);
        }
        return new ShaderProgram(program);
    }

    /** Draws the quad; texCoordHandle -1 when the program takes no texture coordinates. */
    public void drawQuad(int positionHandle, int texCoordHandle) {
        quad.position(0);
        // A 16-byte stride is one vertex of four floats, and the position is its first two.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(positionHandle);
        if (texCoordHandle >= 0) {
            // An offset of 2 floats points at u, v; with the same stride each corner reads its own
            // pair, such as (1, 0) for corner (1, -1).
            quad.position(2);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
        }
        // Four vertices as a strip make two triangles that cover clip space from -1 to 1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Both arrays are disabled after the draw so the next program's attribute slots are not
        // left pointing into this buffer.
        GLES20.glDisableVertexAttribArray(positionHandle);
        if (texCoordHandle >= 0) {
            GLES20.glDisableVertexAttribArray(texCoordHandle);
        }
    }
}
