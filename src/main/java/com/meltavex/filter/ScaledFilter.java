package com.meltavex.filter;

import android.opengl.GLES20;

/**
 * A second-texture filter with a float uniform scale, for shaders that scale the map's effect.
 */
public class ScaledFilter extends SecondTextureFilter {
	private int scaleLocation;
	private float scale = 1.0f;

	public ScaledFilter(String fragmentShader) {
		super(fragmentShader);
	}

	@Override
	public void onInit() {
		super.onInit();
		scaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
	}

	@Override
	public void onDraw() {
		super.onDraw();
		setFloat(scaleLocation, scale);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
}
