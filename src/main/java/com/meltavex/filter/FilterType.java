/*
 * Holds 23 named filter types, each with an id that follows from its position in NAMES. The static
 * block builds the instances once, and values() hands out a copy of the array.
 */
package com.meltavex.filter;

/**
 * The filters FilterFactory.createFilter builds, one per id. values() holds them in id order
 * (index = id - 1); the one-letter int constants are ids as EnumOrdinalMap reads them.
 */
public final class FilterType {
	public static final int f = 1;
	public static final int g = 2;
	public static final int h = 3;
	public static final int i = 4;
	public static final int j = 5;
	public static final int k = 6;
	public static final int l = 7;
	public static final int m = 8;
	public static final int n = 9;
	public static final int o = 10;
	public static final int p = 11;
	public static final int q = 12;
	public static final int r = 13;
	public static final int e = 14;
	public static final int s = 15;

	/**
	 * The position of a name sets its id: index i gets id i + 1. Inserting a name therefore shifts
	 * the id of every name after it.
	 */
	private static final String[] NAMES = {
			"NORMAL", "COLOR_LOOKUP", "TONE_CURVE", "MASK_BLEND", "LUMA_GRADIENT_MAP", "INVERT_MAP",
			"OVERLAY_MAP", "CURVE_LOOKUP", "EDGE_GRADIENT", "EDGE_WARP", "BRIGHTNESS_THRESHOLD",
			"CMYK_SATURATION", "COLOR_BALANCE", "HUE_ADJUST", "HUE_BRIGHTNESS", "SATURATION",
			"TEMPERATURE", "FLIP", "DILATION", "MINIMUM", "GAUSSIAN_BLUR_HORIZONTAL",
			"GAUSSIAN_BLUR_VERTICAL", "SKIN_WHITENING"
	};
	/**
	 * Sized from NAMES, so it must be declared after NAMES; static initializers run in the order
	 * they appear.
	 */
	private static final FilterType[] VALUES = new FilterType[NAMES.length];

	static {
		for (int index = 0; index < NAMES.length; index++) {
			VALUES[index] = new FilterType(NAMES[index], index + 1);
		}
	}

	public final String name;
	public final int id;

	private FilterType(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public static FilterType[] values() {
		// The clone stops callers from reordering the shared array, though the FilterType objects
		// inside it are shared.
		return VALUES.clone();
	}

	@Override
	public String toString() {
		return name;
	}
}
