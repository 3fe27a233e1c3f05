/*
 * Picks one of four coordinate tables by Rotation, and any unknown value falls back to COORDS. It
 * then mirrors the table: a horizontal flip replaces each x with 1 - x and a vertical flip each y
 * with 1 - y. For example, the first vertex (0, 1) of COORDS becomes (0, 0).
 */
package com.meltavex.filter;

/**
 * Texture coordinates of the full quad for each Rotation, optionally flipped.
 */
public final class TextureCoordinates {
	public static final float[] COORDS = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f,
	};
	private static final float[] ROTATED_90 = {
			1.0f, 1.0f,
			1.0f, 0.0f,
			0.0f, 1.0f,
			0.0f, 0.0f,
	};
	private static final float[] ROTATED_180 = {
			1.0f, 0.0f,
			0.0f, 0.0f,
			1.0f, 1.0f,
			0.0f, 1.0f,
	};
	private static final float[] ROTATED_270 = {
			0.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 0.0f,
			1.0f, 1.0f,
	};

	private TextureCoordinates() {
	}

	public static float[] getCoordinates(int rotation, boolean flipHorizontal, boolean flipVertical) {
		float[] coords;
		if (rotation == Rotation.ROTATION_90) {
			// Cloned so the flips never change the shared tables.
			coords = ROTATED_90.clone();
		} else if (rotation == Rotation.ROTATION_180) {
			coords = ROTATED_180.clone();
		} else if (rotation == Rotation.ROTATION_270) {
			coords = ROTATED_270.clone();
		} else {
			coords = COORDS.clone();
		}
		for (int i = 0; i < coords.length; i += 2) {
			if (flipHorizontal) {
				coords[i] = 1.0f - coords[i];
			}
			if (flipVertical) {
				coords[i + 1] = 1.0f - coords[i + 1];
			}
		}
		return coords;
	}
}
