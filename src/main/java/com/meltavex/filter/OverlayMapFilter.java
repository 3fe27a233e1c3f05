/*
 * Recolours the image in three lookup stages. Each channel goes through texture 4, then texture 5,
 * both read along row .5 as 1D curves. A final per-channel lookup into texture 3 uses texture 2's
 * colour as the column and the curved channel as the row. Output alpha is forced to 1.0, whatever
 * the input alpha.
 */
package com.meltavex.filter;

public class OverlayMapFilter extends MultiTextureFilter {

	/**
	 * Texture 2 is read with y flipped (1.0 - y), so its top row lands at the bottom of the
	 * output.
	 */
	public OverlayMapFilter() {
		super(" precision lowp float;\n" 
				+ " \n"
				+ " varying highp vec2 textureCoordinate;\n" 
				+ " \n" 
				+ " uniform sampler2D inputImageTexture;\n"
				+ " uniform sampler2D inputImageTexture2; //ins_MayPair_glowField;\n"
				+ " uniform sampler2D inputImageTexture3; //ins_MayPair_overlayMap100;\n"
				+ " uniform sampler2D inputImageTexture4; //ins_MayPair_colorOverlay\n"
				+ " uniform sampler2D inputImageTexture5; //ins_MayPair_colorGradient\n"
				+ " void main()\n" 
				+ " {\n"
				+ "     vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
				+ "     vec4 mapped=texel;\n" 
				+ "     \n"
				+ "     mapped.r = texture2D(inputImageTexture4, vec2(mapped.r, .5)).r;\n"
				+ "     mapped.g = texture2D(inputImageTexture4, vec2(mapped.g, .5)).g;\n"
				+ "     mapped.b = texture2D(inputImageTexture4, vec2(mapped.b, .5)).b;\n" + "     \n"
				+ "//     vec3 luma = vec3(.30, .59, .11);\n"
				+ "//     texel.rgb = texture2D(inputImageTexture5, vec2(dot(luma, mapped.rgb), .5)).rgb;\n"
				+ "//     //mapped.g = texture2D(inputImageTexture4, vec2(texel.g, .5)).g;\n"
				+ "//     //mapped.b = texture2D(inputImageTexture4, vec2(texel.b, 0.83333)).b;\n"
				+ "//     texel.a = 1.0;\n"
				+ "//     \n"
				+ "//     mapped.r = texture2D(inputImageTexture6, vec2(1.0-texel.r, mapped.r)).r;\n"
				+ "//     mapped.g = texture2D(inputImageTexture6, vec2(1.0-texel.g, mapped.g)).g;\n"
				+ "//     mapped.b = texture2D(inputImageTexture6, vec2(1.0-texel.b, mapped.b)).b;\n"
				+ "//     mapped.a=1.0;\n" + "     \n"
				+ "     mapped.r = texture2D(inputImageTexture5, vec2(mapped.r, .5)).r;\n" 
				+ "     mapped.g = texture2D(inputImageTexture5, vec2(mapped.g, .5)).g;\n"
				+ "     mapped.b = texture2D(inputImageTexture5, vec2(mapped.b, .5)).b;\n" + "     \n" + "     \n"
				+ "     vec3 bbTexel = texture2D(inputImageTexture2, vec2(textureCoordinate.x,1.0-textureCoordinate.y)).rgb;\n"
				+ "     \n"
				+ "     mapped.r = texture2D(inputImageTexture3, vec2(bbTexel.r, mapped.r)).r;\n"
				+ "     mapped.g = texture2D(inputImageTexture3, vec2(bbTexel.g, mapped.g)).g;\n"
				+ "     mapped.b = texture2D(inputImageTexture3, vec2(bbTexel.b, mapped.b)).b;\n"
				+ "     mapped.a=1.0;\n" + "\n" + "\n" + "     gl_FragColor = mapped;\n" + " }\n");
	}

}
