/*
 * Renders the texture through a TV-glitch fragment shader and picks one of several looks with an
 * integer type. The constructor stores that type and installs the shader source. bindUniforms then
 * caches the locations of the time, active and type uniforms, and applyUniforms uploads their
 * current values. Elapsed time is measured in milliseconds from the inherited startTime and
 * converted to seconds, and the current time is handed to setStartTime once 20 seconds have
 * passed. All per-pixel work happens in the GLSL string that getFragmentShader returns.
 */
package org.renrezo.shader;

import android.opengl.GLES20;
import android.util.Log;
import org.renrezo.platform.graphics.ShaderEffect;
import org.renrezo.gl.filter.FilterConfig;

public class TvGlitchEffect extends ShaderEffect {

    /**
     * This field and the two below stay 0 until bindUniforms runs, and 0 can be the
     * location of another uniform. applyUniforms therefore has to run only after that lookup.
     */
    int timeLocation;
    int activeLocation;
    int typeLocation;
    /**
     * Effect selector that is uploaded as the shader's type uniform. The shader acts only on 21
     * through 26; any other value leaves the output as the plain texel sampled at the possibly
     * rolled coordinate. The field is package-visible and not final, so a new value is sent at the
     * next applyUniforms without rebuilding the shader source.
     */
    int effectType;


    /**
     * texName and filter go unchanged to ShaderEffect. effectType only chooses the look and does
     * not alter the shader text, so every instance installs the same source.
     */
    public TvGlitchEffect(int texName, FilterConfig filter,int effectType) {
        super(texName, filter, 0);
        // Stored before the shader is installed, but only applyUniforms reads it, uploading it on
        // each call.
        this.effectType = effectType;
        // getFragmentShader is protected and is called from the constructor, so a subclass
        // override runs before that subclass's own field initializers and must build its string
        // without relying on them.
        setFragmentShader(getFragmentShader());
    }



    @Override
    public void bindUniforms() {
        // The base class's uniform setup runs first, before the three locations below are read
        // from program.
        super.bindUniforms();
        // These strings must match the uniform names in the shader text exactly, including the
        // capital A in Active; renaming only one side breaks the lookup.
        timeLocation = program.getUniformLocation("iGlobalTime");
        activeLocation = program.getUniformLocation("Active");
        typeLocation = program.getUniformLocation("type");
    }


    @Override
    protected void applyUniforms() {
        // Read once, so the elapsed value and any restart below use the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        // startTime is treated as milliseconds on the same clock. The long difference is divided
        // as a float, so 3,250 ms gives 3.25 seconds; dividing by 1000.0f rather than 1000 keeps
        // the fraction that the shader's sine-based motion depends on.
        float timeInSeconds = (currentTimeMillis - startTime) / 1000.0f;
        // Restart the effect clock every 20 seconds
        if(timeInSeconds>=20) {
            // The seconds value already computed for this frame, such as 20.04, is still uploaded
            // below. Only later frames measure from the new start, so the shader sees time climb
            // from about 0 to a little above 20 and then fall back.
            setStartTime(currentTimeMillis);
        }
        Log.e("GlobalTime",""+timeInSeconds);
        // glUniform calls write to the program currently in use, so applyUniforms must run while
        // this effect's program is bound. In the shader this value drives every animated term, and
        // main multiplies it by 4 before sampling the noise that gates the vertical roll.
        GLES20.glUniform1f(timeLocation,timeInSeconds);
        // active is inherited and sent as an int; the shader applies the vertical roll only when
        // it equals exactly 1 and otherwise samples at the unshifted coordinate. The roll is
        // yOffset = abs(sin(4t)*4)*m + j*j*0.3, where m is 0.4 when one noise sample is at most
        // 0.4 and j is 0.5 when another exceeds 0.6. With sin = 0.5 and both on, yOffset = 0.8 +
        // 0.075 = 0.875, so a pixel at y = 0.3 reads from mod(1.175, 1) = 0.175.
        GLES20.glUniform1i(activeLocation, active);
        // Selects the shader branch. Types 21 and 23 shift each row sideways by up to 0.04 (1/50
        // times 1 + cos) while onOff is 1, then add moving dark stripes and bright pixel noise,
        // and 23 also darkens the square border. Type 22 adds stripes, noise, the border and a
        // sepia tint that follows sin(t). Types 24, 25 and 26 apply a sweeping row ripple, a
        // noise-driven colour-channel split, and a colour split with sine brightness bands, each
        // followed by noise and the border.
        GLES20.glUniform1i(typeLocation, effectType);
    }
    
    
    /**
     * Returns GLSL ES source that samples an external OES texture. snoise is 2D simplex noise
     * giving roughly -1 to 1, and rand and rand55 are sine or cosine hash noise, with rand55
     * rescaled to -1 to 1. smallPixelNoiseEffect is always called with typee 0, so it uses the
     * vec2 hash and adds that value to RGB only where it is below 0.42, brightening pixels by 0 to
     * 0.42. vignetteSquareEffect with strong 1.0 turns strong into 0, so each axis fades to black
     * between 0.42 and 0.48 from the centre, moved by at most 0.005 with sin(time).
     */
    protected String getFragmentShader() {
        // In type 24, noise = fract(3t) - (1 - y). Rows where noise lies between 0 and 1/6 shift
        // by sin of 0 to 720 degrees times 0.05. Rows below that band clamp to 0 degrees and rows
        // above it clamp to 720, and sine is 0 at both, so a band one sixth high sweeps from y = 1
        // down to 0 three times a second. verticalLine darkens five stripes, 0.005 to 0.019 wide,
        // that slide along x at their own speeds. SepiaWithTime blends the identity toward a sepia
        // matrix by (1 + sin t) / 2, so at t = 0 it is half strength. gl_FragColor receives
        // orgColor.
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "uniform float iGlobalTime;\n"
                + "uniform int type;\n"
                + "#define scanline true\n"
                + "uniform highp int Active;\n"
                + "highp float vertJerkOpt = 0.5;\n"
                + "highp float vertMovementOpt = 0.4;\n"
                + "#define FREQUENCY 15.0\n"
                + "#define SEED 1.123456789\n"
                + "#define HASHM mat3(40.15384, 31.973157,31.179219,10.72341,13.123009,41.441023,-311.61923,10.41234,178.127121)\n"
                + "highp vec3 mod289(highp vec3 x) {\n"
                + "     return x - floor(x * (1.0 / 289.0)) * 289.0;\n"
                + "}\n"
                + " highp vec2 mod289(highp vec2 x) {\n"
                + "     return x - floor(x * (1.0 / 289.0)) * 289.0;\n"
                + " }\n"
                + " highp vec3 permute(highp vec3 x) {\n"
                + "     return mod289(((x*34.0)+1.0)*x);\n"
                + " }\n"
                + "highp float snoise(highp vec2 v)\n"
                + " {\n"
                + "     highp vec4 C = vec4(0.211324865405187,  // (3.0-sqrt(3.0))/6.0\n"
                + "                        0.366025403784439,  // 0.5*(sqrt(3.0)-1.0)\n"
                + "                        -0.577350269189626,  // -1.0 + 2.0 * C.x\n"
                + "                        0.024390243902439); // 1.0 / 41.0\n"
                + "     \n"
                + "     /*// highp vec4 C = vec4((3.0-sqrt(3.0))/6.0,\n"
                + "                               0.5*(sqrt(3.0)-1.0),\n"
                + "                               -1.0 + 2.0 * C.x,\n"
                + "                              1.0 / 41.0);*/\n"
                + "     \n"
                + "     // First corner\n"
                + "     highp vec2 i  = floor(v + dot(v, C.yy) );\n"
                + "     highp vec2 x0 = v -   i + dot(i, C.xx);\n"
                + "     // Other corners\n"
                + "     highp vec2 i1;\n"
                + "     //i1.x = step( x0.y, x0.x ); // x0.x > x0.y ? 1.0 : 0.0\n"
                + "     //i1.y = 1.0 - i1.x;\n"
                + "     i1 = (x0.x > x0.y) ? vec2(1.0, 0.0) : vec2(0.0, 1.0);\n"
                + "     // x0 = x0 - 0.0 + 0.0 * C.xx ;\n"
                + "     // x1 = x0 - i1 + 1.0 * C.xx ;\n"
                + "     // x2 = x0 - 1.0 + 2.0 * C.xx ;\n"
                + "     highp vec4 x12 = x0.xyxy + C.xxzz;\n"
                + "     x12.xy -= i1;\n"
                + "     // Permutations\n"
                + "     i = mod289(i); // Avoid truncation effects in permutation\n"
                + "     highp vec3 p = permute( permute( i.y + vec3(0.0, i1.y, 1.0 ))\n"
                + "                           + i.x + vec3(0.0, i1.x, 1.0 ));\n"
                + "     highp vec3 m = max(0.5 - vec3(dot(x0,x0), dot(x12.xy,x12.xy), dot(x12.zw,x12.zw)), 0.0);\n"
                + "     m = m*m ;\n"
                + "     m = m*m ;\n"
                + "     // Gradients: 41 points uniformly over a line, mapped onto a diamond.\n"
                + "     // The ring size 17*17 = 289 is close to a multiple of 41 (41*7 = 287)\n"
                + "     highp vec3 x = 2.0 * fract(p * C.www) - 1.0;\n"
                + "     highp vec3 h = abs(x) - 0.5;\n"
                + "     highp vec3 ox = floor(x + 0.5);\n"
                + "     highp vec3 a0 = x - ox;\n"
                + "     // Normalise gradients implicitly by scaling m\n"
                + "     // Approximation of: m *= inversesqrt( a0*a0 + h*h );\n"
                + "     m *= 1.79284291400159 - 0.85373472095314 * ( a0*a0 + h*h );\n"
                + "     // Compute final noise value at P\n"
                + "     highp vec3 g;\n"
                + "     g.x  = a0.x  * x0.x  + h.x  * x0.y;\n"
                + "     g.yz = a0.yz * x12.xz + h.yz * x12.yw;\n"
                + "     return 130.0 * dot(m, g);\n"
                + " }\n"
                + "highp float rand(highp vec2 co){\n"
                + "\n"
                + "    return fract(cos(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n"
                + "}\n"
                + "highp float rand55(highp vec2 co){  // tvDamage Done\n"
                + "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453) * 2.0 - 1.0;\n"
                + "}\n"
                + "highp float offset(highp float blocks,highp vec2 uv) {  // tvDamage Done\n"
                + "    return rand55(vec2(iGlobalTime, floor(uv.y)));\n"
                + "}\n"
                + "highp float onOff(highp float a, highp float b,highp float c)\n"
                + "{\n"
                + "    return step(c,sin(iGlobalTime + a*cos(iGlobalTime*b)));\n"
                + "}\n"
                + "highp float smallPixelNoise_Hash(highp vec3 p) {     //Done\n"
                + "    p = fract((vec3(p.x, p.y, p.z) + SEED * 1e-3) * HASHM);\n"
                + "    p += dot(p, p.yzx + 41.19);\n"
                + "    return fract((p.x + p.y) * p.z);\n"
                + "}\n"
                + "highp float smallPixelNoise_Hash(highp vec2 p) {     ////Done\n"
                + "    highp vec3 p3 = fract(vec3(p.x, p.y, (p.x + p.y + SEED * 1e-7)) * HASHM);\n"
                + "    p3 += dot(p3, p3.yzx + 41.19);\n"
                + "    return fract((p3.x + p3.y) * p3.z);\n"
                + "}\n"
                + "highp vec4 smallPixelNoiseEffect(highp vec4 color ,highp vec2 uv,highp float time,highp int typee)    //Done\n"
                + "{\n"
                + "    highp float value;\n"
                + "    if (typee == 1)\n"
                + "        value = smallPixelNoise_Hash(vec3(uv, (uv.x + uv.y) * time * 0.001));  // small\n"
                + "    else\n"
                + "        value = smallPixelNoise_Hash(uv + time * 0.001);  // more Small\n"
                + "    //    highp vec4 noiseClr = vec4(vec3(value < 1. ? iGlobalTime : 0.), 1.0);\n"
                + "    //highp vec4 noiseClr = vec4(vec3(value < 0.1 ? value : 0.0), value);  // org\n"
                + "    /* highp vec4 noiseClr = vec4(vec3(value < 0.56 ? value : 0.0),value);\n"
                + "    return  NormalBlend(noiseClr,color); */\n"
                + "    color.rgb += vec3(value < 0.42 ? value : 0.0);\n"
                + "    return color;\n"
                + "}\n"
                + "highp vec4 NormalBlend (highp vec4 c1,highp vec4 c2)  // Done\n"
                + "{\n"
                + "    highp vec4 clr;\n"
                + "    highp float a = c1.a + c2.a * (1.0 - c1.a);\n"
                + "    highp float alphaDivisor = a + step(a, 0.0); // Protect against a divide-by-zero blacking out things in the output\n"
                + "    clr.r = (c1.r * c1.a + c2.r * c2.a * (1.0 - c1.a))/alphaDivisor;\n"
                + "    clr.g = (c1.g * c1.a + c2.g * c2.a * (1.0 - c1.a))/alphaDivisor;\n"
                + "    clr.b = (c1.b * c1.a + c2.b * c2.a * (1.0 - c1.a))/alphaDivisor;\n"
                + "    clr.a = a;\n"
                + "    return clr;\n"
                + "}\n"
                + "highp vec4 vignetteSquareEffect(highp vec4 color,highp vec2 uv,highp float time,highp float strong)\n"
                + "{\n"
                + "    time = sin(time)*0.005;\n"
                + "    strong = strong-1.0;\n"
                + "    strong *= 0.02;\n"
                + "    if (strong<=0.0)\n"
                + "        strong= 0.0;\n"
                + "    highp float dx = distance(uv.x,0.5);\n"
                + "    highp float dy = distance(uv.y,0.5);\n"
                + "    highp float dxPercent = smoothstep(0.42+time-strong, 0.48+time-strong, dx);\n"
                + "    highp float dyPercent = smoothstep(0.42+time-strong, 0.48+time-strong, dy);\n"
                + "    color =  vec4(mix(color.rgb, vec3(0.0,0.0,0.0), dxPercent), color.a);\n"
                + "    color =  vec4(mix(color.rgb, vec3(0.0,0.0,0.0), dyPercent), color.a);\n"
                + "    return color;\n"
                + "}\n"
                + "highp vec4 verticalLine(highp vec4 color,highp vec2 uv,highp float time,highp float yaxis)  // Done\n"
                + "{\n"
                + "    time += 20.2356;\n"
                + "    if (mod(uv.x + time*0.02 + rand(uv)*0.000851 ,1.0) > 0.5 && mod(uv.x + time*0.02 + rand(uv)*0.00085 ,1.0) < 0.519)\n"
                + "    {\n"
                + "        color.xyz *= vec3(0.6,0.6,0.6);\n"
                + "    }\n"
                + "    if (mod(uv.x - time*0.036 + rand(uv)*0.000851 ,1.0) > 0.5 && mod(uv.x - time*0.036 + rand(uv)*0.00085 ,1.0) < 0.51)\n"
                + "        color.xyz *= vec3(0.76,0.78,0.79);\n"
                + "    if (mod(uv.x + time*0.0009 + rand(uv)*0.000851 ,1.0) > 0.5 && mod(uv.x + time*0.0009 + rand(uv)*0.00085 ,1.0) < 0.505)\n"
                + "        color.xyz *= vec3(0.86,0.84,0.86);\n"
                + "    if (mod(uv.x + time*0.002 + rand(uv)*0.000851 ,1.0) > 0.5 && mod(uv.x + time*0.002 + rand(uv)*0.00085 ,1.0) < 0.506)\n"
                + "        color.xyz *= vec3(0.78,0.8,0.74);\n"
                + "    if (mod(uv.x - time*0.002 + rand(uv)*0.000851 ,1.0) > 0.5 && mod(uv.x - time*0.002 + rand(uv)*0.00085 ,1.0) < 0.506)\n"
                + "        color.xyz *= vec3(0.6,0.6,0.6);\n"
                + "    return color;\n"
                + "}\n"
                + "highp vec4 SepiaWithTime(highp vec4 color,highp float iTime)  //Done\n"
                + "{\n"
                + "    highp float timeFactor = ( 1.0 + sin( iTime ) ) * 0.5;\n"
                + "    highp mat4 rgba2sepia = mat4( 0.393, 0.349, 0.272, 0,\n"
                + "                                 0.769,0.686,0.534,0,\n"
                + "                                 0.189,0.168,0.131,0,\n"
                + "                                 0,0,0,1);\n"
                + "    highp mat4 rgba2sepiaDiff = mat4( 1.0 ) + timeFactor * ( rgba2sepia - mat4( 1.0 ) );\n"
                + "    return rgba2sepiaDiff * color ;\n"
                + "}\n"
                + "void main() {\n"
                + " highp vec2 iResolution = vec2(1.0,1.0);\n"
                + " highp vec2 uvv = vTextureCoord.xy/iResolution.xy;\n"
                + " // Working fine \n"
                + " highp float tempTime = iGlobalTime * 4.0;\n"
                + " highp float vertMovementOn = (step(snoise(vec2(tempTime*0.2,8.0)),0.4))*vertMovementOpt;\n"
                + " highp float vertJerk = (1.0-step(snoise(vec2(tempTime*1.5,8.0)),0.6))*vertJerkOpt;\n"
                + " highp float vertJerk2 = (1.0-step(snoise(vec2(tempTime*5.5,8.0)),0.2))*vertJerkOpt;\n"
                + " highp float yOffset = abs(sin(tempTime)*4.0)*vertMovementOn+vertJerk*vertJerk*0.3;\n"
                + "highp float y;\n"
                + "if (Active == 1) {\n"
                + " y= mod(uvv.y+yOffset,1.0);\n"
                + "}else{  y=vTextureCoord.y;\n"
                + "}\n"
                + "highp vec2 uv =  vec2(vTextureCoord.x,y);\n"
                + "highp vec4 orgColor = texture2D(sTexture,uv);\n"
                + " if(type ==21)\n"
                + "    {\n"
                + "    highp vec2 look = uv;\n"
                + "    highp float window = 1./(1.+20.*(look.y-mod(iGlobalTime/4.,1.))*(look.y-mod(iGlobalTime/4.,1.)));\n"
                + "    window = 1.0 ;\n"
                + "    look.x = look.x + sin(look.y*10. + iGlobalTime)/50.*onOff(4.,4.,.3)*(1.+cos(iGlobalTime*80.))*window;\n"
                + "    highp vec4 video = texture2D(sTexture,look);\n"
                + "    orgColor = video;//vibrationEffect(sTexture,vTextureCoord,iGlobalTime);\n"
                + "    orgColor = verticalLine(orgColor,vTextureCoord,iGlobalTime,1.0);\n"
                + "    orgColor = smallPixelNoiseEffect(orgColor,uv,iGlobalTime,0);\n"
                + "    }\n"
                + "    else if(type ==22)\n"
                + "    {\n"
                + "        orgColor = verticalLine(orgColor,vTextureCoord,iGlobalTime,1.0);\n"
                + "        orgColor = smallPixelNoiseEffect(orgColor,uv,iGlobalTime,0);\n"
                + "        //orgColor =  vignetteEffect(orgColor,iGlobalTime,1.2);\n"
                + "        orgColor = vignetteSquareEffect(orgColor,uv,iGlobalTime,1.0);\n"
                + "        orgColor =  SepiaWithTime(orgColor,iGlobalTime);\n"
                + "    }else if (type ==23)\n"
                + "    {\n"
                + "    highp vec2 look = uv;\n"
                + "    highp float window = 1./(1.+20.*(look.y-mod(iGlobalTime/4.,1.))*(look.y-mod(iGlobalTime/4.,1.)));\n"
                + "    window = 1.0 ;\n"
                + "    look.x = look.x + sin(look.y*10. + iGlobalTime)/50.*onOff(4.,4.,.3)*(1.+cos(iGlobalTime*80.))*window;\n"
                + "    highp vec4 video = texture2D(sTexture,look);\n"
                + "    orgColor = video;\n"
                + "    orgColor = verticalLine(orgColor,vTextureCoord,iGlobalTime,1.0);\n"
                + "    orgColor = smallPixelNoiseEffect(orgColor,uv,iGlobalTime,0);\n"
                + "    orgColor = vignetteSquareEffect(orgColor,uv,iGlobalTime,1.0);\n"
                + "    }\n"
                + "else if (type ==24)\n"
                + "{highp float noiseSpeed = 3.0;\n"
                + "highp float noiseClampNum = 2.0;\n"
                + "highp float noiseWaveNum = 12.0;\n"
                + "highp float noisePower = 0.05;\n"
                + "highp float noise = fract(iGlobalTime * noiseSpeed) - (1.0-uv.y);\n"
                + "uv.x += sin(radians(clamp( noise * 360.0*noiseWaveNum,0.0,360.0 * noiseClampNum)))*noisePower;\n"
                + "highp vec4 color = texture2D(sTexture, uv );\n"
                + "orgColor= color;\n"
                + "orgColor = smallPixelNoiseEffect(orgColor,uv,iGlobalTime,0);\n"
                + "orgColor = vignetteSquareEffect(orgColor,uv,iGlobalTime,1.0);\n"
                + "}\n"
                + "else if (type ==25)\n"
                + "    {\n"
                + "    highp float amount = 0.1;\n"
                + "    // Create large, incidental noise waves\n"
                + "    highp float noise = max(0.0, snoise(vec2(iGlobalTime, uv.y * 0.3)) - 0.3) * (1.0 / 0.7);\n"
                + "    // Offset by smaller, constant noise waves\n"
                + "    noise = noise + (snoise(vec2(iGlobalTime*10.0, uv.y * 2.4)) - 0.5) * 0.15;\n"
                + "    // Apply the noise as x displacement for every line\n"
                + "    highp float xpos = uv.x - noise * noise * (amount * 8.0);\n"
                + "    // Noise shift to red channel\n"
                + "    orgColor.r = texture2D(sTexture, uv + vec2(offset(16.0, uv) * 0.03, 0.0)).r;\n"
                + "    // Shift green/blue channels (using the red channel)\n"
                + "    orgColor.g = mix(orgColor.g, texture2D(sTexture, vec2(xpos + noise * 0.05, uv.y)).g, 1.0);\n"
                + "    orgColor.b = mix(orgColor.b, texture2D(sTexture, vec2(xpos - noise * 0.05, uv.y)).b, 1.0);\n"
                + "    orgColor=orgColor;\n"
                + "        orgColor = smallPixelNoiseEffect(orgColor,uv,iGlobalTime,0);\n"
                + "        orgColor = vignetteSquareEffect(orgColor,uv,iGlobalTime,1.0);\n"
                + "    }\n"
                + "else if (type ==26)\n"
                + "    {\n"
                + "    highp vec2 pos =  uv.xy/vec2(1.0,1.0);\n"
                + "    highp vec3 oricol = orgColor.xyz;\n"
                + "    highp vec3 col;\n"
                + "    col.r = texture2D(sTexture, vec2(pos.x+0.035*sin(0.02*iGlobalTime),pos.y)).x;\n"
                + "    col.g = texture2D(sTexture, vec2(pos.x+0.000,pos.y)).y;\n"
                + "    col.b = texture2D(sTexture, vec2(pos.x-0.035*sin(0.02*iGlobalTime),pos.y)).z;\n"
                + "    highp float c = 1.;\n"
                + "    c += 2. * sin(iGlobalTime * 4. + pos.y * 1000.);\n"
                + "    c += 1. * sin(iGlobalTime * 1. + pos.y * 800.);\n"
                + "    c += 1. * cos(iGlobalTime * 1. + pos.x * 1.);\n"
                + "    //vignetting\n"
                + "    c *= sin(pos.x*3.15);\n"
                + "    c *= sin(pos.y*3.);\n"
                + "    c *= .9;\n"
                + "    pos += iGlobalTime;\n"
                + "    orgColor = vec4(col.x *c, col.y *c, col.z *c, 1);\n"
                + "        orgColor = smallPixelNoiseEffect(orgColor,uv,iGlobalTime,0);\n"
                + "        orgColor = vignetteSquareEffect(orgColor,uv,iGlobalTime,1.0);\n"
                + "}\n"
                + "highp float k = floor((59.8*(1.-uv.x*uv.x)-1.)/10.)*10.+1.;\n"
                + " highp vec4 lineClr = texture2D(sTexture,uv);\n"
                + " highp float iTime = iGlobalTime;\n"
                + " iTime = floor(mod(k*iTime,2.0));\n"
                + " lineClr = sqrt(2.*uv.y)*( (iTime>0.) ? vec4(1.0,1.0,1.0,1.0): vec4(0.,0.0,0.,0.) );\n"
                + " highp vec4  fragColor = orgColor;\n"
                + " gl_FragColor =fragColor;\n"
                + "}\n";
    }
}
