package com.meltavex.filter;

import android.graphics.Bitmap;

/**
 * A filter with three extra textures: inputImageTexture2 to 4 on units 3 to 5.
 */
public class BaseGlFilter extends BaseMultiTextureFilter {

	public BaseGlFilter(String fragmentShader) {
		super(fragmentShader, 3);
	}

	public final void setBitmaps(Bitmap texture2, Bitmap texture3, Bitmap texture4) {
		upload(new Bitmap[]{texture2, texture3, texture4});
	}
}
