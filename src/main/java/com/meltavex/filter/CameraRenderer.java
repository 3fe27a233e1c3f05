package com.meltavex.filter;

import android.content.Context;

/**
 * The camera preview renderer built from a RenderState.
 */
public final class CameraRenderer extends BaseCameraRenderer {
	final Context context;

	public CameraRenderer(RenderState renderState, Context context) {
		super(renderState.filter);
		this.context = context;
	}
}
