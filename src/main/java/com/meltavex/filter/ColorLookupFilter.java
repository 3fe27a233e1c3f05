package com.meltavex.filter;

/**
 * A 33-level colour lookup. Red gives x, and blue picks a block floor(b*33)/33, so b = 0.5 gives
 * 16/33; b = 1.0 takes the last block, 32/33. Green adds 1/1089 to 32/1089 within that block.
 * Output alpha is always 1.
 */
public class ColorLookupFilter extends SecondTextureFilter {

	public ColorLookupFilter() {
		super("  varying highp vec2 textureCoordinate;\n"
				+" varying highp vec2 textureCoordinate2;\n"
				+"\n"
				+" uniform sampler2D inputImageTexture;\n"
				+" uniform sampler2D inputImageTexture2;\n"
				+" \n"
				+" void main()\n"
				+" {\n"
				+"    highp float gridStep =33.0;\n"
				+"    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
				+"    highp float bIndex = min(floor(base.b*gridStep), gridStep-1.0)/gridStep;\n"
				+"    highp float gIndex = (base.g*((gridStep-2.0)/gridStep)+1.0/gridStep)/(gridStep);\n"
				+"    highp vec2 mapCoord = vec2(base.r,bIndex+gIndex);\n"
				+"    lowp  vec4 mapColor = texture2D(inputImageTexture2, mapCoord);\n"
				+"    \n"
				+"    gl_FragColor = vec4(mapColor.rgb, 1.0);\n"
				+" }");
	}

	
}
