/*
 * Holds a linked GL program's id and looks up uniform and attribute locations by name; the calls
 * need that program's GL context current, and a name that is not active gives -1.
 */
package org.renrezo.gl.filter;

import android.opengl.GLES20;

/** A linked GL program. */
public class ShaderProgram {
    private final int programId;

    public ShaderProgram(int programId) {
        this.programId = programId;
    }

    public int getProgramId() {
        return programId;
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    public int getAttributeLocation(String name) {
        return GLES20.glGetAttribLocation(programId, name);
    }
}
