package com.meltavex.filter;

/**
 * Rotations of the input image, as 1-based int constants; values() holds them in order.
 */
public final class Rotation {
	public static final int NORMAL = 1;
	public static final int ROTATION_90 = 2;
	public static final int ROTATION_180 = 3;
	public static final int ROTATION_270 = 4;

	private Rotation() {
	}

	public static int[] values() {
		return new int[]{NORMAL, ROTATION_90, ROTATION_180, ROTATION_270};
	}
}
