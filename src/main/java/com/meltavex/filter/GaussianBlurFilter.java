/*
 * A single-direction three-tap Gaussian blur, along x or y as chosen by orientation when the
 * shader source is generated. buildBlurShader computes the normalized weights in Java and writes
 * them into the fragment shader as literals, so changing radius or sigma means new source and a
 * new program. onInit looks up the offset and mixture uniforms, and onDrawArraysPre sets the texel
 * steps to 1/width and 1/height before each draw. The blurred colour is blended over the original
 * by mixturePercent, which stays at 1 here.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

import java.util.Locale;

public final class GaussianBlurFilter extends  BaseFilter{

	private int texelWidthOffsetLocation;
	private int texelHeightOffsetLocation;
	
	private float texelWidthOffset;
	private float texelHeightOffset;
	private int mixturePercentLocation;
	private float mixturePercent;

	/**
	 * Width and height must be positive: 0 makes the texel step 1F/0, which is infinite.
	 */
	private int width;
	private int height;
	//0 = 横向blur 1 = 纵向blur
	
	public GaussianBlurFilter(int width,int height, int orientation)
	{
		super(buildBlurShader(orientation));
		this.width=width;
		this.height=height;
		this.mixturePercent = 1F;
	}
	
	/**
	 * An orientation other than 0 or 1 emits no sample lines, so sumX stays zero and, with
	 * mixturePercent 1, the output rgb is black.
	 */
	private static String buildBlurShader(int orientation)
	{
		int radius = 1;
		double sigma = 1.0;
		
		double[] standardGaussianWeights = new double[2 * radius + 1]; 
	    double sumOfWeights = 0.0; 
	    String result="";
	    // 1/sqrt(2*pi), the normal density factor; it cancels once the weights are divided by
	    // their sum.
	    double coefficient=1.0/Math.sqrt(6.2831852);		    

	    for (int currentGaussianWeightIndex = -radius; currentGaussianWeightIndex <= radius; currentGaussianWeightIndex++) 
	    {     
	    		// For radius 1 and sigma 1 the raw weights are e^-0.5, 1, e^-0.5; after
	    		// normalization they become about 0.274069, 0.451863 and 0.274069, and they sum to
	    		// 1.
	    		standardGaussianWeights[currentGaussianWeightIndex + radius] = Math.exp(-(currentGaussianWeightIndex * currentGaussianWeightIndex) / 2.0 / sigma / sigma) * coefficient; 
	    		sumOfWeights = standardGaussianWeights[currentGaussianWeightIndex + radius] + sumOfWeights;    
	    } 

	    for (int currentGaussianWeightIndex = -radius; currentGaussianWeightIndex <= radius; currentGaussianWeightIndex++) 
	    {     
	    	standardGaussianWeights[currentGaussianWeightIndex + radius] = standardGaussianWeights[currentGaussianWeightIndex + radius] / sumOfWeights;
	    }
		    
		result=" varying mediump vec2 textureCoordinate;\n"
				+" \n"
				+" uniform sampler2D inputImageTexture;\n"
				+" uniform mediump float texelWidthOffset;\n"
				+" uniform mediump float texelHeightOffset;\n"
				+"\n"
				+" uniform lowp float mixturePercent;\n"
				+"     \n"
				+"     void main()\n"
				+"     {\n"
				+"     mediump vec4 sumX = vec4(0.0);\n"
				+"     lowp vec4 nowdata=texture2D(inputImageTexture, textureCoordinate);\n"
				+"     mediump vec4 dataX;\n";
				

		for(int i=-radius;i<=radius;i++)
			{
		if(orientation==0)
		{
			// %.2f writes offsets as -1.00, 0.00 and 1.00, and %f writes weights with six
			// decimals. Locale.US keeps the decimal point a dot, which GLSL requires.
			result+=String.format(Locale.US, "    dataX = texture2D(inputImageTexture, textureCoordinate-vec2(%.2f*texelWidthOffset,0.0));\n"
				+"    sumX += dataX*%f;\n", i*1.0f,standardGaussianWeights[i+radius]);
			
		}
		else if(orientation==1)
		{
			result+=String.format(Locale.US, "    dataX = texture2D(inputImageTexture, textureCoordinate-vec2(0.0,%.2f*texelHeightOffset));\n"
				+"    sumX += dataX*%f;\n", i*1.0f,standardGaussianWeights[i+radius]);
		}
			}
						
				// blurColor alpha is fixed at 1, so the mix weight is just mixturePercent, and the
				// original alpha is kept.
				result+="    sumX = clamp(sumX,0.0,1.0);\n"
				+"\t lowp vec4 blurColor = vec4(sumX.rgb,1.0);\n"
				+"    gl_FragColor=vec4(mix(nowdata.rgb, blurColor.rgb, blurColor.a * mixturePercent), nowdata.a);}\n";
		return result;
	}
	
	@Override
	public final void onInit() {
		super.onInit();
		texelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgramId(), "texelWidthOffset");
		texelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgramId(), "texelHeightOffset");
		mixturePercentLocation = GLES20.glGetUniformLocation(getProgramId(), "mixturePercent");
	}
	@Override
	public final void onDrawArraysPre() {

		super.onDrawArraysPre();
		// Recomputed from the stored size on every draw, so a 640-pixel width gives a step of
		// 0.0015625 in texture space.
		texelWidthOffset = 1F / width;
		texelHeightOffset = 1F / height;
		setFloat(texelWidthOffsetLocation, texelWidthOffset);
		setFloat(texelHeightOffsetLocation, texelHeightOffset);
		setFloat(mixturePercentLocation, mixturePercent);
	}
}
