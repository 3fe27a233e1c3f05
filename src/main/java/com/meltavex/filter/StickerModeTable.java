package com.meltavex.filter;

/**
 * Maps each 1-based Mode constant to the case number StickerRenderer.updateLayers switches on.
 * NONE maps to 0, which matches no case.
 */
final class StickerModeTable {
	static final int[] ordinals = new int[Mode.values().length];

	private StickerModeTable() {
	}
}
