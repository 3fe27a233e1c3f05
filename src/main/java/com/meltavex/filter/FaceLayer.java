package com.meltavex.filter;

/**
 * The sticker worn on a face: placed in the hat rect and turned about the nose point.
 */
public class FaceLayer extends StickerLayer {

	public void setIsOpen(int open) {
		visible = open;
	}

	public void setHatRect(float[] rect) {
		setRect(rect);
	}

	public void setTheta(float slope) {
		this.slope = slope;
	}

	public void setNostPts(float[] point) {
		pivot = point.clone();
	}

	public void setTexelWidth(float width) {
		frameSize[0] = width;
	}

	public void setTexelHeight(float height) {
		frameSize[1] = height;
	}
}
