/*
 * Applies one of several glitch looks to an external OES texture, chosen by an integer type given
 * to the constructor and uploaded as a uniform. Every variant shares the same noise-driven
 * vertical row jump while the Active uniform is 1. The type then picks a chain of scanline,
 * stripe, pixel-noise, wave and vignette passes in the fragment shader. The constructor installs
 * the shader, bindUniforms resolves the three uniform locations, and applyUniforms sends the
 * wrapped elapsed time, the active flag and the type each frame.
 */
package org.renrezo.shader;

import android.opengl.GLES20;
import android.util.Log;

import org.renrezo.platform.graphics.ShaderEffect;
import org.renrezo.gl.filter.FilterConfig;

/**
 * Builds on the base shader effect, reading its inherited program, startTime and active state.
 */
public class TypedGlitchEffect extends ShaderEffect {
    /**
     * Handle for the float uniform iGlobalTime. It stays 0 until bindUniforms runs, so that call
     * must precede applyUniforms.
     */
    int globalTimeLocation;
    /**
     * Handle for the Active uniform; the vertical row jump is on only when it equals exactly 1.
     */
    int activeLocation;
    /**
     * Handle for the int uniform type, resolved with the other two in bindUniforms.
     */
    int typeLocation;
    /**
     * Effect selector. In the shader, 16 darkens a band about 0.08 tall that travels across the
     * frame, plus the edge vignette. 17 overlays fine vertical stripes and two drifting dark
     * scanlines. 18 stacks pixel noise, faint horizontal banding, white flashes, the scanlines and
     * the vignette. 19 bends rows sideways with a sweeping wave, then adds the vignette. 20
     * combines pixel noise with the moving band and the scanlines. Any other value skips all these
     * passes.
     */
    int type;

    /**
     * type is stored before the shader is installed, though the source does not depend on it. The
     * value reaches the GPU only through the uniform in applyUniforms, which reads the field on
     * every frame.
     */
    public TypedGlitchEffect(int texName, FilterConfig filter, int type) {
        super(texName, filter, 0);
        this.type = type;
        setFragmentShader(getFragmentShader());
    }


    @Override
    public void bindUniforms() {
        // Lets the base effect bind its own uniforms before the lookups below, which read from the
        // inherited program.
        super.bindUniforms();
        globalTimeLocation = program.getUniformLocation("iGlobalTime");
        activeLocation = program.getUniformLocation("Active");
        // The three names must match the uniform declarations in the shader source, including the
        // lower-case type.
        typeLocation = program.getUniformLocation("type");
    }

    /**
     * Runs per frame after bindUniforms; time comes from the wall clock on every call, so
     * animation speed does not depend on frame rate.
     */
    @Override
    protected void applyUniforms() {
        // Wall-clock milliseconds, compared against the inherited startTime.
        long now = System.currentTimeMillis();

        // Restart the effect clock after 20 seconds
        float diff = (now - startTime) / 1000f;
        // When 20 s or more have passed, the start moves to now, but this frame still uploads the
        // old value (e.g. 20.02). The shader's time therefore runs up to just past 20, then
        // restarts near 0 on the next frame.
        if (diff >= 20) {
            setStartTime(now);
        }

        // Logs the elapsed seconds on every frame under the tag GlobalTime.
        Log.e("GlobalTime", "" + diff);
        // Several passes receive this value multiplied by 100. Inside doubleScanLineEffect the
        // drift term time*0.0005 then moves by 0.05 per second. whiteLineEffect's mod(time, 20)
        // window from 3 to 5 opens for 0.02 s in every 0.2 s.
        GLES20.glUniform1f(globalTimeLocation, diff);
        // active comes from the base class. At 1, rows shift by |4 sin(4t)| * 0.4 when a slow
        // noise sample is at most 0.4, plus 0.075 when a faster one exceeds 0.6, wrapped with mod
        // 1.0.
        GLES20.glUniform1i(activeLocation, active);
        // The shader declares type as int and tests it with ==, so it needs glUniform1i and an
        // exact match to pick a branch.
        GLES20.glUniform1i(typeLocation, type);

    }

    // The "type" uniform selects the effect combination (16 to 20)
    protected String getFragmentShader() {
        // Passes given vTextureCoord stay fixed on screen while the sampled image jumps; those
        // given uv follow the shift. In verticalStrips the raw sine product lies in 0 to 2, and
        // mix(v, 0.5, 0.9) - 0.1 maps it to 0.35 to 0.55, so dark strips scale color by 0.7.
        // stripes scales by (12 + mod(y*30 + t, 1))/13, between about 0.92 and 1.
        // smallPixelNoiseEffect, called with 0, uses the 2D hash and adds its value only below
        // 0.42: 0.3 brightens by 0.3, while 0.5 adds nothing.
        return  "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n"+
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "uniform float iGlobalTime;\n" +
                "uniform int type;\n" +
                "#define scanline true\n"+
                "uniform highp int Active;\n"+
                "highp float vertJerkOpt = 0.5;\n" +
                "highp float vertMovementOpt = 0.4;\n" +
                "#define FREQUENCY 15.0\n" +
                "#define SEED 1.123456789\n" +
                "#define HASHM mat3(40.15384, 31.973157,31.179219,10.72341,13.123009,41.441023,-311.61923,10.41234,178.127121)\n" +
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
                "     \n" +
                "     /*// highp vec4 C = vec4((3.0-sqrt(3.0))/6.0,\n" +
                "                               0.5*(sqrt(3.0)-1.0),\n" +
                "                               -1.0 + 2.0 * C.x,\n" +
                "                              1.0 / 41.0);*/\n" +
                "     \n" +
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
                "     highp vec3 p = permute( permute( i.y + vec3(0.0, i1.y, 1.0 ))\n" +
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
                "highp float rand(highp vec2 co){\n" +
                "\n" +
                "    return fract(cos(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" +
                "}\n" +
                "highp float rand55(highp vec2 co){  // tvDamage Done\n" +
                "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453) * 2.0 - 1.0;\n" +
                "}\n" +
                "highp float offset(highp float blocks,highp vec2 uv) {  // tvDamage Done\n" +
                "    return rand55(vec2(iGlobalTime, floor(uv.y)));\n" +
                "}\n" +
                "highp float onOff(highp float a, highp float b,highp float c)\n" +
                "{\n" +
                "    return step(c,sin(iGlobalTime + a*cos(iGlobalTime*b)));\n" +
                "}\n" +
                "highp vec4 doubleScanLineEffect(highp vec4 color,highp vec2 uv,highp float time)  //Done\n" +
                "{\n" +
                "    if (scanline && mod(uv.y + time*0.0005 + rand(uv)*0.000851 ,1.5) > 0.5 && mod(uv.y + time*0.0005 + rand(uv)*0.00085 ,1.5) < 0.6)\n" +
                "    {\n" +
                "        color.xyz *= vec3(0.57,0.54,0.56);\n" +
                "    }\n" +
                "\n" +
                "    //thiner\n" +
                "    if (scanline && mod(uv.y + time*0.005 + rand(uv)*0.000851 ,1.5) > 0.7 && mod(uv.y + time*0.005 + rand(uv)*0.00085 ,1.5) < 0.726)\n" +
                "    {\n" +
                "        color.xyz *= vec3(0.57,0.54,0.56);\n" +
                "    }\n" +
                "    return color;\n" +
                "}\n" +
                "highp float smallPixelNoise_Hash(highp vec3 p) {     //Done\n" +
                "    p = fract((vec3(p.x, p.y, p.z) + SEED * 1e-3) * HASHM);\n" +
                "    p += dot(p, p.yzx + 41.19);\n" +
                "    return fract((p.x + p.y) * p.z);\n" +
                "}\n" +
                "highp float smallPixelNoise_Hash(highp vec2 p) {     ////Done\n" +
                "    highp vec3 p3 = fract(vec3(p.x, p.y, (p.x + p.y + SEED * 1e-7)) * HASHM);\n" +
                "    p3 += dot(p3, p3.yzx + 41.19);\n" +
                "    return fract((p3.x + p3.y) * p3.z);\n" +
                "}\n" +
                "highp vec4 smallPixelNoiseEffect(highp vec4 color ,highp vec2 uv,highp float time,highp int typee)    //Done\n" +
                "{\n" +
                "    highp float value;\n" +
                "    if (typee == 1)\n" +
                "        value = smallPixelNoise_Hash(vec3(uv, (uv.x + uv.y) * time * 0.001));  // small\n" +
                "    else\n" +
                "        value = smallPixelNoise_Hash(uv + time * 0.001);  // more Small\n" +
                "    //    highp vec4 noiseClr = vec4(vec3(value < 1. ? iGlobalTime : 0.), 1.0);\n" +
                "    //highp vec4 noiseClr = vec4(vec3(value < 0.1 ? value : 0.0), value);  // org\n" +
                "    /* highp vec4 noiseClr = vec4(vec3(value < 0.56 ? value : 0.0),value);\n" +
                "    return  NormalBlend(noiseClr,color); */\n" +
                "    color.rgb += vec3(value < 0.42 ? value : 0.0);\n" +
                "    return color;\n" +
                "}\n" +
                "highp vec4 NormalBlend (highp vec4 c1,highp vec4 c2)  // Done\n" +
                "{\n" +
                "    highp vec4 clr;\n" +
                "    highp float a = c1.a + c2.a * (1.0 - c1.a);\n" +
                "    highp float alphaDivisor = a + step(a, 0.0); // Protect against a divide-by-zero blacking out things in the output\n" +
                "    clr.r = (c1.r * c1.a + c2.r * c2.a * (1.0 - c1.a))/alphaDivisor;\n" +
                "    clr.g = (c1.g * c1.a + c2.g * c2.a * (1.0 - c1.a))/alphaDivisor;\n" +
                "    clr.b = (c1.b * c1.a + c2.b * c2.a * (1.0 - c1.a))/alphaDivisor;\n" +
                "    clr.a = a;\n" +
                "    return clr;\n" +
                "}\n" +
                "highp vec4 vignetteSquareEffect(highp vec4 color,highp vec2 uv,highp float time,highp float strong)\n" +
                "{\n" +
                "    time = sin(time)*0.005;\n" +
                "    strong = strong-1.0;\n" +
                "    strong *= 0.02;\n" +
                "    if (strong<=0.0)\n" +
                "        strong= 0.0;\n" +
                "    highp float dx = distance(uv.x,0.5);\n" +
                "    highp float dy = distance(uv.y,0.5);\n" +
                "    highp float dxPercent = smoothstep(0.42+time-strong, 0.48+time-strong, dx);\n" +
                "    highp float dyPercent = smoothstep(0.42+time-strong, 0.48+time-strong, dy);\n" +
                "    color =  vec4(mix(color.rgb, vec3(0.0,0.0,0.0), dxPercent), color.a);\n" +
                "    color =  vec4(mix(color.rgb, vec3(0.0,0.0,0.0), dyPercent), color.a);\n" +
                "    return color;\n" +
                "}\n" +
                "highp vec4 stripes (highp vec4 clr,highp float time)  // Done\n" +
                "{\n" +
                "    clr *= (12.+mod(vTextureCoord.y*30.+time,1.))/13.;\n" +
                "    return  clr ;\n" +
                "}\n" +
                "highp vec4 whiteLineEffect(highp vec4 color,highp vec2 uv,highp float time)\n" +
                "{\n" +
                "    if (uv.y > 0.75 && mod(uv.y+time * 0.1,0.1)*9.-uv.y*0.3 > 0.02 && rand(uv+time*0.1) >= 0.5)\n" +
                "    {\n" +
                "        color.xyz += vec3( 0.76);\n" +
                "    }\n" +
                "\n" +
                "    if((mod(time,20.) > 3.0 )&& (mod(time,20.) < 5.) &&  (mod(uv.y,0.5) > 0.02+rand(vec2(time))*0.5) &&  (mod(uv.y + time*0.005 + rand(uv)*0.00085 ,1.) < 0.03 +  rand(vec2(time))*2.0 ))\n" +
                "    {\n" +
                "        color.xyz = vec3(0.76);\n" +
                "\n" +
                "    }\n" +
                "    return color;\n" +
                "}\n" +
                "highp vec4 verticalStrips(highp vec4 color,highp vec2 uv,highp float time)  // Done\n" +
                "{\n" +
                "    // apply vertical scanlines\n" +
                "    highp float v = abs(sin(uv.x * 270.0 + time * 3.0));\n" +
                "    v += abs(sin(uv.x * 380.0 + time * 1.1));\n" +
                "    v *= abs(sin(uv.x * 300.0 + time * 1.8));\n" +
                "    v = mix(v, 0.5, 0.9) - 0.1;\n" +
                "    // overlay\n" +
                "    if(v > 0.5)\n" +
                "        color = 1.0 - (1.0 - 2.0 * (v - 0.5)) * (1.0 - color);\n" +
                "    else\n" +
                "        color = (2.0 * v) * color;\n" +
                "    return color;\n" +
                "}\n" +
                "highp vec4 singleScanlineEffect(highp vec4 color,highp vec2 uv,highp float time)    //Done\n" +
                "{\n" +
                "    highp float y = mod(-time / 10.0,1.1);\n" +
                "    highp float d = sqrt(abs(uv.y - y));\n" +
                "    highp float a = 1.0 - smoothstep(0.001,0.2,d);\n" +
                "    highp vec4 white = vec4(0.0,0.0,0.0,0.0);\n" +
                "    color = white * (a*0.5) + (color * (1.0-a));\n" +
                "    return color;\n" +
                "}\n" +

                "void main() {\n"+
                // Normalized pixel coordinates (from 0 to 1)
                " highp vec2 iResolution = vec2(1.0,1.0);\n"+
                " highp vec2 uvv = vTextureCoord.xy/iResolution.xy;\n"+
                " // Working fine \n"+
                " highp float tempTime = iGlobalTime * 4.0;\n"+
                " highp float vertMovementOn = (step(snoise(vec2(tempTime*0.2,8.0)),0.4))*vertMovementOpt;\n"+
                " highp float vertJerk = (1.0-step(snoise(vec2(tempTime*1.5,8.0)),0.6))*vertJerkOpt;\n"+
                " highp float vertJerk2 = (1.0-step(snoise(vec2(tempTime*5.5,8.0)),0.2))*vertJerkOpt;\n"+
                " highp float yOffset = abs(sin(tempTime)*4.0)*vertMovementOn+vertJerk*vertJerk*0.3;\n"+

                "highp float y;\n"+
                "if (Active == 1) {\n"+
                " y= mod(uvv.y+yOffset,1.0);\n"+
                "}else{  y=vTextureCoord.y;\n"+
                "}\n"+
                "highp vec2 uv =  vec2(vTextureCoord.x,y);\n"+

                "highp vec4 orgColor = texture2D(sTexture,uv);\n"+

                "if(type == 16)\n" +
                "    {\n" +
                "        orgColor = singleScanlineEffect(orgColor,vTextureCoord,iGlobalTime);\n" +
                "        orgColor = vignetteSquareEffect(orgColor,uv,iGlobalTime,1.0);\n" +
                "    }else if(type == 17)\n" +
                "    {\n" +
                "        orgColor = verticalStrips(orgColor,vTextureCoord,iGlobalTime);\n" +
                "        orgColor = doubleScanLineEffect(orgColor,vTextureCoord,iGlobalTime*100.);\n" +
                "\n" +
                "    }else if(type == 18)\n" +
                "    {\n" +
                "        orgColor = smallPixelNoiseEffect(orgColor,uv,iGlobalTime,0);\n" +
                "        orgColor = stripes(orgColor,iGlobalTime);\n" +
                "        orgColor = whiteLineEffect(orgColor,vTextureCoord,iGlobalTime*100.);\n" +
                "        orgColor = doubleScanLineEffect(orgColor,vTextureCoord,iGlobalTime*100.);\n" +
                "        orgColor = vignetteSquareEffect(orgColor,uv,iGlobalTime,1.0);\n" +
                "    }\n" +
                "    else if(type ==19)\n" +
                "    {\n" +
                "          highp float noiseSpeed = 3.0;\n" +
                "          highp float noiseClampNum = 2.0;\n" +
                "          highp float noiseWaveNum = 12.0;\n" +
                "          highp float noisePower = 0.05;\n" +
                "          highp float noise = fract(iGlobalTime * noiseSpeed) - (1.0-uv.y);\n" +
                "          uv.x+= sin(radians(clamp( noise * 360.0*noiseWaveNum,0.0,360.0 * noiseClampNum)))*noisePower;\n" +
                "          highp vec4 color = texture2D(sTexture, uv );\n" +
                "          orgColor= color;\n" +
                "          orgColor = vignetteSquareEffect(orgColor,uv,iGlobalTime,1.0);\n" +
                "    }\n" +
                "    else if(type ==20)\n" +
                "    {\n" +
                "        orgColor = smallPixelNoiseEffect(orgColor,uv,iGlobalTime,0);\n" +
                "        orgColor = singleScanlineEffect(orgColor,vTextureCoord,iGlobalTime);\n" +
                "        orgColor = doubleScanLineEffect(orgColor,vTextureCoord,iGlobalTime*100.);\n" +
                "    }\n" +

                "highp float k = floor((59.8*(1.-uv.x*uv.x)-1.)/10.)*10.+1.;\n"+
                " highp vec4 lineClr = texture2D(sTexture,uv);\n"+
                " highp float iTime = iGlobalTime;\n"+
                " iTime = floor(mod(k*iTime,2.0));\n"+
                " lineClr = sqrt(2.*uv.y)*( (iTime>0.) ? vec4(1.0,1.0,1.0,1.0): vec4(0.,0.0,0.,0.) );\n"+

                " highp vec4  fragColor = orgColor;\n"+
                " gl_FragColor =fragColor;\n"+

                "}\n";
    }
}
