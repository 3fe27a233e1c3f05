/*
 * Swaps the renderer's chained filter as a GL task. The old filter is destroyed, and the new one
 * is initialized, its program bound and sized to the surface. Only then is ready set, so preview
 * frame tasks stop dropping frames.
 */
package com.meltavex.filter;

import android.opengl.GLES20;
import android.util.Log;

	public final class FilterSetTask extends GlTask {
		final BaseCameraRenderer renderer;
		final ChainedFilter filter;
	    
	    public FilterSetTask(BaseCameraRenderer renderer, ChainedFilter filter) {
	    	this.renderer = renderer;
	    	this.filter = filter;
	    }
	    
		@Override
		public void run() {
			Log.v(BaseCameraRenderer.TAG, "setFilter " + renderer.ready);
	        ChainedFilter oldFilter = renderer.filter;
	        renderer.filter = filter;
	        if (oldFilter != null) {
	        	oldFilter.destroy();
	        }
	        renderer.filter.init();
	        GLES20.glUseProgram(renderer.filter.getProgram());
	        renderer.filter.onOutputSizeChanged(renderer.surfaceWidth, renderer.surfaceHeight);
	        Log.d("guangcan.fan","GPUImageRenderNew setFilter mOutputHeight= "+renderer.surfaceHeight);
	        renderer.ready = true;
		}
	}
