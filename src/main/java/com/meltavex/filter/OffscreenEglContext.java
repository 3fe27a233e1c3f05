/*
 * Creates a headless OpenGL ES 2.0 rendering target. It initializes the default EGL display, picks
 * an 8-bit RGBA config with no depth or stencil, creates a context and a width×height pbuffer
 * surface, and makes them current on the constructing thread. The EGL handles, the GL object and
 * the thread name are kept in public fields.
 */
package com.meltavex.filter;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public final class OffscreenEglContext {

    public Bitmap bitmap = null;
    IntBuffer pixelBuffer = null;

    public GLSurfaceView.Renderer renderer;
    public String threadName;

    public EGL10 egl;
    public EGLDisplay eglDisplay;
    public EGLSurface eglSurface;
    public EGLConfig eglConfig;
    public EGLContext eglContext;
    public GL10 gl;

    public int width, height;
    EGLConfig[] eglConfigs;

    public OffscreenEglContext(int width, int height) {
        this.width = width;
        this.height = height;

        int[] version = new int[2];
        int[] attribList = {
                EGL10.EGL_WIDTH, width,
                EGL10.EGL_HEIGHT, height,
                EGL10.EGL_NONE
        };

        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if(!egl.eglInitialize(eglDisplay, version))
            throw new IllegalStateException("mEGL.eglInitialize fail");
            int[] configAttribs = {
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
            };

            int[] numConfigs = new int[1];
            // The first call passes a null array and only counts matching configs. The second call
            // fills an array of that size. If none match, eglConfigs is empty and reading index 0
            // throws ArrayIndexOutOfBoundsException.
            egl.eglChooseConfig(eglDisplay, configAttribs, null, 0, numConfigs);

            int numEglConfigs = numConfigs[0];
            eglConfigs = new EGLConfig[numEglConfigs];
            egl.eglChooseConfig(eglDisplay, configAttribs, eglConfigs, numEglConfigs, numConfigs);
            eglConfig = eglConfigs[0];

        int[] contextAttribList = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribList);
        eglSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, attribList);
        // Binds the context and surface to the calling thread only, so GL calls made from any
        // other thread do not reach this context.
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        gl = (GL10)eglContext.getGL();

        // Records the thread on which the context was made current.
        threadName = Thread.currentThread().getName();
    }
}
