/*
 * Keeps one shared instance whose buffers are sized by initResizeYUV. cropYUV reads a full
 * srcWidth x srcHeight frame and returns the centred crop in cropBuffer. resizeYUV reads its input
 * as a cropWidth x cropHeight frame, the layout cropYUV returns, and writes resizeBuffer. Both
 * methods return their own buffers, so each call overwrites the previous result.
 */
package com.meltavex.filter;

/**
 * Crops camera NV21 frames to a centred cropWidth x cropHeight and scales them (nearest sample) to
 * outWidth x outHeight. initialized tells whether initResizeYUV has run for the current preview size.
 */
public final class YuvConverter {
	private static final YuvConverter INSTANCE = new YuvConverter();

	public boolean initialized;
	/** The scaled frame; code that reads or writes it holds its lock. */
	public byte[] resizeBuffer = new byte[0];
	private byte[] cropBuffer = new byte[0];
	private int srcWidth;
	private int srcHeight;
	private int outWidth;
	private int outHeight;
	private int cropWidth;
	private int cropHeight;

	private YuvConverter() {
	}

	public static YuvConverter getInstance() {
		return INSTANCE;
	}

	public void initResizeYUV(int srcWidth, int srcHeight, int outWidth, int outHeight, int cropWidth,
			int cropHeight) {
		this.srcWidth = srcWidth;
		this.srcHeight = srcHeight;
		// Sizes are rounded down to even, e.g. 641 to 640, because each NV21 VU pair covers a 2x2
		// block of luma. Buffers hold w*h luma bytes plus w*h/2 chroma bytes, 460800 in all for
		// 640x480.
		this.outWidth = outWidth & ~1;
		this.outHeight = outHeight & ~1;
		this.cropWidth = Math.min(cropWidth, srcWidth) & ~1;
		this.cropHeight = Math.min(cropHeight, srcHeight) & ~1;
		cropBuffer = new byte[this.cropWidth * this.cropHeight * 3 / 2];
		resizeBuffer = new byte[this.outWidth * this.outHeight * 3 / 2];
	}

	public byte[] cropYUV(byte[] nv21) {
		// left is kept even so the crop starts on a whole VU pair.
		int left = ((srcWidth - cropWidth) / 2) & ~1;
		int top = ((srcHeight - cropHeight) / 2) & ~1;
		for (int row = 0; row < cropHeight; row++) {
			System.arraycopy(nv21, (top + row) * srcWidth + left, cropBuffer, row * cropWidth, cropWidth);
		}
		int srcChroma = srcWidth * srcHeight;
		int dstChroma = cropWidth * cropHeight;
		for (int row = 0; row < cropHeight / 2; row++) {
			System.arraycopy(nv21, srcChroma + (top / 2 + row) * srcWidth + left, cropBuffer,
					dstChroma + row * cropWidth, cropWidth);
		}
		return cropBuffer;
	}

	public byte[] resizeYUV(byte[] nv21) {
		synchronized (resizeBuffer) {
			for (int y = 0; y < outHeight; y++) {
				int srcRow = y * cropHeight / outHeight;
				for (int x = 0; x < outWidth; x++) {
					// Nearest sample: going from cropHeight 480 to outHeight 240 gives source row
					// 2 for y 1.
					resizeBuffer[y * outWidth + x] = nv21[srcRow * cropWidth + x * cropWidth / outWidth];
				}
			}
			int srcChroma = cropWidth * cropHeight;
			int dstChroma = outWidth * outHeight;
			for (int y = 0; y < outHeight / 2; y++) {
				int srcRow = y * (cropHeight / 2) / (outHeight / 2);
				for (int x = 0; x < outWidth / 2; x++) {
					int srcColumn = x * (cropWidth / 2) / (outWidth / 2);
					// V and U are copied as a pair from an even offset so they stay together.
					resizeBuffer[dstChroma + y * outWidth + 2 * x] = nv21[srcChroma + srcRow * cropWidth + 2 * srcColumn];
					resizeBuffer[dstChroma + y * outWidth + 2 * x + 1] = nv21[srcChroma + srcRow * cropWidth + 2 * srcColumn + 1];
				}
			}
			return resizeBuffer;
		}
	}
}
