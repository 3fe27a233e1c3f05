package com.meltavex.filter;

/**
 * Holds the StickerRenderer singleton; created on first use of this class.
 */
final class InstanceHolder {
	static final StickerRenderer instance = new StickerRenderer((byte) 0);
}
