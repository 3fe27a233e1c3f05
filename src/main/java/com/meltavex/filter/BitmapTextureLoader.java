/*
 * Runnable that turns two bitmaps into GL textures for a ThreeInputFilter and stores the ids in
 * the filter's texture2Id and texture3Id, so it has to run on the thread that owns the GL context.
 */
package com.meltavex.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

final class BitmapTextureLoader implements Runnable {
    final ThreeInputFilter filter;
    final Bitmap firstBitmap;
    final Bitmap secondBitmap;

    BitmapTextureLoader(ThreeInputFilter filter, Bitmap firstBitmap, Bitmap secondBitmap) {
        super();
        this.filter = filter;
        this.firstBitmap = firstBitmap;
        this.secondBitmap = secondBitmap;
    }

    @Override
    public final void run() {
        // -1 means no texture yet, so an id that is already set is kept and its bitmap is ignored.
        if(this.filter.texture2Id == -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            this.filter.texture2Id = OpenGlUtils.loadTexture(this.firstBitmap,-1,true);
        }

        if(this.filter.texture3Id == -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            this.filter.texture3Id = OpenGlUtils.loadTexture(this.secondBitmap,-1,true);
        }
    }
}
