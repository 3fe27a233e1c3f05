package com.meltavex.filter;

import android.opengl.GLES20;

/**
 * A second-texture filter whose shader mixes its result over the input by the uniform
 * mixturePercent (0 keeps the input, 1 the full effect).
 */
public class MixturePercentFilter extends SecondTextureFilter {
	private int mixturePercentLocation;
	private float mixturePercent = 1.0f;

	public MixturePercentFilter(String fragmentShader) {
		super(fragmentShader);
	}

	@Override
	public void onInit() {
		super.onInit();
		mixturePercentLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
	}

	@Override
	public void onDraw() {
		super.onDraw();
		setFloat(mixturePercentLocation, mixturePercent);
	}

	public void setMixturePercent(float mixturePercent) {
		this.mixturePercent = mixturePercent;
	}
}
