package com.meltavex.filter;

import android.opengl.GLES20;

public final class ReleaseTask extends OneShotTask
{
   final BaseCameraRenderer owner;
   
   public ReleaseTask(BaseCameraRenderer owner)
   {
      this.owner = owner;
   }

   @Override
   public final void run()
   {
      // Deletes the texture held in previewTextureId, then marks it -1 for none.
      GLES20.glDeleteTextures(1, new int[]{owner.previewTextureId}, 0);
      owner.previewTextureId = -1;
   }
}
