/*
 * Builds every chain effect's fragment shader as HEAD followed by the subclass's main(), so main()
 * can call snoise, rand, luma and rollUv and read iGlobalTime, Active and type. bindUniforms adds
 * those locations to the base ones, and applyUniforms, which ShaderEffect calls with the program
 * in use before each draw, writes the elapsed seconds, the glitch state copied into active, and
 * the type.
 */
package org.renrezo.shader;

import android.opengl.GLES20;

import org.renrezo.gl.filter.FilterConfig;
import org.renrezo.platform.graphics.ShaderEffect;

/**
 * Base of the chain effects that share one shader prologue: the external camera texture, the
 * iGlobalTime clock (restarted every 20 seconds) and the Active roll of the given effects, which
 * rollUv() applies to vTextureCoord. Each effect adds its own main().
 */
abstract class RollingShaderEffect extends ShaderEffect {
    /**
     * rand hashes a coordinate to [0, 1), snoise gives smooth noise of roughly -1 to 1, and luma
     * weighs red, green and blue by 0.299, 0.587 and 0.114. rollUv moves y only while Active is 1:
     * vertMovementOn is 0.4 while one noise value is at most 0.4, vertJerk is 0.5 while another
     * exceeds 0.6, and the offset, up to 1.675, wraps through mod, so y 0.8 plus 0.3 reads row
     * 0.1.
     */
    static final String HEAD = "#extension GL_OES_EGL_image_external : require\n" +
            "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            "precision highp float;\n" +
            "#else\n" +
            "precision mediump float;\n" +
            "#endif\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform float iGlobalTime;\n" +
            "uniform int Active;\n" +
            "vec3 mod289(vec3 x) { return x - floor(x * (1.0 / 289.0)) * 289.0; }\n" +
            "vec2 mod289(vec2 x) { return x - floor(x * (1.0 / 289.0)) * 289.0; }\n" +
            "vec3 permute(vec3 x) { return mod289(((x * 34.0) + 1.0) * x); }\n" +
            "float snoise(vec2 v) {\n" +
            " vec4 C = vec4(0.211324865405187, 0.366025403784439, -0.577350269189626, 0.024390243902439);\n" +
            " vec2 i = floor(v + dot(v, C.yy));\n" +
            " vec2 x0 = v - i + dot(i, C.xx);\n" +
            " vec2 i1 = (x0.x > x0.y) ? vec2(1.0, 0.0) : vec2(0.0, 1.0);\n" +
            " vec4 x12 = x0.xyxy + C.xxzz;\n" +
            " x12.xy -= i1;\n" +
            " i = mod289(i);\n" +
            " vec3 p = permute(permute(i.y + vec3(0.0, i1.y, 1.0)) + i.x + vec3(0.0, i1.x, 1.0));\n" +
            " vec3 m = max(0.5 - vec3(dot(x0, x0), dot(x12.xy, x12.xy), dot(x12.zw, x12.zw)), 0.0);\n" +
            " m = m * m;\n" +
            " m = m * m;\n" +
            " vec3 x = 2.0 * fract(p * C.www) - 1.0;\n" +
            " vec3 h = abs(x) - 0.5;\n" +
            " vec3 a0 = x - floor(x + 0.5);\n" +
            " m *= 1.79284291400159 - 0.85373472095314 * (a0 * a0 + h * h);\n" +
            " vec3 g;\n" +
            " g.x = a0.x * x0.x + h.x * x0.y;\n" +
            " g.yz = a0.yz * x12.xz + h.yz * x12.yw;\n" +
            " return 130.0 * dot(m, g);\n" +
            "}\n" +
            "float rand(vec2 co) { return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453); }\n" +
            "float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n" +
            // the roll of the given effects: vertMovementOpt 0.4, vertJerkOpt 0.5
            "vec2 rollUv() {\n" +
            " float tempTime = iGlobalTime * 4.0;\n" +
            " float vertMovementOn = step(snoise(vec2(tempTime * 0.2, 8.0)), 0.4) * 0.4;\n" +
            " float vertJerk = (1.0 - step(snoise(vec2(tempTime * 1.5, 8.0)), 0.6)) * 0.5;\n" +
            " float yOffset = abs(sin(tempTime) * 4.0) * vertMovementOn + vertJerk * vertJerk * 0.3;\n" +
            " float y = vTextureCoord.y;\n" +
            " if (Active == 1) y = mod(vTextureCoord.y + yOffset, 1.0);\n" +
            " return vec2(vTextureCoord.x, y);\n" +
            "}\n";

    /**
     * Set by bindUniforms once start() has linked the program.
     */
    int globalTimeLocation;
    int activeLocation;
    /** The variant of the classes built with one, sent as the shader's type uniform. */
    int type;
    int typeLocation;

    /**
     * Chain effects draw unrotated, angle 0, until setAngle is called.
     */
    RollingShaderEffect(int texName, FilterConfig config, String main) {
        super(texName, config, 0);
        // The prologue comes first because GLSL ES requires the extension directive before any
        // other code, and main() needs the declarations above it.
        setFragmentShader(HEAD + main);
    }

    /**
     * Stores the variant for the shader's type uniform; effects built with the other constructor
     * keep type 0.
     */
    RollingShaderEffect(int texName, FilterConfig config, String main, int type) {
        this(texName, config, main);
        this.type = type;
    }

    @Override
    public void bindUniforms() {
        super.bindUniforms();
        globalTimeLocation = program.getUniformLocation("iGlobalTime");
        activeLocation = program.getUniformLocation("Active");
        // -1 where the shader has no type, and GL ignores a write to -1
        typeLocation = program.getUniformLocation("type");
    }

    @Override
    protected void applyUniforms() {
        long now = System.currentTimeMillis();
        // Elapsed seconds since startTime: 1500 ms gives 1.5.
        float diff = (now - startTime) / 1000f;
        // restart the effect clock after 20 seconds
        if (diff >= 20) {
            // This frame still sends the full diff, for example 20.03, and only the next frame
            // starts again near 0, so iGlobalTime runs from 0 to just past 20 and every
            // time-driven pattern jumps there.
            setStartTime(now);
        }
        GLES20.glUniform1f(globalTimeLocation, diff);
        // active holds glitchTrigger as copied in applyEffect just before this call.
        GLES20.glUniform1i(activeLocation, active);
        GLES20.glUniform1i(typeLocation, type);
    }
}
