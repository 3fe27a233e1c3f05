package com.meltavex.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;

/**
 * Renders one bitmap through a filter into an offscreen pbuffer (OffscreenEglContext) and reads
 * the result back. All calls belong on the thread that called initPixelBuffer.
 */
public final class PixelBufferHolder {
	private static final String TAG = "PixelBufferHolder";
	private ChainedFilter filter;
	private int rotation = Rotation.NORMAL;
	private OffscreenEglContext eglContext;
	private final FloatBuffer cubeBuffer;
	private final FloatBuffer textureBuffer;

	public PixelBufferHolder(Context context) {
		cubeBuffer = ByteBuffer.allocateDirect(BaseCameraRenderer.QUAD_VERTICES.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		cubeBuffer.put(BaseCameraRenderer.QUAD_VERTICES).position(0);
		textureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.COORDS.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void setFilter(ChainedFilter filter) {
		this.filter = filter;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/** Makes a width x height pbuffer current on this thread and sets the filter up for it. */
	public void initPixelBuffer(int width, int height) {
		eglContext = new OffscreenEglContext(width, height);
		filter.init();
		GLES20.glUseProgram(filter.getProgram());
		filter.onOutputSizeChanged(width, height);
	}

	/**
	 * Draws bitmap through the filter and returns the pbuffer's pixels as a new bitmap of the
	 * same size. glReadPixels reads bottom-up, so the quad is drawn flipped vertically.
	 */
	public Bitmap processBitmap(Bitmap bitmap) {
		if (!Thread.currentThread().getName().equals(eglContext.threadName)) {
			Log.e(TAG, "processBitmap: not the thread that owns the pbuffer");
			return null;
		}
		int width = eglContext.width;
		int height = eglContext.height;
		textureBuffer.clear();
		textureBuffer.put(TextureCoordinates.getCoordinates(rotation, false, true)).position(0);
		int texture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
		GLES20.glViewport(0, 0, width, height);
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		filter.onDraw(texture, cubeBuffer, textureBuffer);
		IntBuffer pixels = IntBuffer.allocate(width * height);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		GLES20.glDeleteTextures(1, new int[]{texture}, 0);
		eglContext.pixelBuffer = pixels;
		eglContext.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		eglContext.bitmap.copyPixelsFromBuffer(pixels);
		return eglContext.bitmap;
	}

	/** Destroys the filter and the pbuffer; initPixelBuffer makes new ones. */
	public void destroy() {
		if (eglContext == null) {
			return;
		}
		if (filter != null) {
			filter.destroy();
		}
		EGL10 egl = eglContext.egl;
		egl.eglMakeCurrent(eglContext.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(eglContext.eglDisplay, eglContext.eglSurface);
		egl.eglDestroyContext(eglContext.eglDisplay, eglContext.eglContext);
		egl.eglTerminate(eglContext.eglDisplay);
		eglContext = null;
	}
}
