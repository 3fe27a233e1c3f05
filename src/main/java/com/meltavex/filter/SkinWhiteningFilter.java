/*
 * Brightens luma with a logarithmic curve and then blends it with neighbouring pixels, keeping
 * chroma as sampled. The fragment shader converts the centre pixel and its four direct neighbours
 * to YUV, applies the curve to each Y, mixes the centre Y with vertical and then horizontal
 * neighbours, and converts back to RGB with alpha 1. The neighbour distance is one texel, derived
 * from the size that onOutputSizeChanged sends to the uniforms.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

public final class SkinWhiteningFilter extends BaseFilter
{
	/**
	 * Last output size, stored only to be passed to the textureWidth and textureHigh uniforms.
	 */
	private float textureWidth;
	private int textureWidthLocation;
	private float textureHeight;
	private int textureHeightLocation;

	/**
	 * In FilterY and FilterX, the luma difference to a neighbour, scaled to 0–255 and truncated,
	 * becomes the index given to set_sigma_r. Its result, divided by 16384, is the fraction by
	 * which the centre Y moves toward that neighbour's Y.
	 */
	public SkinWhiteningFilter()
	{
		// SkinWhitening maps Y to 256·log(Y·(beta−1)+1)/log(beta)/255 with beta 3.35. Y 0 stays 0,
		// Y 0.5 becomes about 0.645 and Y 1 becomes 256/255 ≈ 1.004, so mid-tones rise the most.
		super(
				"precision highp float;\n" +
						"uniform float textureWidth;\n" +
						"uniform float textureHigh;\n" +
						"uniform sampler2D inputImageTexture;\n" +
						"varying mediump vec2 textureCoordinate;\n" +
						"\n" +
						"const float  gsigma_s = 50.;\n" +
						"const float  gsigma_r = 0.2;\n" +
						"const float  maxvalue  = 16384.;\n" +
						"\n" +
						"float fasterpow2 (float p)\n" +
						"{\n" +
						"  highp float clipp = (p < -126.) ? -126. : p;\n" +
						"  highp float v = clipp * clipp * 0.00005;\n" +
						"  return v;\n" +
						"}\n" +
						"\n" +
						"float fasterexp (float p)\n" +
						"{\n" +
						"  return fasterpow2 (1.44 * p);\n" +
						"}\n" +
						"\n" +
						"float set_sigma_r(int index)\n" +
						"{\n" +
						"highp float sigma_r = 0.035; \n" +
						"highp float ratio = gsigma_s / sigma_r;\n" +
						"highp float sigma_H = gsigma_s * sqrt(3.0) * 2. / sqrt(15.);\n" +
						"highp float Alpha = -sqrt(2.0) / sigma_H;\n"+
						"highp float dist = 1.0 + ratio * float(index)/256.;\n" +
						"return (fasterexp(dist*Alpha))* maxvalue;\n" +
						"}\n" +
						"\n" +
						"vec3 Yuv2Rgb(vec3 yuv )\n" +
						"{\n" +
						" highp float  r = yuv.x + 1.4075 * yuv.z;\n" +
						" highp float  g = yuv.x - 0.3455 * yuv.y - 0.7169 * yuv.z;\n" +
						" highp float  b = yuv.x + 1.7790 * yuv.y;\n" +
						" return vec3(r,g,b);\n" +
						"}\n" +
						"\n" +
						"vec3 Rgb2Yuv( vec3 rgb )\n" +
						"{\n" +
						" highp float  y = rgb.x *  .299000 + rgb.y *  .587000 + rgb.z *  .114000;\n" +
						" highp float  u = rgb.x * -.168736 + rgb.y * -.331264 + rgb.z *  .500000;\n" +
						" highp float  v = rgb.x *  .500000 + rgb.y * -.418688 + rgb.z * -.081312;\n" +
						"return vec3(y,u,v);\n" +
						"}\n" +
						"\n" +
						"float FilterY( vec3 upYuv, vec3 downYuv, vec3 curYuv )\n" +
						"{\n" +
						"highp float accumY = abs(upYuv.x - curYuv.x);\n" +
						"int n = int(accumY * 255.);\n" +
						"highp float coeffY   = set_sigma_r(n);\n" +
						"highp float Y = ((curYuv.x * 16384. ) + coeffY*(upYuv.x - curYuv.x)) / 16384.;\n" +
						"Y = ((curYuv.x * 16384. ) + coeffY*(downYuv.x - curYuv.x)) / 16384.;\n" +
						"return Y;\n" +
						"}\n" +
						"\n" +
						"float FilterX( vec3 rightYuv, vec3 leftYuv, vec3 curYuv )\n" +
						"{\n" +
						"highp float accumX = abs(rightYuv.x - curYuv.x);\n" +
						"int m = int(accumX*255.);\n" +
						"highp float coeffX   = set_sigma_r(m);\n" +
						"highp float X = ((curYuv.x * 16384. ) + coeffX*(leftYuv.x - curYuv.x)) / 16384.;\n" +
						"X  = ((curYuv.x * 16384. ) + coeffX*(rightYuv.x - curYuv.x)) / 16384.;\n" +
						"return X;\n" +
						"}\n" +
						"\n" +
						"float SkinWhitening( vec3 yuv)\n" +
						"{\n" +
						"highp float beta = 3.35;\n" +
						"highp float logbeta = log(beta);\n" +
						"highp float pixel = yuv[0];\n" +
						"highp float alpha = 256. * log(pixel*(beta-1.)+1.)/logbeta;\n" +
						"   float  ynew = alpha / 255.;\n" +
						"return ynew;\n" +
						"}\n" +
						"\n" +
						"void main()\n" +
						"{\n" +
						"vec3 inc = vec3(1.0/vec2(textureWidth,textureHigh),0.0);\n" +
						"vec3 curYuv = Rgb2Yuv (texture2D(inputImageTexture, textureCoordinate).rgb);\n" +
						"vec3 upYuv = Rgb2Yuv (texture2D(inputImageTexture, textureCoordinate + inc.zy ).rgb);\n" +
						"  vec3 downYuv = Rgb2Yuv (texture2D(inputImageTexture, textureCoordinate - inc.zy).rgb);\n" +
						"  vec3 rightYuv = Rgb2Yuv (texture2D(inputImageTexture, textureCoordinate + inc.xz).rgb);\n" +
						"  vec3 leftYuv = Rgb2Yuv (texture2D(inputImageTexture, textureCoordinate - inc.xz).rgb);\n" +
						"\n" +
						"curYuv.x = SkinWhitening( curYuv);\n" +
						"upYuv.x = SkinWhitening( upYuv);\n" +
						"downYuv.x = SkinWhitening( downYuv);\n" +
						"rightYuv.x = SkinWhitening( rightYuv);\n" +
						"leftYuv.x = SkinWhitening( leftYuv);\n" +
						"\n" +
						"curYuv.x = FilterY(upYuv, downYuv,curYuv);\n" +
						"curYuv.x = FilterX(rightYuv,leftYuv,curYuv);\n" +
						"\n" +
						"  vec3 Rgbnew = Yuv2Rgb(curYuv);\n" +
						"gl_FragColor = vec4(Rgbnew,1.0);\n" +
						"}"
		);
	}

	@Override
	public final void onInit()
	{
		super.onInit();
		// The shader declares the height uniform as textureHigh, so that exact name is needed
		// here.
		textureWidthLocation = GLES20.glGetUniformLocation(getProgram(), "textureWidth");
		textureHeightLocation = GLES20.glGetUniformLocation(getProgram(),"textureHigh");
	}

	@Override
	public final void onOutputSizeChanged(int width, int height)
	{
		super.onOutputSizeChanged(width, height);

		// Example: a 1080-wide output gives a horizontal step of 1/1080 ≈ 0.00093 in the shader,
		// where inc.xz is the horizontal step and inc.zy the vertical one.
		textureWidth = width;
		textureHeight = height;

		// Set only on size changes, not on each draw. Until the first call, the uniforms keep GL's
		// initial value of 0.
		setFloat(textureWidthLocation,textureWidth);
		setFloat(textureHeightLocation, textureHeight);
	}
}
