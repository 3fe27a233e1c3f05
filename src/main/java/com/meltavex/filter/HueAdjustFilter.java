/*
 * Shifts pixel hue per color range in a GLSL fragment shader. The shader converts each texel to
 * HSV, picks an offset in degrees from the hue's sector of the color wheel, adds a global offset,
 * wraps the result and converts back to RGB, keeping saturation and value and writing alpha 1.
 * onInit looks up the seven uniform locations once the program exists, and onDraw uploads the
 * seven current values on each draw, so onInit must run before onDraw.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

public final class HueAdjustFilter extends BaseFilter {
	private int allImgHLocation;
	private int redHLocation;
	private int greenHLocation;
	private int blueHLocation;
	private int cyanHLocation;
	private int magentaHLocation;
	private int yellowHLocation;

	private float blueH;
	private float cyanH;
	private float magentaH;
	private float yellowH;
	private float allImgH=0.0f;
	
	private float redH=0.0f;
	private float greenH=0.0f;

	/**
	 * With every offset 0 the hue is unchanged, though alpha is still forced to 1.
	 */
	public HueAdjustFilter() {
		this(0.0f);
	}

	/**
	 * Sets blue's offset in degrees; every other offset starts at 0.
	 */
	public HueAdjustFilter(float blueH) {
		// The wheel is split into 30° bands: pure bands (red 345–15, yellow 45–75, green 105–135,
		// cyan 165–195, blue 225–255, magenta 285–315) take one offset, and the bands between
		// blend linearly; at hue 30, Bili = 1 − 15/30 = 0.5, so the offset is half redH plus half
		// yellowH. Only hue ≥ 360 is wrapped with mod; a negative result such as hue 10 with
		// offset −20 reaches hsv_to_rgb as −10/360, where fract brings it to 350°. The tiny e
		// keeps rgb_to_hsv's divisions finite for gray or black pixels.
		super(
				"attribute vec4 position;\n" +
		            "attribute vec4 inputTextureCoordinate;\n" +
		            " \n" +
		            "varying vec2 textureCoordinate;\n" +
		            " \n" +
		            "void main()\n" +
		            "{\n" +
		            "    gl_Position = position;\n" +
		            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
		            "}",
		            	  "precision highp float;\n" +
				" varying highp vec2 textureCoordinate;\n" +
			    " uniform sampler2D inputImageTexture;\n" +
			    " \n" +
			    " uniform  float allImgH;\n" +
			    " uniform  float redH;\n" +
			    " uniform  float greenH;\n" +
			    " uniform  float blueH;\n" +
			    " \n" +
			    " uniform  float cyanH;\n" +
			    " uniform  float magentaH;\n" +
			    " uniform  float yellowH;\n" +
			    " \n" +
			    " vec3 rgb_to_hsv(vec3 c) {\n" +
			    "     vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
			    "     vec4 p = c.g < c.b ? vec4(c.bg, K.wz) : vec4(c.gb, K.xy);\n" +
			    "     vec4 q = c.r < p.x ? vec4(p.xyw, c.r) : vec4(c.r, p.yzx);\n" +
			    "     \n" +
			    "     float d = q.x - min(q.w, q.y);\n" +
			    "     float e = 1.0e-10;\n" +
			    "     return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);\n" +
			    " }\n" +
			    " \n" +
			    " vec3 hsv_to_rgb(vec3 c) {\n" +
			    "     vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n" +
			    "     vec3 p = abs(fract(c.xxx + K.xyz) * 6.0 - K.www);\n" +
			    "     return c.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), c.y);\n" +
			    " }\n" +
			    " \n" +
			    " void main()\n" +
			    " {\n" +
			    "     highp vec4 textureColorsrc = texture2D(inputImageTexture, textureCoordinate);\n" +  
			    "\n" +
			    "      vec3 hsv = rgb_to_hsv(textureColorsrc.rgb);\n" +
			    "     vec3 rgbtmp;\n" +
			    "     \n" +
			    "     //convert to hue\n" +
			    "     highp float hue;\n" +
			    "     hue = hsv.r*360.0;\n" +
			    "     \n" +
			    "     highp float addH;\n" +
			    "     addH=0.0;\n" +
			    "\n" +
			    "     highp float Bili;\n" +
			    "     highp float BiliRes;\n" +
			    "     if ((hue > 345.0 && hue <= 360.0) || (hue >= 0.0 && hue <= 15.0))\n" +
			    "     {\n" +
			    "         addH=redH;\n" +
			    "     }\n" +
			    "     else if (hue > 15.0 && hue <= 45.0)\n" +
			    "     {\n" +
			    "         Bili=1.0-(hue-15.0)/30.0;\n" +
			    "         addH=redH*Bili+yellowH*(1.0-Bili);\n" +
			    "     }\n" +
			    "     else if (hue > 45.0 && hue <= 75.0)\n" +
			    "     {\n" +
			    "         addH=yellowH;\n" +
			    "     }\n" +
			    "     else if (hue > 75.0 && hue <= 105.0)\n" +
			    "     {\n" +
			    "         Bili=1.0-(hue-75.0)/30.0;\n" +
			    "         addH=yellowH*Bili+greenH*(1.0-Bili);\n" +
			    "     }\n" +
			    "     else if (hue > 105.0 && hue <= 135.0)\n" +
			    "     {\n" +
			    "         addH=greenH;\n" +
			    "     }\n" +
			    "     else if (hue > 135.0 && hue <= 165.0)\n" +
			    "     {\n" +
			    "         \n" +
			    "         Bili=1.0-(hue-135.0)/30.0;\n" +
			    "         addH=greenH*Bili+cyanH*(1.0-Bili);\n" +
			    "     }\n" +
			    "     else if((hue > 165.0 && hue <= 195.0))\n" +
			    "     {\n" +
			    "         addH=cyanH;\n" +
			    "     }\n" +
			    "     else if (hue > 195.0 && hue <= 225.0)\n" +
			    "     {\n" +
			    "         Bili=1.0-(hue-195.0)/30.0;\n" +
			    "         addH=cyanH*Bili+blueH*(1.0-Bili);\n" +
			    "     }\n" +
			    "     else if (hue > 225.0 && hue <= 255.0)\n" +
			    "     {\n" +
			    "         addH=blueH;\n" +
			    "     }\n" +
			    "     else if (hue > 255.0 && hue <= 285.0)\n" +
			    "     {\n" +
			    "         Bili=1.0-(hue-255.0)/30.0;\n" +
			    "         addH=blueH*Bili+magentaH*(1.0-Bili);\n" +
			    "     }\n" +
			    "     else if (hue > 285.0 && hue <= 315.0)\n" +
			    "     {\n" +
			    "         addH=magentaH;\n" +
			    "     }\n" +
			    "     else if (hue > 315.0 && hue <= 345.0)\n" +
			    "     {\n" +
			    "         Bili=1.0-(hue-315.0)/30.0;\n" +
			    "         addH=magentaH*Bili+redH*(1.0-Bili);\n" +
			    "     }\n" +
			    "     if (allImgH!=0.0)\n" +
			    "     {\n" +
			    "         addH=addH+allImgH;\n" +
			    "     }\n" +
			    "     \n" +
			    "     hue=hue+addH;\n" +
			    "     if(hue>=360.0)\n" +
			    "     {\n" +
			    "         hue=mod(hue,360.0);\n" +
			    "     }\n" +
			    "      vec3 hsvtmp;\n" +
			    "     hsvtmp.r=hue/360.0;\n" +
			    "     hsvtmp.g=hsv.g;\n" +
			    "     hsvtmp.b=hsv.b;\n" +
			    "\n" +
			    "     rgbtmp=hsv_to_rgb(hsvtmp);\n" +
			    "\n" +
			    "     gl_FragColor = vec4(clamp(rgbtmp,0.0,1.0),1.0);\n" +
			    " }\n"
		);
		// Red, green and the global offset get 0 from their initializers.
		this.blueH = blueH;
		this.cyanH = 0;
		this.magentaH = 0;
		this.yellowH = 0;

	}

	@Override
	public final void onInit() {
		super.onInit();
		// Needs the program built by super.onInit; each name matches a uniform declared in the
		// fragment shader.
		allImgHLocation=GLES20.glGetUniformLocation(getProgram(), "allImgH");
		redHLocation=GLES20.glGetUniformLocation(getProgram(), "redH");
		greenHLocation=GLES20.glGetUniformLocation(getProgram(), "greenH");
		blueHLocation=GLES20.glGetUniformLocation(getProgram(), "blueH");
		cyanHLocation=GLES20.glGetUniformLocation(getProgram(), "cyanH");
		magentaHLocation=GLES20.glGetUniformLocation(getProgram(), "magentaH");
		yellowHLocation=GLES20.glGetUniformLocation(getProgram(), "yellowH");
	}

	@Override
	public final void onDraw() {
		super.onDraw();
		// All seven uniforms are set on each draw from the current field values.
		setFloat(allImgHLocation, allImgH);
		setFloat(redHLocation, redH);
		setFloat(greenHLocation, greenH);
		setFloat(blueHLocation, blueH);
		setFloat(cyanHLocation, cyanH);
		setFloat(magentaHLocation, magentaH);
		setFloat(yellowHLocation, yellowH);
	}

}
