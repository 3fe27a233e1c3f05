/*
 * Applies a filter to a single bitmap off screen. filterBitmap checks the bitmap, has initFilter
 * create the filter for the type and size the PixelBufferHolder's buffer to the bitmap, renders
 * the bitmap, copies the result into a mutable bitmap and then releases the holder, so every call
 * builds and destroys its own pixel buffer.
 */
package com.meltavex.filter;

import android.content.Context;
import android.graphics.Bitmap;

public final class BitmapFilterer  {
	private ChainedFilter filter;
	private PixelBufferHolder pixelBufferRenderer;
	private Context context;
	
	private ThreadLocal running = new ThreadLocalFlag(this);
	public BitmapFilterer(Context context) {
		this.context = context;
		pixelBufferRenderer = new PixelBufferHolder(this.context);
	}

	public final Bitmap filterBitmap(Bitmap bitmap, FilterType filterType) {
		if (bitmap == null || bitmap.isRecycled()) {
			// A null or recycled bitmap is rejected before any GL setup.
			throw new IllegalArgumentException("bitmap 无效");
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		initFilter(width, height, filterType);
		Bitmap filtered = pixelBufferRenderer.processBitmap(bitmap);
		Bitmap res = filtered.copy(filtered.getConfig(), true);
		release();
		return res;
	}
	
	public final void release() {
		running.set(false);
		if (pixelBufferRenderer != null) {
			pixelBufferRenderer.destroy();
		}
	}

	public final void initFilter(int width,int height,FilterType filterType) {
		filter = FilterFactory.getInstance(context).createFilter(filterType.id);
		pixelBufferRenderer.setFilter(filter);
		pixelBufferRenderer.setRotation(Rotation.NORMAL);
		pixelBufferRenderer.initPixelBuffer(width,height);//大量的初始化操作在这里
		running.set(true);
	}

}
