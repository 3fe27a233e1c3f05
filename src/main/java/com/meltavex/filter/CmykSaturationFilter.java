/*
 * Changes saturation per hue band, mixing RGB-space and CMY-space adjustments in one fragment
 * shader. Each pixel is turned into inks (magentaOne = 1-r, cyanOne = 1-g, yellowOne = 1-b) minus
 * their minimum key, each ink is pulled toward or away from the inks' mean by its saturation, and
 * hue is computed in degrees. The 30-degree band the hue falls in decides whether r, g or b is
 * replaced by the RGB-saturated value, the value rebuilt from the saturated ink, or the average of
 * both. onInit fetches six uniform locations and onDrawArraysPre uploads all six values before
 * each draw.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

public final class CmykSaturationFilter extends BaseFilter{
	// Uniform
	private int redLocation;
	private int greenLocation;
	private int blueLocation;
	private int cyanLocation;
	private int magentaLocation;
	private int yellowLocation;
	
	/**
	 * At 1.0 a channel comes back unchanged on both paths: mix(L, c, 1.0) is c, and 1 -
	 * inkTwo*(1-key) - key with inkTwo = (inkOne-key)/(1-key) reduces to 1 - inkOne, the original
	 * channel.
	 */
	private float redSaturation=1.0f;
	private float greenSaturation=1.0f;
	private float blueSaturation=1.0f;
	private float cyanSaturation=1.0f;
	private float magentaSaturation=1.0f;
	/**
	 * No initializer; both constructors set it, and it is the only saturation a constructor
	 * accepts.
	 */
	private float yellowSaturation;
	
	public CmykSaturationFilter(){
		// With yellow also at 1.0 and the other five fields at 1.0, every pixel is reproduced as
		// it was.
		this(1.0f);
	}
	
	public CmykSaturationFilter(float saturation){
		// Worked hue case: r=1, g=0.5, b=0 gives hue 60*0.5/1 = 30, band 15 to 45, so r gets red
		// saturation and b is rebuilt from yellow. Inks are (0, 0.5, 1) with key 0 and mean 0.5;
		// yellowSaturation 0 gives yellowThree 0.5, so b rises from 0 to 0.5. Black (key 1) takes
		// the zero-ink branch, avoiding a divide by zero, and rebuilt channels are 1 - 0 - 1 = 0.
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
				+"uniform sampler2D inputImageTexture;\n"
				+"uniform lowp float redSaturation;\n"
				+"uniform lowp float greenSaturation;\n"
				+"uniform lowp float blueSaturation;\n"
				+"uniform lowp float cyanSaturation;\n"
				+"uniform lowp float magentaSaturation;\n"
				+"uniform lowp float yellowSaturation;\n"
				+"const mediump vec3 luminanceWeighting = vec3(0.3333, 0.3333, 0.3333);\n"
				+"void main()\n"
				+"{\n"
				+"   mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
				+"   lowp float luminance = dot(textureColor.rgb, luminanceWeighting);\n"				
				+"   mediump float maxValue = max(textureColor.r, max(textureColor.g, textureColor.b));\n"
				+"   mediump float minValue = min(textureColor.r, min(textureColor.g, textureColor.b));\n"
				
				+"//conver rgb to cmyk\n"
				+"mediump float magentaOne = 1.0 - textureColor.r;\n"
				+"mediump float cyanOne= 1.0 - textureColor.g;\n"
				+"mediump float yellowOne = 1.0 - textureColor.b;\n"
				+"mediump float key = min(cyanOne, min(magentaOne, yellowOne));\n"
				+"mediump float magentaTwo;\n"
				+"mediump float cyanTwo;\n"
				+"mediump float yellowTwo;\n"
				+"if (key == 1.0) {\n"
				+"   magentaTwo = 0.0;\n"
				+"   cyanTwo = 0.0;\n"
				+"  yellowTwo = 0.0;\n"
				+" } else {\n"
				+"   magentaTwo = (magentaOne - key) / (1.0 - key);\n"
				+"    cyanTwo = (cyanOne - key) / (1.0 - key);\n"
				+"   yellowTwo = (yellowOne - key) / (1.0 - key);\n"
				+" }\n"
										 
				+"//saturation\n"			 
				+"lowp float luminanceCMYK = dot(vec3(magentaTwo,cyanTwo, yellowTwo), luminanceWeighting);\n"
				+"mediump float magentaThree = mix(luminanceCMYK, magentaTwo, magentaSaturation);\n"
				+"mediump float cyanThree = mix(luminanceCMYK, cyanTwo, cyanSaturation);\n"
				+"mediump float yellowThree = mix(luminanceCMYK, yellowTwo, yellowSaturation);\n"
						
				+"   mediump float hue = 0.0;\n"
				+"   if(maxValue == minValue)\n"
				+"   {\n"
				+"       hue = 0.0;\n"
				+"   }\n"
				+"   else if(maxValue == textureColor.r&&textureColor.g>=textureColor.b)\n"
				+"   {\n"
				+"       hue = 60.0*(textureColor.g-textureColor.b)/(maxValue-minValue);\n"
				+"   }\n"
				+"   else if(maxValue == textureColor.r&&textureColor.g<textureColor.b)\n"
				+"   {\n"
				+"       hue = 60.0*(textureColor.g-textureColor.b)/(maxValue-minValue)+360.0;\n"
				+"   }\n"
				+"   else if(maxValue == textureColor.g)\n"
				+"   {\n"
				+"       hue = 60.0*(textureColor.b-textureColor.r)/(maxValue-minValue)+120.0;\n"
				+"   }\n"
				+"   else if(maxValue == textureColor.b)\n"
				+"   {\n"
				+"       hue = 60.0*(textureColor.r-textureColor.g)/(maxValue-minValue)+240.0;\n"
				+"   }\n"
				+"   lowp float r = textureColor.r;\n"
				+"   lowp float g = textureColor.g;\n"
				+"   lowp float b = textureColor.b;\n"
				
				+"   if((hue>=345.0&&hue<=360.0)||(hue>=0.0&&hue<=15.0))\n"
				+"   {\n"
				+"   \t\tr = mix(luminance, textureColor.r, redSaturation);\n"
				+"   }\n"
				+"   if((hue>15.0&&hue<=45.0))\n"
				+"   {\n"
				+"   \t\tr = mix(luminance, textureColor.r, redSaturation);\n"
				+"          b = 1.0 - yellowThree * (1.0 - key) - key;\n"
				+"   }\n"
				+"   if((hue>45.0&&hue<75.0))\n"
				+"   {\n"
				+"          b = 1.0 - yellowThree * (1.0 - key) - key;\n"
				+"   }\n"
				+"   if((hue>=75.0&&hue<105.0))\n"
				+"   {\n"
				+"   \t\tg=mix(luminance, textureColor.g, greenSaturation);\n"
				+"          b = 1.0 - yellowThree * (1.0 - key) - key;\n"
				+"   }\n"
				+"   if((hue>=105.0&&hue<135.0))\n"
				+"   {\n"
				+"   \t\tg=mix(luminance, textureColor.g, greenSaturation);\n"
				+"   }\n"				
				+"   if((hue>=135.0&&hue<165.0))\n"
				+"   {\n"
				+"   \t\tg=(mix(luminance, textureColor.g, greenSaturation)+(1.0 - cyanThree* (1.0 - key) - key))/2.0;\n"
				+"   }\n"
				+"   if((hue>=165.0&&hue<195.0))\n"
				+"   {\n"
				+"   \t\tg=1.0 - cyanThree* (1.0 - key) - key;\n"
				+"   }\n"
				+"   if((hue>=195.0&&hue<225.0))\n"
				+"   {\n"
				+"   \t\tb=mix(luminance, textureColor.b, blueSaturation);\n"
				+"   \t\tg=1.0 - cyanThree* (1.0 - key) - key;\n"
				+"   }\n"
				+"   if((hue>=225.0&&hue<255.0))\n"
				+"   {\n"
				+"   \t\tb=mix(luminance, textureColor.b, blueSaturation);\n"
				+"   }\n"
				+"   if((hue>=255.0&&hue<285.0))\n"
				+"   {\n"
				+"   \t\tb=mix(luminance, textureColor.b, blueSaturation);\n"
				+"\t\t\tr=1.0 - magentaThree * (1.0 - key) - key;\n"
				+"   }\n"
				+"   if((hue>=285.0&&hue<315.0))\n"
				+"   {\n"
				+"\t\t\tr=1.0 - magentaThree * (1.0 - key) - key;\n"
				+"   }\n"
				+"   if((hue>=315.0&&hue<345.0))\n"
				+"   {\n"
				+"\t\t\tr=((1.0 - magentaThree * (1.0 - key) - key)+mix(luminance, textureColor.r, redSaturation))/2.0;\n"
				+"   }\n"
				+"   gl_FragColor = vec4(r, g, b, textureColor.w);\n"
				+"}\n");
		// Only yellow is set from the argument; the other five keep their 1.0 initializers until
		// changed.
		yellowSaturation=saturation;
	}

	@Override
	public final void onInit() {
		super.onInit();
		// Reads the inherited programId field directly, so this must follow super.onInit, which
		// builds the program.
		redLocation = GLES20.glGetUniformLocation(programId, "redSaturation");
		greenLocation = GLES20.glGetUniformLocation(programId, "greenSaturation");
		blueLocation = GLES20.glGetUniformLocation(programId, "blueSaturation");
		cyanLocation=GLES20.glGetUniformLocation(programId, "cyanSaturation");
		magentaLocation=GLES20.glGetUniformLocation(programId, "magentaSaturation");
		yellowLocation=GLES20.glGetUniformLocation(programId, "yellowSaturation");
	}
	/**
	 * Stores the value and uploads it at once, so the upload needs the program's location from
	 * onInit to be valid.
	 */
	public final void setMagentaSaturation(float saturation){
		magentaSaturation = saturation;
		setFloat(magentaLocation, magentaSaturation);
	}
	@Override
	public final void onDrawArraysPre() {
		super.onDrawArraysPre();

		// Red, green, blue, cyan and yellow have no setters here, so the same stored values are
		// re-sent on every draw.
		setFloat(redLocation, redSaturation);
		setFloat(greenLocation, greenSaturation);
		setFloat(blueLocation, blueSaturation);
		setFloat(cyanLocation, cyanSaturation);
		// Reuses the setter with the stored value, which just re-uploads magenta alongside the
		// other five.
		setMagentaSaturation(magentaSaturation);
		setFloat(yellowLocation, yellowSaturation);
	}
}
