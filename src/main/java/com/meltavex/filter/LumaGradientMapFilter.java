/*
 * Replaces each pixel with a colour read from the second texture's middle row (v = 0.5), at a
 * horizontal position equal to the pixel's luma from weights .2125, .7154 and .0721. The result is
 * blended over the original by mixturePercent, and the original alpha is kept. Black reads the
 * left end of the gradient and white, with weights summing to 1.0, reads the right end.
 */
package com.meltavex.filter;

public class LumaGradientMapFilter extends MixturePercentFilter{

	public LumaGradientMapFilter() {
		super("varying highp vec2 textureCoordinate;\n"
				+" varying highp vec2 textureCoordinate2;\n"
				+"\n"
				+" uniform sampler2D inputImageTexture;\n"
				+" uniform sampler2D inputImageTexture2;\n"
				+"\n"
				+" uniform lowp float mixturePercent;\n"
				+"\n"
				+" void main()\n"
				+" {\n"
				+"   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
				+"   lowp vec3 texel = textureColor.rgb;\n"
				+"   lowp vec3 luma = vec3(.2125, .7154, .0721);\n"
				+"   lowp float t = dot(luma, texel);\n"
				+"   lowp vec3 gradSample = texture2D(inputImageTexture2, vec2(t, .5)).rgb;\n"
				+"\n"
				+"   lowp vec4 textureColorTemp = vec4(gradSample, 1.0);\n"
				+"   gl_FragColor = vec4(mix(textureColor.rgb, textureColorTemp.rgb, textureColorTemp.a * mixturePercent), textureColor.a);\n"
				+" }");
	}

	@Override
	public final void setMixturePercent(float mixturePercent) {
		super.setMixturePercent(mixturePercent);
	}
}
