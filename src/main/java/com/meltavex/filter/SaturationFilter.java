package com.meltavex.filter;

import android.opengl.GLES20;

/**
 * Computes HSL lightness L and saturation S per pixel, then moves each channel away from L by
 * sVal.
 */
public final class SaturationFilter extends BaseFilter{

	private int saturationLocation;
	private float saturation;
	public SaturationFilter()
	{

		this(1F);
	}
	
	/**
	 * Positive values are remapped. For saturation 0.5 and S 0.2, the sum 0.7 is below 1, so sVal
	 * = 0.5 and then 1/0.5 - 1 = 1, which doubles each channel's distance from L. Non-positive
	 * values are used directly: -1 gives c + (c - L) * -1 = L, which is gray. The +0.001 keeps
	 * white (adVal 2) from dividing by zero. Gray pixels (delta 0) skip the remap and stay as they
	 * are.
	 */
	public SaturationFilter(float saturation){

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
				
				" varying highp vec2 textureCoordinate;\n"
				+" \n"
				+" uniform sampler2D inputImageTexture;\n"
				+" uniform highp float saturation;\n"
				+" \n"
				+" void main()\n"
				+" {\n"
				+"     mediump float S;\n"
				+"     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
				+"     lowp float maxVal=max(textureColor.r,max(textureColor.g,textureColor.b));\n"
				+"     lowp float minVal=min(textureColor.r,min(textureColor.g,textureColor.b));\n"
				+"     mediump float delta=maxVal-minVal;\n"
				+"     mediump float adVal=maxVal+minVal;\n"
				+"     mediump float L=adVal/2.0;\n"
				+"     if (L<0.5)\n"
				+"     {\n"
				+"         S=delta/adVal;\n"
				+"     }\n"
				+"     else\n"
				+"     {\n"
				+"         S=delta/(2.0-adVal+0.001);\n"
				+"     }\n"
				+"     mediump float sVal=saturation;\n"
				+"     if (saturation>0.0&&delta>0.0)\n"
				+"     {\n"
				+"         sVal=saturation+S>=1.0?S:1.0-sVal;\n"
				+"         sVal=1.0/sVal-1.0;\n"
				+"     }\n"
				+"     lowp vec3 texRes=clamp(textureColor.rgb+(textureColor.rgb-L)*sVal,0.0,1.0);\n"
				+"     gl_FragColor=vec4(texRes,textureColor.a);\n"
				+" }\n");

		this.saturation = saturation;
	}

	@Override
	public final void onInit() {
		super.onInit();
		saturationLocation = GLES20.glGetUniformLocation(getProgramId(), "saturation");
	}

	/**
	 * Stores the value and uploads it. onDrawArraysPre sends the stored value again on every draw.
	 */
	public final void setSaturation(float saturation) {
		this.saturation = saturation;
		setFloat(saturationLocation, this.saturation);
	}
	@Override
	public final void onDrawArraysPre() {
		super.onDrawArraysPre();
		setSaturation(saturation);
	}


}
