/*
 * Draws an external OES texture with a time-driven glitch: while active, rows jump vertically by a
 * noise-gated offset, a horizontal wave sweeps through the frame and the edges fade to black. The
 * constructor installs the fragment shader source. bindUniforms then looks up the time and Active
 * uniform locations in the inherited program, and applyUniforms uploads the elapsed seconds and
 * the active flag each frame. Elapsed time is measured from an inherited start time that is reset
 * after 20 seconds.
 */
package org.renrezo.shader;

import android.opengl.GLES20;
import android.util.Log;

import org.renrezo.platform.graphics.ShaderEffect;
import org.renrezo.gl.filter.FilterConfig;

public class TimeGlitchEffect extends ShaderEffect {
    /**
     * Handle for the float uniform iGlobalTime. It stays 0 until bindUniforms runs, so that call
     * must come before applyUniforms.
     */
    int globalTimeLocation;
    /**
     * Handle for the integer uniform Active; the shader turns on the vertical row jump only when
     * it equals 1.
     */
    int activeLocation;

    /**
     * Passes the texture name and filter config to the base effect, then installs the shader
     * source. Because getFragmentShader is an overridable instance method, a subclass override
     * would supply the source used here.
     */
    public TimeGlitchEffect(int texName, FilterConfig filter) {
        super(texName, filter, 0);
        setFragmentShader(getFragmentShader());
    }


    @Override
    public void bindUniforms() {
        // Lets the base effect bind its own uniforms before the two lookups below, which read from
        // the inherited program.
        super.bindUniforms();
        globalTimeLocation = program.getUniformLocation("iGlobalTime");
        activeLocation = program.getUniformLocation("Active");
    }

    /**
     * Runs per frame after bindUniforms; time is recomputed from the wall clock on every call, so
     * the animation speed does not depend on frame rate.
     */
    @Override
    protected void applyUniforms() {
        // Wall-clock milliseconds, compared against the inherited startTime.
        long now = System.currentTimeMillis();

        // Restart the effect clock after 20 seconds
        float diff = (now - startTime) / 1000f;
        // Once 20 s or more have passed, the start moves to now, but this frame still uploads the
        // old value (e.g. 20.02). The shader therefore sees time climb to just past 20 and restart
        // near 0 on the next frame.
        if (diff >= 20) {
            setStartTime(now);
        }

        // Logs the elapsed seconds on every frame under the tag GlobalTime.
        Log.e("GlobalTime", "" + diff);
        // These seconds drive every animated term in the shader: the noise rates, the wave phase
        // and the vignette wobble.
        GLES20.glUniform1f(globalTimeLocation, diff);
        // active comes from the base class. Any value other than 1 leaves rows unshifted, while
        // the wave and vignette still run.
        GLES20.glUniform1i(activeLocation, active);

    }

    /**
     * Builds GLSL ES 2.0 source sampling an external image. Time is scaled by 4 and fed to simplex
     * noise at several rates. The step gates give vertMovementOn = 0.4 when a slow sample is at
     * most 0.4, and vertJerk = 0.5 when a faster one exceeds 0.6. The row offset is |4 sin(4t)|
     * times vertMovementOn plus vertJerk squared times 0.3, so a jerk alone shifts rows by 0.25 *
     * 0.3 = 0.075. mod 1.0 wraps the sample back into the texture.
     */
    protected String getFragmentShader() {
        // After the jump, x is bent by a wave whose phase is fract(3t) minus (1 - y). At t = 0.5
        // and y = 0.6 the phase is 0.1; times 4320 that gives 432 degrees, inside the 0 to 720
        // clamp. Its sine is about 0.95, so x moves by about 0.048. The vignette strength 1.0
        // becomes 0, so each axis fades between 0.42 and 0.48 from the center. Ignoring the small
        // sin(t) wobble, x = 0.95 sits halfway (distance 0.45) and its color is halved.
        return  "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n"+
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "uniform float iGlobalTime;\n" +
                "#define M_PI (3.1415926535897932384626433832795)\n" +
                "#define posterSteps 4.0\n" +
                "#define lumaMult 0.5\n" +
                "#define timeMult 5.0\n" +
                "#define BW 0\n" +
                "#define scanline true\n"+
                "uniform lowp int Active;\n"+
                "lowp float vertJerkOpt = 0.5;\n" +
                "lowp float vertMovementOpt = 0.4;\n" +
                "highp vec3 mod289(highp vec3 x) {\n" +
                "     return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
                "}\n" +
                " highp vec2 mod289(highp vec2 x) {\n" +
                "     return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
                " }\n" +
                " highp vec3 permute(highp vec3 x) {\n" +
                "     return mod289(((x*34.0)+1.0)*x);\n" +
                " }\n" +
                "highp float snoise(highp vec2 v)\n" +
                " {\n" +
                "     highp vec4 C = vec4(0.211324865405187,  // (3.0-sqrt(3.0))/6.0\n" +
                "                        0.366025403784439,  // 0.5*(sqrt(3.0)-1.0)\n" +
                "                        -0.577350269189626,  // -1.0 + 2.0 * C.x\n" +
                "                        0.024390243902439); // 1.0 / 41.0\n" +
                "     // First corner\n" +
                "     highp vec2 i  = floor(v + dot(v, C.yy) );\n" +
                "     highp vec2 x0 = v -   i + dot(i, C.xx);\n" +
                "     // Other corners\n" +
                "     highp vec2 i1;\n" +
                "     //i1.x = step( x0.y, x0.x ); // x0.x > x0.y ? 1.0 : 0.0\n" +
                "     //i1.y = 1.0 - i1.x;\n" +
                "     i1 = (x0.x > x0.y) ? vec2(1.0, 0.0) : vec2(0.0, 1.0);\n" +
                "     // x0 = x0 - 0.0 + 0.0 * C.xx ;\n" +
                "     // x1 = x0 - i1 + 1.0 * C.xx ;\n" +
                "     // x2 = x0 - 1.0 + 2.0 * C.xx ;\n" +
                "     highp vec4 x12 = x0.xyxy + C.xxzz;\n" +
                "     x12.xy -= i1;\n" +
                "     // Permutations\n" +
                "     i = mod289(i); // Avoid truncation effects in permutation\n" +
                "     highp vec3 p = permute(permute( i.y + vec3(0.0, i1.y, 1.0 ))\n" +
                "                           + i.x + vec3(0.0, i1.x, 1.0 ));\n" +
                "     highp vec3 m = max(0.5 - vec3(dot(x0,x0), dot(x12.xy,x12.xy), dot(x12.zw,x12.zw)), 0.0);\n" +
                "     m = m*m ;\n" +
                "     m = m*m ;\n" +
                "     // Gradients: 41 points uniformly over a line, mapped onto a diamond.\n" +
                "     // The ring size 17*17 = 289 is close to a multiple of 41 (41*7 = 287)\n" +
                "     highp vec3 x = 2.0 * fract(p * C.www) - 1.0;\n" +
                "     highp vec3 h = abs(x) - 0.5;\n" +
                "     highp vec3 ox = floor(x + 0.5);\n" +
                "     highp vec3 a0 = x - ox;\n" +
                "     // Normalise gradients implicitly by scaling m\n" +
                "     // Approximation of: m *= inversesqrt( a0*a0 + h*h );\n" +
                "     m *= 1.79284291400159 - 0.85373472095314 * ( a0*a0 + h*h );\n" +
                "     // Compute final noise value at P\n" +
                "     highp vec3 g;\n" +
                "     g.x  = a0.x  * x0.x  + h.x  * x0.y;\n" +
                "     g.yz = a0.yz * x12.xz + h.yz * x12.yw;\n" +
                "     return 130.0 * dot(m, g);\n" +
                " }\n" +
                "lowp vec4 vignetteSquareEffect(lowp vec4 color,lowp vec2 uv,lowp float time,lowp float strong)\n" +
                "{\n" +
                "    time = sin(time)*0.005;\n" +
                "    strong = strong-1.0;\n" +
                "    strong *= 0.02;\n" +
                "    if (strong<=0.0)\n" +
                "        strong= 0.0;\n" +
                "    lowp float dx = distance(uv.x,0.5);\n" +
                "    lowp float dy = distance(uv.y,0.5);\n" +
                "    lowp float dxPercent = smoothstep(0.42+time-strong, 0.48+time-strong, dx);\n" +
                "    lowp float dyPercent = smoothstep(0.42+time-strong, 0.48+time-strong, dy);\n" +
                "    color =  vec4(mix(color.rgb, vec3(0.0,0.0,0.0), dxPercent), color.a);\n" +
                "    color =  vec4(mix(color.rgb, vec3(0.0,0.0,0.0), dyPercent), color.a);\n" +
                "    return color;\n" +
                "}\n" +

                "void main() {\n"+
                // Normalized pixel coordinates (from 0 to 1)
                " lowp vec2 iResolution = vec2(1.0,1.0);\n"+
                " lowp vec2 uvv = vTextureCoord.xy/iResolution.xy;\n"+
                " // Working fine \n"+
                " highp float tempTime = iGlobalTime * 4.0;\n"+
                " highp float vertMovementOn = (step(snoise(vec2(tempTime*0.2,8.0)),0.4))*vertMovementOpt;\n"+
                " highp float vertJerk = (1.0-step(snoise(vec2(tempTime*1.5,8.0)),0.6))*vertJerkOpt;\n"+
                " highp float vertJerk2 = (1.0-step(snoise(vec2(tempTime*5.5,8.0)),0.2))*vertJerkOpt;\n"+
                " highp float yOffset = abs(sin(tempTime)*4.0)*vertMovementOn+vertJerk*vertJerk*0.3;\n"+

                "lowp float y;\n"+
                "if (Active == 1) {\n"+
                " y= mod(uvv.y+yOffset,1.0);\n"+
                "}else{  y=vTextureCoord.y;\n"+
                "}\n"+
                "lowp vec2 uv =  vec2(vTextureCoord.x,y);\n"+

                "lowp vec4 orgColor = texture2D(sTexture,uv);\n"+


                "lowp float noiseSpeed = 3.0;\n"+
                "lowp float noiseClampNum = 2.0;\n"+
                "lowp float noiseWaveNum = 12.0;\n"+
                "lowp float noisePower = 0.05;\n"+
                "lowp float noise = fract(iGlobalTime * noiseSpeed) - (1.0-uv.y);\n"+
                "uv.x += sin(radians(clamp( noise * 360.0*noiseWaveNum,0.0,360.0 * noiseClampNum)))*noisePower;\n"+
                "lowp vec4 color = texture2D(sTexture, uv );\n"+
                "orgColor= color;\n"+

                "orgColor = vignetteSquareEffect(orgColor,uv,iGlobalTime,1.0);\n"+

                " lowp float k = floor((59.8*(1.-uv.x*uv.x)-1.)/10.)*10.+1.;\n"+
                " lowp vec4 lineClr = texture2D(sTexture,uv);\n"+
                " lowp float iTime = iGlobalTime;\n"+
                " iTime = floor(mod(k*iTime,2.0));\n"+
                " lineClr = sqrt(2.*uv.y)*( (iTime>0.) ? vec4(1.0,1.0,1.0,1.0): vec4(0.,0.0,0.,0.) );\n"+

                " lowp vec4  fragColor = orgColor;\n"+
                " gl_FragColor =fragColor;\n"+

                "}\n";
    }
}
