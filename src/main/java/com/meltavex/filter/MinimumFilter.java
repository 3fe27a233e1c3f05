/*
 * Erodes the image: each output pixel is the smallest red value among nine samples, the centre
 * plus one to four steps each way along the offset (texelWidthOffset, texelHeightOffset). The
 * output is gray with alpha 1. The vertex shader computes all nine coordinates as varyings so the
 * fragment shader does no coordinate math. Because the offset moves in both axes at once, nonzero
 * width and height steps put the samples on a diagonal line rather than a cross or box. onInit
 * fetches the two offset uniforms, and onDrawArraysPre derives and uploads them from the stored
 * image size before each draw.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

public final class MinimumFilter extends BaseFilter {
	
	/**
	 * Looked up in onInit; both uniforms live in the vertex shader, not the fragment shader.
	 */
	private int texelWidthOffsetLocation;
	private int texelHeightOffsetLocation;
	/**
	 * Overwritten on every draw from imageWidth and imageHeight, so they hold no state between
	 * draws.
	 */
	private float texelWidthOffset;
	private float texelHeightOffset;
	
	/**
	 * Must be nonzero; a zero gives an infinite step and pushes every off-centre sample outside
	 * the texture.
	 */
	private int imageWidth;
	private int imageHeight;
	
	public MinimumFilter(int imageWidth, int imageHeight)
	{
		// Computing neighbours per vertex stays exact per fragment because each one is the input
		// coordinate plus a constant, and varyings interpolate linearly.
		super("attribute vec4 position;\n"
				+" attribute vec2 inputTextureCoordinate;\n"
				+" \n"
				+" uniform float texelWidthOffset;\n"
				+" uniform float texelHeightOffset;\n"
				+" \n"
				+" varying vec2 centerTextureCoordinate;\n"
				+" varying vec2 oneStepPositiveTextureCoordinate;\n"
				+" varying vec2 oneStepNegativeTextureCoordinate;\n"
				+" varying vec2 twoStepsPositiveTextureCoordinate;\n"
				+" varying vec2 twoStepsNegativeTextureCoordinate;\n"
				+" varying vec2 threeStepsPositiveTextureCoordinate;\n"
				+" varying vec2 threeStepsNegativeTextureCoordinate;\n"
				+" varying vec2 fourStepsPositiveTextureCoordinate;\n"
				+" varying vec2 fourStepsNegativeTextureCoordinate;\n"
				+" \n"
				+" void main()\n"
				+" {\n"
				+"     gl_Position = position;\n"
				+"     \n"
				+"     vec2 offset = vec2(texelWidthOffset, texelHeightOffset);\n"
				+"     \n"
				+"     centerTextureCoordinate = inputTextureCoordinate;\n"
				+"     oneStepNegativeTextureCoordinate = inputTextureCoordinate - offset;\n"
				+"     oneStepPositiveTextureCoordinate = inputTextureCoordinate + offset;\n"
				+"     twoStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 2.0);\n"
				+"     twoStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 2.0);\n"
				+"     threeStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 3.0);\n"
				+"     threeStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 3.0);\n"
				+"     fourStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 4.0);\n"
				+"     fourStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 4.0);\n"
				+" }\n",
				"precision lowp float;\n"
				+" \n"
				+" varying vec2 centerTextureCoordinate;\n"
				+" varying vec2 oneStepPositiveTextureCoordinate;\n"
				+" varying vec2 oneStepNegativeTextureCoordinate;\n"
				+" varying vec2 twoStepsPositiveTextureCoordinate;\n"
				+" varying vec2 twoStepsNegativeTextureCoordinate;\n"
				+" varying vec2 threeStepsPositiveTextureCoordinate;\n"
				+" varying vec2 threeStepsNegativeTextureCoordinate;\n"
				+" varying vec2 fourStepsPositiveTextureCoordinate;\n"
				+" varying vec2 fourStepsNegativeTextureCoordinate;\n"
				+" \n"
				+" uniform sampler2D inputImageTexture;\n"
				+" \n"
				+" void main()\n"
				+" {\n"
				+"     float centerIntensity = texture2D(inputImageTexture, centerTextureCoordinate).r;\n"
				+"     float oneStepPositiveIntensity = texture2D(inputImageTexture, oneStepPositiveTextureCoordinate).r;\n"
				+"     float oneStepNegativeIntensity = texture2D(inputImageTexture, oneStepNegativeTextureCoordinate).r;\n"
				+"     float twoStepsPositiveIntensity = texture2D(inputImageTexture, twoStepsPositiveTextureCoordinate).r;\n"
				+"     float twoStepsNegativeIntensity = texture2D(inputImageTexture, twoStepsNegativeTextureCoordinate).r;\n"
				+"     float threeStepsPositiveIntensity = texture2D(inputImageTexture, threeStepsPositiveTextureCoordinate).r;\n"
				+"     float threeStepsNegativeIntensity = texture2D(inputImageTexture, threeStepsNegativeTextureCoordinate).r;\n"
				+"     float fourStepsPositiveIntensity = texture2D(inputImageTexture, fourStepsPositiveTextureCoordinate).r;\n"
				+"     float fourStepsNegativeIntensity = texture2D(inputImageTexture, fourStepsNegativeTextureCoordinate).r;\n"
				+"     \n"
				+"     lowp float minValue = min(centerIntensity, oneStepPositiveIntensity);\n"
				+"     minValue = min(minValue, oneStepNegativeIntensity);\n"
				+"     minValue = min(minValue, twoStepsPositiveIntensity);\n"
				+"     minValue = min(minValue, twoStepsNegativeIntensity);\n"
				+"     minValue = min(minValue, threeStepsPositiveIntensity);\n"
				+"     minValue = min(minValue, threeStepsNegativeIntensity);\n"
				+"     minValue = min(minValue, fourStepsPositiveIntensity);\n"
				+"     minValue = min(minValue, fourStepsNegativeIntensity);\n"
				+"     \n"
				+"     gl_FragColor = vec4(vec3(minValue), 1.0);\n"
				+" }\n");
				
		// Only the size is kept here; the offsets are derived from it at draw time, not when the
		// filter is built.
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}
	
	@Override
	public final void onInit() {
		super.onInit();
		// Needs super.onInit first so getProgramId refers to the linked program.
		texelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgramId(), "texelWidthOffset");
		texelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgramId(), "texelHeightOffset");
	}

	@Override
	public final void onDrawArraysPre() {
		
		super.onDrawArraysPre();
		
		// For a 640x480 image the steps are 1/640 = 0.0015625 and 1/480 ≈ 0.0020833, so the
		// farthest samples sit 0.00625 across and about 0.00833 down from the centre.
		texelWidthOffset = 1f/imageWidth;
		texelHeightOffset = 1f/imageHeight;
		setFloat(texelWidthOffsetLocation, texelWidthOffset);
		setFloat(texelHeightOffsetLocation, texelHeightOffset);
		
	}
}
