package com.meltavex.filter;

import android.opengl.GLES20;

/**
 * A second-texture filter with an int uniform maxLevel, for shaders that quantise through the map.
 */
public class LevelFilter extends SecondTextureFilter {
	private int maxLevelLocation;
	private int maxLevel;

	public LevelFilter(String fragmentShader) {
		super(fragmentShader);
	}

	@Override
	public void onInit() {
		super.onInit();
		maxLevelLocation = GLES20.glGetUniformLocation(getProgram(), "maxLevel");
	}

	@Override
	public void onDraw() {
		super.onDraw();
		setInteger(maxLevelLocation, maxLevel);
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}
}
