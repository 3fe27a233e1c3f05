package com.meltavex.filter;

/**
 * A sticker placed beside the face or at the frame's side, shown while visible is 1.
 */
public class BackgroundLayer extends StickerLayer {

	public void setVisible(int visible) {
		this.visible = visible;
	}
}
