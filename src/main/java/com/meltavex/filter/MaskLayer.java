package com.meltavex.filter;

/**
 * A sticker anchored to a frame edge; always shown once it has an image.
 */
public class MaskLayer extends StickerLayer {

	public MaskLayer() {
		visible = 1;
	}
}
