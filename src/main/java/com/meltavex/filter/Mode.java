package com.meltavex.filter;

/**
 * Sticker modes of StickerRenderer, as 1-based int constants; values() holds them in order.
 */
public final class Mode {
	public static final int NONE = 1;

	private Mode() {
	}

	public static int[] values() {
		return new int[]{NONE};
	}
}
