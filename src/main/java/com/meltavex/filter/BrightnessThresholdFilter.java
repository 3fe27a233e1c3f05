/*
 * Turns each pixel pure black or white by its blue channel alone, with alpha always 1. A pixel is
 * white only when blue is above both the avgbBrightness uniform and the fixed 0.470588 in the
 * shader, so the effective cut is the larger of the two. The constructor stores the threshold,
 * onInit looks the uniform up once the base program exists, and onDrawArraysPre re-sends the
 * stored value before every draw.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

public final class BrightnessThresholdFilter extends BaseFilter{

	private int averageBrightnessLocation;

	private float averageBrightness;
	
	public BrightnessThresholdFilter(){
		// The default 0.5 is above 0.470588, so a pixel turns white only when blue is above 0.5.
		this(0.5f);
	}
	
	public BrightnessThresholdFilter(float thresholdBrightness){
		super("attribute vec4 position;\n"
				+"attribute vec4 inputTextureCoordinate;\n"
				+" \n"
				+"varying vec2 textureCoordinate;\n"
				+" \n"
				+"void main()\n"
				+"{\n"
				+"    gl_Position = position;\n"
				+"    textureCoordinate = inputTextureCoordinate.xy;\n"
				+"}",
				
				"varying highp vec2 textureCoordinate;\n"
				+" \n"
				+" uniform sampler2D inputImageTexture;\n"
				+" uniform mediump float avgbBrightness;\n"
				+" \n"
				+" void main()\n"
				+" {\n"
				+"     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
				+"     lowp vec4 rgba;\n"
				+"     \n"
				+"     if(textureColor.b>avgbBrightness&&textureColor.b>0.470588)\n"
				+"     {\n"
				+"       rgba = vec4(1.0,1.0,1.0,1.0);\n"
				+"     }\n"
				+"     else\n"
				+"     {\n"
				+"       rgba = vec4(0.0,0.0,0.0,1.0);\n"
				+"     }\n"
				+"     gl_FragColor = rgba;\n"
				+" }");

		// A value below 0.470588 has no effect of its own: with 0.3, a blue of 0.45 still comes
		// out black because of the fixed comparison.
		averageBrightness = thresholdBrightness;
	}
	
	@Override
	public final void onInit() {
		super.onInit();
		// Needs super.onInit first so getProgramId returns the built program; a name not found in
		// the shader yields location -1.
		averageBrightnessLocation = GLES20.glGetUniformLocation(getProgramId(), "avgbBrightness");
	}

	@Override
	public final void onDrawArraysPre() {
		super.onDrawArraysPre();


		setFloat(averageBrightnessLocation, averageBrightness);
	}

}
