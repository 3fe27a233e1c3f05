/*
 * Sets up the GL side of the camera pipeline. It rejects devices below OpenGL ES 2.0, then creates
 * a RenderState and a CameraRenderer that is given that state and the context.
 */
package com.meltavex.filter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public final class GlEnvironment {

    private final Context context;
    //渲染状态
    private RenderState renderState;
    private final CameraRenderer pipeline;
    //GL构造函数
    public GlEnvironment(Context context) {
        boolean supportsGLES2;   //是否支持GLES2
        //获取系统服务中的ACTIVITY实例
        ConfigurationInfo configurationInfo =
                ((ActivityManager)
                 context.getSystemService(Context.ACTIVITY_SERVICE))
                    .getDeviceConfigurationInfo();
                //获取GLES版本，0x20000 即 OpenGL ES 2.0
        supportsGLES2 =
                configurationInfo.reqGlEsVersion >=
                    0x20000;
        // The major version sits in the upper 16 bits, so ES 3.0 (0x30000) also passes; on failure
        // the throw comes before any renderer is built.
        if (!supportsGLES2) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on"
                    + " this phone.");
        }
        this.context = context;
        this.renderState = new RenderState();

        this.pipeline = new CameraRenderer(renderState, this.context);
    }
}
