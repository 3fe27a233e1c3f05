/*
 * Stand-in for a class of the camera vendor SDK (com.icatch.wificam, short letter names; no registry
 * serves it), working on the in-process camera of CameraDevice: the preview buffer (named b_2, as a class b would clash with the package b).
 */
package com.icatch.wificam.a;

public class b_2 {
    private static b_2 instance;

    private b_2() {
    }

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Sets how long the live view buffers, in ms, never below the minimum. */
    public void a(int cacheMs, int minimumMs) {
        CameraDevice.INSTANCE.cacheMs = Math.max(cacheMs, minimumMs);
    }
}
