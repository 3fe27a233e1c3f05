/*
 * Loads a bitmap into a ThreeInputFilter's third texture on texture unit 4; the GL calls need a
 * current context.
 */
package com.meltavex.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

final class TextureUploadTask implements Runnable {
		final ThreeInputFilter target;
		final Bitmap bitmap;

		TextureUploadTask(ThreeInputFilter filter, Bitmap bitmap) {
			target = filter;
			this.bitmap = bitmap;
		}

		@Override
		public final void run() {
			// An id other than -1 means the texture is already loaded, so running again uploads
			// nothing.
			if (target.texture3Id == -1) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
				target.texture3Id = OpenGlUtils.loadTexture(bitmap, -1, true);
			}
		}
	}
