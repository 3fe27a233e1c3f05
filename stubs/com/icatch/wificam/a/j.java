/*
 * Stand-in for a class of the camera vendor SDK (com.icatch.wificam, short letter names; no registry
 * serves it), working on the in-process camera of CameraDevice: the camera state client.
 */
package com.icatch.wificam.a;

public class j {
    private final k session;

    j(k session) {
        this.session = session;
    }

    /** True while a movie is being recorded. */
    public boolean a() {
        session.check();
        return CameraDevice.INSTANCE.isRecording();
    }
}
