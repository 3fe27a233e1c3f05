/*
 * Bends the image by sampling each pixel from a coordinate shifted by sin(2*pi*u)/14, where u is a
 * piecewise remap of smoothstep(0.1, 0.9, coordinate), per axis. The vertex shader only passes
 * position and coordinate through. The largest shift is 1/14 of the texture in each axis.
 */
package com.meltavex.filter;

//边缘扭曲滤镜
public final class EdgeWarpFilter extends BaseFilter{

	public EdgeWarpFilter(){
		// The centre and the borders stay put: at 0.5, u is 0.5 and sin(pi) is 0; at or below 0.1,
		// u is 0; at or above 0.9, u is (1-0.875)*2+0.75 = 1 and sin(2*pi) is 0. tmp3 is computed
		// but not used.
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
				//Fragment shader
				"varying highp vec2 textureCoordinate;\n"
				+" uniform sampler2D inputImageTexture;\n"
				+" highp float pi=3.141592653;\n"
				+" void main()\n"
				+" {\n"
				+"     highp vec2 textureCoordinatetmp = smoothstep(0.1,0.9,textureCoordinate);\n"
				+"     lowp vec2 tmp1=step(vec2(0.125),textureCoordinatetmp);\n"
				+"     lowp vec2 tmp2=step(vec2(0.875),textureCoordinatetmp);\n"
				+"     lowp vec2 tmp3=step(vec2(1.0),textureCoordinatetmp);\n"
				+"     highp vec2 coordinate = sin(((1.0-tmp1)*textureCoordinatetmp*2.0+(tmp1*(1.0-tmp2))*((textureCoordinatetmp-0.5)/1.5+0.5)+tmp2*((textureCoordinatetmp-0.875)*2.0+0.75))*pi*2.0)/14.0+textureCoordinate;\n"
				+"     mediump vec4 textureColor = texture2D(inputImageTexture,coordinate);\n"
				+"     gl_FragColor = textureColor;\n"
				+" }");
	}
}
