package com.meltavex.filter;

/**
 * The kind of second-texture filter FilterFactory.createTextureFilterFromPath builds.
 */
public class TextureFilter extends SecondTextureFilter {

	public TextureFilter(String fragmentShader) {
		super(fragmentShader);
	}
}
