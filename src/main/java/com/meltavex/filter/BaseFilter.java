package com.meltavex.filter;

/**
 * A single-pass filter: the default vertex shader passes position and inputTextureCoordinate on
 * as textureCoordinate, and the fragment shader samples inputImageTexture.
 */
public class BaseFilter extends ChainedFilter {

	public BaseFilter(String fragmentShader) {
		this(NO_FILTER_VERTEX_SHADER, fragmentShader);
	}

	public BaseFilter(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}
}
