/*
 * Uploads the owner's bitmap as its second texture on unit 3 the first time it runs; if the owner
 * already has a texture id, nothing happens.
 */
package com.meltavex.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

final class SecondTextureUploadTask implements Runnable {

	final SecondTextureFilter owner;
	final Bitmap bitmap;

	SecondTextureUploadTask(SecondTextureFilter owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}


	@Override
	public final void run() {
		if (owner.textureId == -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
			owner.textureId = OpenGlUtils.loadTexture(bitmap, -1, true);
		}
	}
}
