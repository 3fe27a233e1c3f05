/*
 * Adjusts brightness by hue in one GPU fragment pass. Each pixel's hue in degrees picks one of six
 * 30-degree bands centred on red, yellow, green, cyan, blue and magenta, or a 30-degree blend zone
 * between two neighbours. That band's strength pulls the pixel's channels toward its brightest or
 * darkest channel, and a whole-image strength then lifts every channel toward white. Seven float
 * fields hold the strengths; onInit resolves their uniform locations and onDrawArraysPre uploads
 * all seven before each draw.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

/**
 * A band strength s maps each channel c to c + (max - c) * s when s > 0, and to c + (c - min) * s
 * when s < 0, where max and min are the pixel's largest and smallest channel. So s = 1 flattens
 * the pixel to gray at max and s = -1 flattens it to min. Larger magnitudes overshoot until the
 * final clamp to 0..1, and alpha is always written as 1.
 */
public final class HueBrightnessFilter extends BaseFilter {
    /**
     * Per-band strengths as fractions. A pixel inside a pure band uses one of them, and a pixel in
     * a blend zone uses a linear mix of the two neighbours on either side.
     */
    private float redBrightness = 0.0f;
    private float greenBrightness = 0.0f;
    private float blueBrightness = 0.0f;
    private float cyanBrightness = 0.0f;
    private float magentaBrightness = 0.0f;
    private float yellowBrightness = 0f;
    /**
     * Whole-image lift applied after the band step: c becomes c + (1 - c) * allBrightness, so 0.5
     * turns 0.2 into 0.6. The shader skips this step when the value is exactly 0.
     */
    private float allBrightness = 0f;
    
    /**
     * Uniform locations set by onInit. GL locations belong to one linked program, so these are
     * valid only for the program getProgram() returned when onInit ran.
     */
    private int allBrightnessLoc;
    private int redBrightnessLoc;
    private int greenBrightnessLoc;
    private int blueBrightnessLoc;
    private int cyanBrightnessLoc;
    private int magentaBrightnessLoc;
    private int yellowBrightnessLoc;
    
    /**
     * With all seven strengths at 0, no band or lift step changes a pixel. The output equals the
     * input colour with alpha forced to 1, since clamping leaves in-range values alone.
     */
    public HueBrightnessFilter() {
        this(0.0f);
    }

    /**
     * The fragment shader first derives hue in degrees from the max and min of r, g and b. Hue is
     * 0 when they are equal; when red is largest it is 0..60 or 300..360, split on g >= b; it is
     * 60..180 when green is largest and 180..300 when blue is largest. For (0.8, 0.4, 0.2) that is
     * 60 * (0.4 - 0.2) / 0.6 = 20 degrees, inside the red-to-yellow blend zone. Gray pixels get
     * hue 0 and land in the red band, but stay unchanged there because max - c and c - min are
     * both 0.
     */
    public HueBrightnessFilter(float brightness) {
        // In a blend zone, Bili is the weight of the lower-hue neighbour, falling from 1 at the
        // zone start to 0 at its end. BiliRes = lower * Bili + upper * (1 - Bili) is then applied
        // with the pure-band formula. Continuing the 20-degree pixel with only yellow at 0.3: Bili
        // = 1 - 5/30 = 0.833, BiliRes = 0.05, giving (0.8, 0.42, 0.23). The result goes through
        // textureColorTmp, which starts as a copy of the input, so a BiliRes of exactly 0 writes
        // the pixel back unchanged. The red band spans both ends of the circle, 345..360 and
        // 0..15.
        super("attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n" 
                + " \n"
                + "varying vec2 textureCoordinate;\n"
                + " \n"
                + "void main()\n" + "{\n" 
                + "    gl_Position = position;\n" 
                + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                + "}",
                "varying highp vec2 textureCoordinate;\n"
+ " uniform sampler2D inputImageTexture;\n"
+ "\n"
+ " uniform highp float allImgBrightness;\n"
+ " uniform highp float redBrightness;\n"
+ " uniform highp float greenBrightness;\n"
+ " uniform highp float blueBrightness;\n"
+ " \n"
+ " uniform highp float cyanBrightness;\n"
+ " uniform highp float magentaBrightness;\n"
+ " uniform highp float yellowBrightness;\n"
+ " \n"
+ " \n"
+ " void main()\n"
+ " {\n"
+ "     lowp vec4 textureColorsrc = texture2D(inputImageTexture, textureCoordinate);\n"
+ "     \n"
+ "     highp float r = textureColorsrc.r;\n"
+ "     highp float g = textureColorsrc.g;\n"
+ "     highp float b = textureColorsrc.b;\n"
+ "     \n"
+ "     highp float maxValue = max(r, max(g, b));\n"
+ "     highp float minValue = min(r, min(g, b));\n"
+ "     \n"
+ "     highp vec3 color;"
+ "     highp float hue = 0.0;\n"
+ "     if (maxValue == minValue)\n"
+ "     {\n"
+ "         hue = 0.0;\n"
+ "     }\n"
+ "     else if (maxValue == r && g >= b)\n"
+ "     {\n"
+ "         hue = 60.0 * (g - b) / (maxValue - minValue);\n"
+ "     }\n"
+ "     else if (maxValue == r && g < b)\n"
+ "     {\n"
+ "         hue = 60.0 * (g - b) / (maxValue - minValue) + 360.0;\n"
+ "     }\n"
+ "     else if (maxValue == g)\n"
+ "     {\n"
+ "         hue = 60.0 * (b - r) / (maxValue - minValue) + 120.0;\n"
+ "     }\n"
+ "     else if (maxValue == b)\n"
+ "     {\n"
+ "         hue = 60.0 * (r - g) / (maxValue - minValue) + 240.0;\n"
+ "     }\n"
+ "     highp vec4 textureColor;\n"
+ "     textureColor=textureColorsrc;\n"

+ "     highp vec3 textureColorTmp;\n"
+ "     textureColorTmp=textureColor.rgb;\n"

+ "     highp vec3 textureColorTmp2;\n"
+ "     textureColorTmp2=textureColor.rgb;\n"
//临时储存

+ "     \n"
+ "     highp float Bili;\n"
+ "     highp float BiliRes;\n"
+ "     if ((hue > 345.0 && hue <= 360.0) || (hue >= 0.0 && hue <= 15.0))\n"
+ "     {\n"
+ "         if(redBrightness>0.0)\n"
+ "         {\n"
+ "            textureColor.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*redBrightness;\n"
+ "         }\n"
+ "         else if(redBrightness<0.0)\n"
+ "         {\n"
+ "            textureColor.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*redBrightness;\n"
+ "         }\n"
+ "\n"
+ "     }\n"
+ "     else if (hue > 15.0 && hue <= 45.0)\n"
+ "     {\n"
+ "         Bili=1.0-(hue-15.0)/30.0;\n"
//前一色相的权重
+ "         \n"
+ "         BiliRes=redBrightness*Bili+yellowBrightness*(1.0-Bili);\n"
+ "         if(Bili>(1.0-Bili))\n"
+ "         {\n"
+ "             if(BiliRes>0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*(BiliRes);\n"
+ "             }\n"
+ "             else if(BiliRes<0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*(BiliRes);\n"
+ "             }\n"
+ "         }\n"
+ "         else\n"
+ "         {\n"
+ "             if(BiliRes>0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*(BiliRes);\n"
+ "             }\n"
+ "             else if(BiliRes<0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*(BiliRes);\n"
+ "             }\n"
+ "         }\n"
+ "         \n"
+ "        \n"
+ "         textureColor.rgb=textureColorTmp.rgb;\n"
+ "     }\n"
+ "     else if (hue > 45.0 && hue <= 75.0)\n"
+ "     {\n"
+ "         if(yellowBrightness>0.0)\n"
+ "         {\n"
+ "             textureColor.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*yellowBrightness;\n"
+ "         }\n"
+ "         else if(yellowBrightness<0.0)\n"
+ "         {\n"
+ "             textureColor.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*yellowBrightness;\n"
+ "         }\n"
+ "     }\n"
+ "     else if (hue > 75.0 && hue <= 105.0)\n"
+ "     {\n"
+ "         Bili=1.0-(hue-75.0)/30.0;\n"
+ "         BiliRes=yellowBrightness*Bili+greenBrightness*(1.0-Bili);\n" 
+ "         if(Bili>(1.0-Bili))\n" 
+ "         {\n" 
+ "             if(BiliRes>0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*(BiliRes);\n"
+ "             }\n"
+ "             else if(BiliRes<0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*(BiliRes);\n"
+ "             }\n"
+ "         }\n"
+ "         else\n"
+ "         {\n"
+ "             if(BiliRes>0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*(BiliRes);\n"
+ "             }\n"
+ "             else if(BiliRes<0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*(BiliRes);\n"
+ "             }\n"
+ "         }\n"
+ "         \n"
+ "         textureColor.rgb=textureColorTmp.rgb;\n"
+ "     }\n"
+ "     else if (hue > 105.0 && hue <= 135.0)\n"
+ "     {\n"
+ "         if(greenBrightness>0.0)\n"
+ "         {\n"
+ "             textureColor.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*greenBrightness;\n"
+ "         }\n"
+ "         else if(greenBrightness<0.0)\n"
+ "         {\n"
+ "             textureColor.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*greenBrightness;\n"
+ "         }\n"
+ "     }\n"
+ "     else if (hue > 135.0 && hue <= 165.0)\n"
+ "     {\n"
+ "         \n"
+ "         Bili=1.0-(hue-135.0)/30.0;\n"
+ "         BiliRes=greenBrightness*Bili+cyanBrightness*(1.0-Bili);\n"
+ "         if(Bili>(1.0-Bili))\n"
+ "         {\n"
+ "             if(BiliRes>0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*BiliRes;\n"
+ "             }\n"
+ "             else if(BiliRes<0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*BiliRes;\n"
+ "             }\n"
+ "         }\n"
+ "        else\n"
+ "        {\n"
+ "            if(BiliRes>0.0)\n"
+ "            {\n"
+ "                textureColorTmp.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*BiliRes;\n"
+ "            }\n"
+ "            else if(BiliRes<0.0)\n"
+ "            {\n"
+ "                textureColorTmp.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*BiliRes;\n"
+ "            }\n"
+ "        }\n"
+ "         \n"
+ "\n         textureColor.rgb=textureColorTmp.rgb;\n"
+ "     }\n"
+ "     else if((hue > 165.0 && hue <= 195.0))\n"
+ "     {\n"
+ "         if(cyanBrightness>0.0)\n"
+ "         {\n"
+ "             textureColor.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*cyanBrightness;\n"
+ "         }\n"
+ "         else if(cyanBrightness<0.0)\n"
+ "         {\n"
+ "             textureColor.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*cyanBrightness;\n"
+ "         }\n"
+ "     }\n"
+ "     else if (hue > 195.0 && hue <= 225.0)\n"
+ "     {\n"
+ "         Bili=1.0-(hue-195.0)/30.0;\n"
+ "         BiliRes=cyanBrightness*Bili+blueBrightness*(1.0-Bili);\n"
+ "         if(Bili>(1.0-Bili))\n"
+ "         {\n"
+ "             if (BiliRes>0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb = textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*(BiliRes);\n"
+ "             }\n"
+ "             else if(BiliRes<0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*(BiliRes);\n"
+ "             }\n"
+ "         }\n"
+ "         else\n"
+ "         {\n"
+ "             if(BiliRes>0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*(BiliRes);\n"
+ "             }\n"
+ "             else if(BiliRes<0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*(BiliRes);\n"
+ "             }\n"
+ "         }\n"
+ "\n"
+ "         textureColor.rgb=textureColorTmp.rgb;\n"
+ "     }\n"
+ "     else if (hue > 225.0 && hue <= 255.0)\n"
+ "     {\n"
+ "         if(blueBrightness>0.0)\n"
+ "         {\n"
+ "             textureColor.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*blueBrightness;\n"
+ "         }\n"
+ "         else if(blueBrightness<0.0)\n"
+ "         {\n"
+ "             textureColor.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*blueBrightness;\n"
+ "         }\n"
+ "     }\n"
+ "     else if (hue > 255.0 && hue <= 285.0)\n"
+ "     {\n"
+ "         Bili=1.0-(hue-255.0)/30.0;\n"
+ "         BiliRes=blueBrightness*Bili+magentaBrightness*(1.0-Bili);\n"
+ "         if(Bili>(1.0-Bili))\n"
+ "         {\n"
+ "             if(BiliRes>0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*(BiliRes);\n"
+ "             }\n"
+ "             else if(BiliRes<0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*(BiliRes);\n"
+ "             }\n"
+ "         }\n"
+ "         else\n"
+ "         {\n"
+ "             if(BiliRes>0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*(BiliRes);\n"
+ "             }\n"
+ "             else if(BiliRes<0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*(BiliRes);\n"
+ "             }\n"
+ "         }\n"
+ "         \n"
+ "         textureColor.rgb=textureColorTmp.rgb;\n"
+ "     }\n"
+ "     else if (hue > 285.0 && hue <= 315.0)\n"
+ "     {\n"
+ "         if(magentaBrightness>0.0)\n"
+ "         {\n"
+ "             textureColor.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*magentaBrightness;\n"
+ "         }\n"
+ "         else if(magentaBrightness<0.0)\n"
+ "         {\n"
+ "             textureColor.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*magentaBrightness;\n"
+ "         }\n"
+ "     }\n"
+ "     else if (hue > 315.0 && hue <= 345.0)\n"
+ "     {\n"
+ "         Bili=1.0-(hue-315.0)/30.0;\n"
+ "         BiliRes=magentaBrightness*Bili+redBrightness*(1.0-Bili);\n"
+ "         if(Bili>(1.0-Bili))\n"
+ "         {\n"
+ "             if(BiliRes>0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*(BiliRes);\n"
+ "             }\n"
+ "             else if(BiliRes<0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*(BiliRes);\n"
+ "             }\n"
+ "         }\n"
+ "         else\n"
+ "         {\n"
+ "             if(BiliRes>0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(vec3(maxValue)-textureColor.rgb)*(BiliRes);\n"
+ "             }\n"
+ "             else if(BiliRes<0.0)\n"
+ "             {\n"
+ "                 textureColorTmp.rgb=textureColor.rgb+(textureColor.rgb-vec3(minValue))*(BiliRes);\n"
+ "             }\n"
+ "         }\n"

+ "         \n"
+ "         textureColor.rgb=textureColorTmp.rgb;\n"
+ "     }\n"

//全体画像
+ "     if (allImgBrightness!=0.0)\n"
+ "     {\n"
+ "         textureColor.rgb = vec3(textureColor.rgb+(vec3(1.0)-textureColor.rgb)*allImgBrightness);\n"
+ "     }\n"
+ "     \n"
+ "     gl_FragColor = vec4(clamp( textureColor.rgb,vec3(0.0),vec3(1.0)),1.0);\n"
+ " }\n");
        // The argument is read as a percentage and sets yellow only. For example, 30 gives 0.3,
        // which moves the yellow pixel (0.9, 0.8, 0.1), hue 52.5, to (0.9, 0.83, 0.34).
        this.yellowBrightness = brightness / 100.0f;
        // Keeps the whole-image lift off, so the shader's final white-lift branch is skipped.
        this.allBrightness = 0;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Each name must match a uniform in the fragment shader, and allBrightness is bound to
        // allImgBrightness. A name GL cannot find yields -1, and uploads to location -1 are
        // silently ignored, so a typo shows only as a strength with no effect.
        allBrightnessLoc = GLES20.glGetUniformLocation(getProgram(),
                "allImgBrightness");
        redBrightnessLoc = GLES20.glGetUniformLocation(getProgram(),
        		"redBrightness");
        greenBrightnessLoc = GLES20.glGetUniformLocation(getProgram(),
        		"greenBrightness");
        blueBrightnessLoc = GLES20.glGetUniformLocation(getProgram(),
        		"blueBrightness");
        cyanBrightnessLoc = GLES20.glGetUniformLocation(getProgram(),
        		"cyanBrightness");
        magentaBrightnessLoc = GLES20.glGetUniformLocation(getProgram(),
        		"magentaBrightness");
        yellowBrightnessLoc = GLES20.glGetUniformLocation(getProgram(),
        		"yellowBrightness");
    }

    /**
     * Re-uploads all seven strengths before every draw, so a changed field takes effect on the
     * next frame without calling onInit again. The uploads are independent, so their order does
     * not matter.
     */
    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(allBrightnessLoc, allBrightness);
        
        setFloat(redBrightnessLoc, redBrightness);

        setFloat(greenBrightnessLoc, greenBrightness);

        setFloat(blueBrightnessLoc, blueBrightness);

        setFloat(cyanBrightnessLoc, cyanBrightness);
        
        setFloat(magentaBrightnessLoc, magentaBrightness);

        setFloat(yellowBrightnessLoc, yellowBrightness);
    }
}
