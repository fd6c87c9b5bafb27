/*
 * Draws a glitch-style fragment shader over an external OES texture and picks one of five effect
 * variants by an integer code. The constructor stores that code and installs the shader source
 * from getFragmentShader. bindUniforms then looks up the time, active and type uniforms on the
 * program, and applyUniforms writes their values. Time is measured from the inherited startTime
 * and rewound every 20 seconds, so the shader's animations see a clock that runs from zero to
 * about twenty. The Active uniform turns the picture's vertical roll and jerk on or off,
 * separately from the chosen variant.
 */
package org.renrezo.shader;

import android.opengl.GLES20;
import android.util.Log;
import org.renrezo.platform.graphics.ShaderEffect;
import org.renrezo.gl.filter.FilterConfig;

/**
 * Shader effect whose look is set by effectType. The texture name and filter config go straight to
 * the ShaderEffect constructor, with a third argument of 0.
 */
public class GlitchFilter2 extends ShaderEffect{






    /**
     * Variant code sent to the shader's type uniform. The values 11 to 15 each select an effect
     * branch. Any other value leaves the sampled colour unchanged apart from the vertical offset.
     */
    int effectType;



    /**
     * Location of iGlobalTime. These handles start at 0 and are set only in bindUniforms, so
     * applyUniforms relies on bindUniforms having run first.
     */
    int globalTimeHandle;

    /**
     * Location of the Active uniform, declared highp int in the shader; only the value 1 enables
     * the vertical offset.
     */
    int activeHandle;


    /**
     * Location of the type uniform that carries effectType.
     */
    int typeHandle;



    /**
     * effectType is not compiled into the shader text. It is sent as a uniform on every
     * applyUniforms, so one shader source serves all five variants.
     */
    public GlitchFilter2(int texName, FilterConfig filter, int effectType ) {
        super(texName,filter,0);
        this.effectType=effectType;
        // The source is fixed text, so it does not depend on effectType having been stored first.
        setFragmentShader(getFragmentShader());
    }

    @Override
    public void bindUniforms() {
        // Keeps the inherited uniform bindings before adding the three uniforms this shader
        // declares.
        super.bindUniforms();

        // The names passed here must match the uniform declarations in getFragmentShader exactly,
        // including the capital A in Active.
        this.globalTimeHandle = program.getUniformLocation( "iGlobalTime");

        this.activeHandle = program.getUniformLocation( "Active");



        this.typeHandle = program.getUniformLocation( "type");

    }




    @Override
    protected void applyUniforms() {

      // Uses wall-clock milliseconds, so animation speed follows real time rather than the frame
      // count.
      long nowTime = System.currentTimeMillis();
     // Seconds since startTime, as a float. Example: a startTime 20,500 ms ago gives 20.5, and
     // that value still goes to the shader this frame; the reset below makes the next frame start
     // near 0. iGlobalTime therefore stays within about 0 to 20 plus one frame interval, and every
     // timed pattern in the shader repeats each cycle.
     float lastTimeElapsed = (nowTime - startTime) / 1000.0f;
      // restart the time base every 20 seconds
      if (lastTimeElapsed >= 20)
          setStartTime(nowTime);
      // Writes the elapsed seconds to the error log on every call.
      Log.e("GlobalTime",""+lastTimeElapsed);
     // In the shader, type 13 rescales this clock to time = 120*t + 10*sin(20*t). It shifts uv.x
     // by a sine wave of amplitude 0.012*(1 - uv.y) and multiplies each colour channel by that
     // channel sampled at a small offset. The offset is scaled by rand and by luminance. It also
     // paints white lines only where uv.y exceeds 0.75, and grey 0.8 bands only while mod(time,
     // 20) lies between 3 and 5.
     GLES20.glUniform1f(globalTimeHandle,lastTimeElapsed);
     // active is inherited; the shader compares it with 1.
     GLES20.glUniform1i(activeHandle,active);

    // Re-sent on each call, so a change to effectType shows on the next draw. In the shader, type
    // 11 overlays vertical scanlines and type 12 blends in corner noise. Type 14 adds grain and
    // moving lines, and type 15 adds moving lines only. Types 11, 12 and 14 then apply the square
    // vignette.
    GLES20.glUniform1i(typeHandle,effectType);


    }




     /**
      * Returns GLSL ES source that samples an external image. The helpers are 2D simplex noise
      * (snoise), a fract-of-cos hash (rand), alpha-over compositing (NormalBlend) and the effect
      * functions. Vignette example: strong 1.0 becomes (1 - 1)*0.02 = 0, so darkening ramps over
      * distances 0.42 to 0.48 from centre, shifted by sin(time)*0.005. At time 0 a pixel at x 0.95
      * has dx 0.45 and is half darkened. The x and y passes run in turn, so corners darken twice.
      * With strength 36, GrainEffect adds between about -0.0018 and 0.358 to each channel.
      * verticalLine tints five columns, 0.019, 0.01, 0.005, 0.006 and 0.006 wide, each drifting at
      * its own speed.
      */
     protected  String getFragmentShader(){

       // main first builds a vertical offset. tempTime is four times iGlobalTime, and snoise
       // sampled along the line y = 8 serves as smooth 1D noise. step(n, 0.4) is 1 when n is at
       // most 0.4, which makes vertMovementOn 0.4. 1 - step(n, 0.6) is 1 when n is above 0.6,
       // which makes vertJerk 0.5. Example: with movement off and jerk on, yOffset = 0.5*0.5*0.3 =
       // 0.075. When Active is 1 the result wraps, so uv.y 0.95 reads row 0.025 and the picture
       // rolls instead of clamping.
       return  "#extension GL_OES_EGL_image_external : require\n"+
                       "precision mediump float;\n"+
                       "varying vec2 vTextureCoord;\n"+
                       "uniform samplerExternalOES sTexture;\n"+
                       "uniform float iGlobalTime;\n"+
                       "uniform int type;\n"+
                       "#define scanline true\n"+
                       "uniform highp int Active;\n"+
                       "highp float vertJerkOpt = 0.5;\n"+
                       "highp float vertMovementOpt = 0.4;\n"+
                       "#define FREQUENCY 15.0\n"+
                       "#define SEED 1.123456789\n"+
                       "#define HASHM mat3(40.15384, 31.973157,31.179219,10.72341,13.123009,41.441023,-311.61923,10.41234,178.127121)\n"+
                       "highp vec3 mod289(highp vec3 x) {\n"+
                       "     return x - floor(x * (1.0 / 289.0)) * 289.0;\n"+
                       "}\n"+
                       " highp vec2 mod289(highp vec2 x) {\n"+
                       "     return x - floor(x * (1.0 / 289.0)) * 289.0;\n"+
                       " }\n"+
                       " highp vec3 permute(highp vec3 x) {\n"+
                       "     return mod289(((x*34.0)+1.0)*x);\n"+
                       " }\n"+
                       "highp float snoise(highp vec2 v)\n"+
                       " {\n"+
                       "     highp vec4 C = vec4(0.211324865405187,  // (3.0-sqrt(3.0))/6.0\n"+
                       "                        0.366025403784439,  // 0.5*(sqrt(3.0)-1.0)\n"+
                       "                        -0.577350269189626,  // -1.0 + 2.0 * C.x\n"+
                       "                        0.024390243902439); // 1.0 / 41.0\n"+
                       "     \n"+
                       "     /*// highp vec4 C = vec4((3.0-sqrt(3.0))/6.0,\n"+
                       "                               0.5*(sqrt(3.0)-1.0),\n"+
                       "                               -1.0 + 2.0 * C.x,\n"+
                       "                              1.0 / 41.0);*/\n"+
                       "     \n"+
                       "     // First corner\n"+
                       "     highp vec2 i  = floor(v + dot(v, C.yy) );\n"+
                       "     highp vec2 x0 = v -   i + dot(i, C.xx);\n"+
                       "     // Other corners\n"+
                       "     highp vec2 i1;\n"+
                       "     //i1.x = step( x0.y, x0.x ); // x0.x > x0.y ? 1.0 : 0.0\n"+
                       "     //i1.y = 1.0 - i1.x;\n"+
                       "     i1 = (x0.x > x0.y) ? vec2(1.0, 0.0) : vec2(0.0, 1.0);\n"+
                       "     // x0 = x0 - 0.0 + 0.0 * C.xx ;\n"+
                       "     // x1 = x0 - i1 + 1.0 * C.xx ;\n"+
                       "     // x2 = x0 - 1.0 + 2.0 * C.xx ;\n"+
                       "     highp vec4 x12 = x0.xyxy + C.xxzz;\n"+
                       "     x12.xy -= i1;\n"+
                       "     // Permutations\n"+
                       "     i = mod289(i); // Avoid truncation effects in permutation\n"+
                       "     highp vec3 p = permute( permute( i.y + vec3(0.0, i1.y, 1.0 ))\n"+
                       "                           + i.x + vec3(0.0, i1.x, 1.0 ));\n"+
                       "     highp vec3 m = max(0.5 - vec3(dot(x0,x0), dot(x12.xy,x12.xy), dot(x12.zw,x12.zw)), 0.0);\n"+
                       "     m = m*m ;\n"+
                       "     m = m*m ;\n"+
                       "     // Gradients: 41 points uniformly over a line, mapped onto a diamond.\n"+
                       "     // The ring size 17*17 = 289 is close to a multiple of 41 (41*7 = 287)\n"+
                       "     highp vec3 x = 2.0 * fract(p * C.www) - 1.0;\n"+
                       "     highp vec3 h = abs(x) - 0.5;\n"+
                       "     highp vec3 ox = floor(x + 0.5);\n"+
                       "     highp vec3 a0 = x - ox;\n"+
                       "     // Normalise gradients implicitly by scaling m\n"+
                       "     // Approximation of: m *= inversesqrt( a0*a0 + h*h );\n"+
                       "     m *= 1.79284291400159 - 0.85373472095314 * ( a0*a0 + h*h );\n"+
                       "     // Compute final noise value at P\n"+
                       "     highp vec3 g;\n"+
                       "     g.x  = a0.x  * x0.x  + h.x  * x0.y;\n"+
                       "     g.yz = a0.yz * x12.xz + h.yz * x12.yw;\n"+
                       "     return 130.0 * dot(m, g);\n"+
                       " }\n"+
                       "highp float rand(highp vec2 co){\n"+
                       "\n"+
                       "    return fract(cos(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n"+
                       "}\n"+
                       "highp vec4 NormalBlend (highp vec4 c1,highp vec4 c2)  // Done\n"+
                       "{\n"+
                       "    highp vec4 clr;\n"+
                       "    highp float a = c1.a + c2.a * (1.0 - c1.a);\n"+
                       "    highp float alphaDivisor = a + step(a, 0.0); // Protect against a divide-by-zero blacking out things in the output\n"+
                       "    clr.r = (c1.r * c1.a + c2.r * c2.a * (1.0 - c1.a))/alphaDivisor;\n"+
                       "    clr.g = (c1.g * c1.a + c2.g * c2.a * (1.0 - c1.a))/alphaDivisor;\n"+
                       "    clr.b = (c1.b * c1.a + c2.b * c2.a * (1.0 - c1.a))/alphaDivisor;\n"+
                       "    clr.a = a;\n"+
                       "    return clr;\n"+
                       "}\n"+
                       "highp vec4 vignetteSquareEffect(highp vec4 color,highp vec2 uv,highp float time,highp float strong)\n"+
                       "{\n"+
                       "    time = sin(time)*0.005;\n"+
                       "    strong = strong-1.0;\n"+
                       "    strong *= 0.02;\n"+
                       "    if (strong<=0.0)\n"+
                       "        strong= 0.0;\n"+
                       "    highp float dx = distance(uv.x,0.5);\n"+
                       "    highp float dy = distance(uv.y,0.5);\n"+
                       "    highp float dxPercent = smoothstep(0.42+time-strong, 0.48+time-strong, dx);\n"+
                       "    highp float dyPercent = smoothstep(0.42+time-strong, 0.48+time-strong, dy);\n"+
                       "    color =  vec4(mix(color.rgb, vec3(0.0,0.0,0.0), dxPercent), color.a);\n"+
                       "    color =  vec4(mix(color.rgb, vec3(0.0,0.0,0.0), dyPercent), color.a);\n"+
                       "    return color;\n"+
                       "}\n"+
                       "//**************** Stripes and Line Effect **********//\n"+
                       "highp vec4 verticalStrips(highp vec4 color,highp vec2 uv,highp float time)  // Done\n"+
                       "{\n"+
                       "    // apply vertical scanlines\n"+
                       "    highp float v = abs(sin(uv.x * 270.0 + time * 3.0));\n"+
                       "    v += abs(sin(uv.x * 380.0 + time * 1.1));\n"+
                       "    v *= abs(sin(uv.x * 300.0 + time * 1.8));\n"+
                       "    v = mix(v, 0.5, 0.9) - 0.1;\n"+
                       "    // overlay\n"+
                       "    if(v > 0.5)\n"+
                       "        color = 1.0 - (1.0 - 2.0 * (v - 0.5)) * (1.0 - color);\n"+
                       "    else\n"+
                       "        color = (2.0 * v) * color;\n"+
                       "    return color;\n"+
                       "}\n"+
                       "highp vec4 cornerWaveNoise(highp vec4 color,highp vec2 uv,highp float time)  // Done\n"+
                       "{\n"+
                       "highp vec2 i = uv.xy;\n"+
                       "highp vec3 a = vec3(max((fract(dot(sin(i),i+.0)+time*0.36)-.98)*89.,.0));\n"+
                       "highp vec4 noiseColor ;\n"+
                       "noiseColor = vec4(-a,a);\n"+
                       "color =  NormalBlend(noiseColor,color);\n"+
                       "    return color;\n"+
                       "}\n"+
                       "highp float brightness (highp vec3 color)\n"+
                       "{\n"+
                       "    return (0.2126*color.r + 0.7152*color.g + 0.0722*color.b);\n"+
                       "}\n"+
                       "highp vec4 GrainEffect(highp vec4 clr, highp float strength) // Done\n"+
                       "{\n"+
                       "    highp vec2 iResolution = vec2(1.0,1.0);\n"+
                       "    highp vec2 uv = vTextureCoord.xy / iResolution.xy;\n"+
                       "    highp float x = (uv.x + 4.0 ) * (uv.y + 4.0 ) * (iGlobalTime * 10.0);\n"+
                       "    highp vec4 grain = vec4(mod((mod(x, 13.0) + 1.0) * (mod(x, 123.0) + 1.0), 0.01)-0.00005) * strength;\n"+
                       "    clr = clr + grain;\n"+
                       "    return clr;\n"+
                       "}\n"+
                       "highp vec4 verticalLine(highp vec4 color,highp vec2 uv,highp float time,highp float yaxis)  // Done\n"+
                       "{\n"+
                       "    time += 20.2356;\n"+
                       "    if (mod(uv.x + time*0.02 + rand(uv)*0.000851 ,1.0) > 0.5 && mod(uv.x + time*0.02 + rand(uv)*0.00085 ,1.0) < 0.519)\n"+
                       "    {\n"+
                       "        color.xyz *= vec3(0.6,0.6,0.6);\n"+
                       "    }\n"+
                       "    if (mod(uv.x - time*0.036 + rand(uv)*0.000851 ,1.0) > 0.5 && mod(uv.x - time*0.036 + rand(uv)*0.00085 ,1.0) < 0.51)\n"+
                       "        color.xyz *= vec3(0.76,0.78,0.79);\n"+
                       "    if (mod(uv.x + time*0.0009 + rand(uv)*0.000851 ,1.0) > 0.5 && mod(uv.x + time*0.0009 + rand(uv)*0.00085 ,1.0) < 0.505)\n"+
                       "        color.xyz *= vec3(0.86,0.84,0.86);\n"+
                       "    if (mod(uv.x + time*0.002 + rand(uv)*0.000851 ,1.0) > 0.5 && mod(uv.x + time*0.002 + rand(uv)*0.00085 ,1.0) < 0.506)\n"+
                       "        color.xyz *= vec3(0.78,0.8,0.74);\n"+
                       "    if (mod(uv.x - time*0.002 + rand(uv)*0.000851 ,1.0) > 0.5 && mod(uv.x - time*0.002 + rand(uv)*0.00085 ,1.0) < 0.506)\n"+
                       "        color.xyz *= vec3(0.6,0.6,0.6);\n"+
                       "    return color;\n"+
                       "}\n"+
                       "void main() {\n"+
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
                       " if(type ==11)\n"+
                       "    {\n"+
                       "        orgColor = verticalStrips(orgColor,vTextureCoord,iGlobalTime);\n"+
                       "        orgColor = vignetteSquareEffect(orgColor,uv,iGlobalTime,1.0);\n"+
                       "    }\n"+
                       "    else if(type == 12)\n"+
                       "    {\n"+
                       "        orgColor = cornerWaveNoise(orgColor,vTextureCoord,iGlobalTime);\n"+
                       "        orgColor = vignetteSquareEffect(orgColor,uv,iGlobalTime,1.0);\n"+
                       "\n"+
                       "    }else if(type == 13)\n"+
                       "    {\n"+
                       "    highp float time = iGlobalTime*100. * 1.2 + sin(iGlobalTime*100.*0.2)*10.;\n"+
                       "    highp vec2 uv2 = uv;\n"+
                       "    uv2.x += sin(uv.y*20.+time)*0.01 * (1. - uv.y)*1.2;\n"+
                       "    highp vec4 sample_tex = texture2D(sTexture,uv2);\n"+
                       "    highp float lum = brightness(orgColor.xyz);\n"+
                       "    highp vec2 rOffset = vec2(-0.005,0.005);\n"+
                       "    highp vec2 gOffset = vec2(0.,-0.005);\n"+
                       "    highp vec2 bOffset = vec2(0.005,0.005);\n"+
                       "    highp vec4 rValue = texture2D(sTexture, uv2 - rOffset*rand(uv/2.+time)*1.2*(lum+1.6)*1.2);\n"+
                       "    highp vec4 gValue = texture2D(sTexture, uv2 - gOffset*rand(uv/2.+time)*1.3*(lum+1.5)*1.2);\n"+
                       "    highp vec4 bValue = texture2D(sTexture, uv2 - bOffset*rand(uv/2.+time)*1.2*(lum+1.7)*1.2);\n"+
                       "    orgColor.x *= rValue.r;\n"+
                       "    orgColor.y *= gValue.g;\n"+
                       "    orgColor.z *= bValue.b;\n"+
                       "    // Random white line\n"+
                       "    if (uv.y > 0.75 && mod(uv.y+time * 0.1,0.1)*9.-uv.y*0.3 > 0.02 && rand(uv+time*0.1) >= 0.5)\n"+
                       "    {\n"+
                       "          orgColor.xyz = vec3(1.);\n"+
                       "    }\n"+
                       "    if((mod(time,20.) > 3.0 )&& (mod(time,20.) < 5.) &&  (mod(uv.y,0.5) > 0.02+rand(vec2(time))*0.5) &&  (mod(uv.y + time*0.005 + rand(uv)*0.00085 ,1.) < 0.03 +  rand(vec2(time))*2.0 ))\n"+
                       "    {\n"+
                       "         orgColor.xyz = vec3(0.8);\n"+
                       "    }\n"+
                       "     orgColor=orgColor;\n"+
                       "    }\n"+
                       "    else if(type == 14)\n"+
                       "    {\n"+
                       "        orgColor = GrainEffect(orgColor,36.0);\n"+
                       "        orgColor = verticalLine(orgColor,vTextureCoord,iGlobalTime,1.0);\n"+
                       "        orgColor = vignetteSquareEffect(orgColor,uv,iGlobalTime,1.0);\n"+
                       "    }else if(type == 15)\n"+
                       "    {\n"+
                       "        orgColor = verticalLine(orgColor,vTextureCoord,iGlobalTime,1.0);\n"+
                       "}\n"+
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
