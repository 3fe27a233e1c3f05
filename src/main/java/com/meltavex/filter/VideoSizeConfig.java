/*
 * Computes the recording frame sizes once. The private constructor picks a target resolution for
 * its fixed size mode and rounds it down to multiples of four. It then copies that resolution into
 * the resized, record and destination fields and their halves. Callers reach the single instance
 * through getInstance and use calcCropSize to fit a preview frame to the resized aspect ratio.
 */
package com.meltavex.filter;

import android.util.Log;

public class VideoSizeConfig {
	private static final String logTag = VideoSizeConfig.class.getSimpleName();
	public int sizeMode;
	public int sourceWidth;
	public int sourceHeight;
	public int recordWidth;
	public int recordHeight;
	public int resizedWidth;
	public int resizedHeight;
	public int destVideoWidth;
	public int destVideoHeight;
	public int recordHalfWidth;
	public int recordHalfHeight;
	public int resizedHalfWidth;
	public int resizedHalfHeight;
	public int destVideoHalfWidth;
	public int destVideoHalfHeight;
	
	private int[] resolution;
	public boolean resolved;
	
	private VideoSizeConfig() {
		sizeMode = SizeMode.RATIO_9_16;
		sourceWidth = 1280;
		sourceHeight = 720;
		recordWidth = 432;
		recordHeight = 432;
		resizedWidth = 432;
		resizedHeight = 432;
		destVideoWidth = 432;
		destVideoHeight = 432;
		recordHalfWidth = 216;
		recordHalfHeight = 216;
		resizedHalfWidth = 216;
		resizedHalfHeight = 216;
		destVideoHalfWidth = 216;
		destVideoHalfHeight = 216;
		resolution = new int[0x2];

		resolution[0x1] = 432;
		resolution[0] = 432;

		resolved = false;
		// sizeMode is RATIO_9_16 at this point, which SizeModeMap maps to 5. The switch therefore
		// takes case 5 and sets resolution to {432, 768}.
		switch (SizeModeMap.sizeModeOrdinals[sizeMode - 1]) {
		case 1: // SizeMode.SQUARE
			resolution[0x1] = 432;
			resolution[0] = 432;
			int min = Math.min(sourceHeight, sourceWidth);
			if (min < resolution[0]) {
				resolution[0x1] = min;
				resolution[0] = min;
			}
			break;
		case 2: // SizeMode.RATIO_4_3
			resolution[0] = 768;
			resolution[0x1] = 576;
			if (sourceHeight < resolution[0]) {
				resolution[0] = sourceHeight;
				resolution[0x1] = (int) (sourceHeight * 0.75);
			}
			if (sourceWidth < resolution[0x1]) {
				resolution[0x1] = sourceWidth;
				resolution[0] = (int) (sourceWidth / 0.75);
			}
			break;
		case 3: // SizeMode.RATIO_3_4
			resolution[0] = 576;
			resolution[0x1] = 768;
			if (sourceHeight < resolution[0]) {
				resolution[0] = sourceHeight;
				resolution[0x1] = (int) (sourceHeight * 1.3333333730697632);
			}
			if (sourceWidth < resolution[0x1]) {
				resolution[0x1] = sourceWidth;
				resolution[0] = (int) (sourceWidth / 1.3333333730697632);
			}
			break;
		case 4: // SizeMode.RATIO_16_9
			resolution[0] = 768;
			resolution[0x1] = 432;
			if (sourceHeight < resolution[0]) {
				resolution[0] = sourceHeight;
				resolution[0x1] = (int) (sourceHeight * 0.5625);
			}
			if (sourceWidth < resolution[0x1]) {
				resolution[0x1] = sourceWidth;
				resolution[0] = (int) (sourceWidth / 0.5625);
			}
			break;
		case 5: // SizeMode.RATIO_9_16
			resolution[0] = 432;
			resolution[0x1] = 768;
			break;
		default:
			break;
		}
		alignToMultipleOfFour(resolution);
		// Resized takes resolution[1] as its width, while record and destination take
		// resolution[0]. With {432, 768}, resized is 768x432 with halves 384x216, and record and
		// destination are 432x768 with halves 216x384.
		this.resizedWidth = resolution[0x1];
		this.resizedHeight = resolution[0];
		this.resizedHalfHeight = this.resizedHeight >> 0x1;
		this.resizedHalfWidth = this.resizedWidth >> 0x1;
		Log.v(logTag, "resizedHeightB==> " + resizedHeight + "  resizedWidthB ==> " + resizedWidth);

		this.recordWidth = resolution[0];
		this.recordHeight = resolution[0x1];
		this.recordHalfWidth = this.recordWidth >> 0x1;
		this.recordHalfHeight = this.recordHeight >> 0x1;
		Log.v(logTag, "recordHeightB==> " + recordHeight + "  recordWidthB ==> " + recordWidth);

		this.destVideoWidth = resolution[0];
		this.destVideoHeight = resolution[0x1];
		this.destVideoHalfHeight = this.destVideoHeight >> 0x1;
		this.destVideoHalfWidth = this.destVideoWidth >> 0x1;
		Log.v(logTag, "destVideoHeightB==> " + destVideoHeight + "  destVideoWidthB ==> " + destVideoWidth);
	}

	/**
	 * Package-private so VideoSizeConfigHolder can build the instance even though the no-argument
	 * constructor is private; the byte is ignored.
	 */
	VideoSizeConfig(byte unused) {
		this();
	}
	
	public static VideoSizeConfig getInstance() {
		return VideoSizeConfigHolder.instance;
	}

	/**
	 * The centred crop of a width x height preview frame that has the resized frame's aspect
	 * ratio, as {cropWidth, cropHeight}, both multiples of four.
	 */
	public int[] calcCropSize(int width, int height) {
		int[] crop = new int[]{width, height};
		// Compares aspect ratios by cross-multiplying in long so the products cannot overflow int.
		// For example, a 1080x1920 frame against 768x432 gives 466560, which is not greater than
		// 1474560. The height then becomes 1080*432/768 = 607, which alignment reduces to 604.
		if ((long) width * resizedHeight > (long) height * resizedWidth) {
			crop[0] = (int) ((long) height * resizedWidth / resizedHeight);
		} else {
			crop[1] = (int) ((long) width * resizedHeight / resizedWidth);
		}
		alignToMultipleOfFour(crop);
		return crop;
	}

	static void alignToMultipleOfFour(int[] array) {
		if (array != null) {
			for (int i = 0, len = array.length; i < len; i++) {
				if (array[i] % 4 != 0) {
					// Java's % keeps the sign of the value, so this rounds toward zero: 607
					// becomes 604 and -5 becomes -4. A null array is left alone.
					array[i] -= array[i] % 4;
				}
			}
		}
	}
}
