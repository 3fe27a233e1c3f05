package com.meltavex.filter;

/**
 * Output aspect modes of VideoSizeConfig, as 1-based int constants; values() holds them in order.
 */
public final class SizeMode {
	public static final int SQUARE = 1;
	public static final int RATIO_4_3 = 2;
	public static final int RATIO_3_4 = 3;
	public static final int RATIO_16_9 = 4;
	public static final int RATIO_9_16 = 5;

	private SizeMode() {
	}

	public static int[] values() {
		return new int[]{SQUARE, RATIO_4_3, RATIO_3_4, RATIO_16_9, RATIO_9_16};
	}
}
