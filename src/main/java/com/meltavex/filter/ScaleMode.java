package com.meltavex.filter;

/**
 * How BaseCameraRenderer fits the frame to the surface: CENTER_CROP trims the texture, any other
 * value shrinks the quad and leaves bars.
 */
public final class ScaleMode {
	public static final int CENTER_CROP = 1;

	private ScaleMode() {
	}
}
