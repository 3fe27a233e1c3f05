package com.meltavex.filter;

/**
 * The Callback a StickerRenderer keeps, bound to that renderer.
 */
final class RendererCallback implements Callback {
	final StickerRenderer renderer;

	RendererCallback(StickerRenderer renderer) {
		this.renderer = renderer;
	}
}
