/*
 * Colours the image through a chain of texture lookups. Each pixel is multiplied by the sample of
 * texture 2 at the same coordinate, then each channel is remapped through its own row of texture
 * 3. A sample of texture 6 at that coordinate and the remapped channel then index texture 5 per
 * channel, and the result is written opaque.
 */
package com.meltavex.filter;

public class EdgeGradientFilter extends BaseMultiTextureFilter {

	/**
	 * Rows .16666, .5 and .83333 are the centres of three equal horizontal bands of texture 3,
	 * giving red, green and blue separate curves in one texture.
	 */
	public EdgeGradientFilter() {
		super("precision lowp float;\n" + "varying highp vec2 textureCoordinate;\n"
				+ "uniform sampler2D inputImageTexture;\n" + "uniform sampler2D inputImageTexture2;\n"
				+ "uniform sampler2D inputImageTexture3;\n" + "uniform sampler2D inputImageTexture4;\n"
				+ "uniform sampler2D inputImageTexture5;\n" + "uniform sampler2D inputImageTexture6;\n" + "void main()\n"
				+ "{" + "\t\tvec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
				+ "\tvec3 edge = texture2D(inputImageTexture2, textureCoordinate).rgb;\n"
				+ "\ttexel = texel * edge;\n" + "\ttexel = vec3(" + "\t\ttexture2D(inputImageTexture3, vec2(texel.r, .16666)).r,"
				+ "\t\ttexture2D(inputImageTexture3, vec2(texel.g, .5)).g," + "\t\ttexture2D(inputImageTexture3, vec2(texel.b, .83333)).b" + ");\n"
				+ "\tvec3 luma = vec3(.30, .59, .11);\n"
				+ "\tvec3 gradSample = texture2D(inputImageTexture4, vec2(dot(luma, texel), .5)).rgb;\n"
				+ "\tvec3 final = vec3(" + "\t\ttexture2D(inputImageTexture5, vec2(gradSample.r, texel.r)).r,"
				+ "\t\ttexture2D(inputImageTexture5, vec2(gradSample.g, texel.g)).g,"
				+ "\t\ttexture2D(inputImageTexture5, vec2(gradSample.b, texel.b)).b" + "\t);\n"
				+ "\tvec3 metal = texture2D(inputImageTexture6, textureCoordinate).rgb;\n" + "\tvec3 metaled = vec3("
				+ "\t\ttexture2D(inputImageTexture5, vec2(metal.r, texel.r)).r,"
				+ "\t\ttexture2D(inputImageTexture5, vec2(metal.g, texel.g)).g,"
				+ "\t\ttexture2D(inputImageTexture5, vec2(metal.b, texel.b)).b" + "\t);\n"
				+ "\tgl_FragColor = vec4(metaled, 1.0);\n" + "}\n");
	}

}
