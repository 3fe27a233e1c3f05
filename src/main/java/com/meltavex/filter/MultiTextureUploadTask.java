/*
 * Uploads up to four bitmaps into the filter's texture2Id to texture5Id on texture units 3 to 6,
 * in that pairing. Only slots still holding -1 are loaded, so running it again leaves
 * already-loaded textures alone. It makes OpenGL calls, so it must run where the filter's GL
 * context is current.
 */
package com.meltavex.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

final class MultiTextureUploadTask implements Runnable  {	
	/**
	 * The first bitmap fills texture2Id on unit 3, and each later one moves up one id and one
	 * unit.
	 */
	final Bitmap firstBitmap;
	final Bitmap secondBitmap;
	final Bitmap thirdBitmap;
	final Bitmap fourthBitmap;
	final MultiTextureFilter	filter;
	
	MultiTextureUploadTask(MultiTextureFilter filter, Bitmap bitmap1,
			Bitmap bitmap2,Bitmap bitmap3,Bitmap bitmap4){
		this.filter = filter;
		this.firstBitmap = bitmap1;
		this.secondBitmap = bitmap2;
		this.thirdBitmap = bitmap3;
		this.fourthBitmap = bitmap4;
	}
	

	@Override
	public final void run() {
		// -1 means not loaded yet. The active unit is chosen before loadTexture, so any bind it
		// makes lands on unit 3.
		if(filter.texture2Id==-1)
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
			// The -1 argument asks loadTexture for a new texture, and the returned id replaces the
			// marker so this slot is skipped next time.
			filter.texture2Id=OpenGlUtils.loadTexture(firstBitmap, -1, true);
		}
		if(filter.texture3Id==-1)
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
			filter.texture3Id=OpenGlUtils.loadTexture(secondBitmap, -1, true);
		}
		if(filter.texture4Id==-1)
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
			filter.texture4Id=OpenGlUtils.loadTexture(thirdBitmap, -1, true);
		}
		if(filter.texture5Id==-1)
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
			filter.texture5Id=OpenGlUtils.loadTexture(fourthBitmap, -1, true);
		}
	}
	
}
