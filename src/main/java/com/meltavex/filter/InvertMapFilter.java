/*
 * Remaps each colour channel through a 2D table in texture 3. The column comes from one minus a
 * per-row value read from texture 2, and the row comes from the channel itself; the input alpha is
 * kept.
 */
package com.meltavex.filter;

public class InvertMapFilter extends ThreeInputFilter {

	/**
	 * Texture 2 is sampled at x 0.5, so its value depends only on the fragment's y, and the
	 * mapping changes down the image but not across it.
	 */
	public InvertMapFilter() {
		super(" precision highp float;\n" 
				+ " varying vec2 textureCoordinate;\n"
				+ " uniform sampler2D inputImageTexture;\n" 
				+ " uniform sampler2D inputImageTexture2;\n"
				+ " uniform sampler2D inputImageTexture3;\n" 
				+ " \n" 
				+ " void main()\n"
				+ " {\n" 
				+ "     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
				+ "     highp vec4 textureColor2;\n" 
				+ "     textureColor2 = texture2D(inputImageTexture2, vec2(0.5,textureCoordinate.y));\n"
				+ "     highp vec4 textureColor3;\n" 
				+ "     textureColor3.a=textureColor.a;\n" 
				+ "     textureColor3.r = texture2D(inputImageTexture3, vec2(1.0-textureColor2.r,textureColor.r)).r;\n"
				+ "     textureColor3.g = texture2D(inputImageTexture3, vec2(1.0-textureColor2.g,textureColor.g)).g;\n"
				+ "     textureColor3.b = texture2D(inputImageTexture3, vec2(1.0-textureColor2.b,textureColor.b)).b;\n" 
				+ "     \n"
				+ "     gl_FragColor = textureColor3;\n" 
				+ " }\n");
	}
}
