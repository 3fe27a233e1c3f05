/*
 * Multiplies each texel's color by the alpha of the second texture at the same coordinate, so the
 * second image acts as a mask, and outputs fixed alpha 0.7.
 */
package com.meltavex.filter;

public class MaskBlendFilter extends SecondTextureFilter {
	
	public MaskBlendFilter() {
		super(
				 "precision lowp float;" + 
				 "varying highp vec2 textureCoordinate;" + 
				 "uniform sampler2D inputImageTexture;" + 
				 "uniform sampler2D inputImageTexture2;" + 
				 "void main()" + 
			     "{" + 
				 "   vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" + 
				 "   vec3 mask = vec3(texture2D(inputImageTexture2, textureCoordinate).a);" + 
				 "   texel = texel * mask;" 
			     + "   gl_FragColor = vec4(texel, 0.7);"//设置透明度0.7
				 + "}" );
	}
	
}
