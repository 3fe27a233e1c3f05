/*
 * Stand-in for a class of the camera vendor SDK (com.icatch.wificam, short letter names; no registry
 * serves it), working on the in-process camera of CameraDevice: the live stream client. Besides the members the app calls, e() hands out the stream's next JPEG frame for the live view.
 */
package com.icatch.wificam.a;

import java.io.IOException;

public class g {
    private final k session;

    g(k session) {
        this.session = session;
    }

    private CameraDevice camera() {
        session.check();
        return CameraDevice.INSTANCE;
    }

    /** Starts the custom-URL stream ("H264?W=..&H=..&BR=..") in the given preview mode. */
    public boolean a(com.icatch.wificam.a.b.b url, com.icatch.wificam.a.b.j mode, boolean audio) {
        CameraDevice camera = camera();
        String spec = url.b();
        int codec = spec.startsWith("H264") ? 41 : 134;
        camera.startStream(new com.icatch.wificam.a.b.l(codec, param(spec, "W", 1280), param(spec, "H", 720),
                param(spec, "BR", 4000000), camera.getInt(55214)));
        return true;
    }

    /** Starts the MJPG stream in the given preview mode. */
    public boolean a(com.icatch.wificam.a.b.h info, com.icatch.wificam.a.b.j mode, boolean audio) {
        CameraDevice camera = camera();
        com.icatch.wificam.a.b.l offered = camera.streamFormat();
        camera.startStream(new com.icatch.wificam.a.b.l(134, info.a() > 0 ? info.a() : offered.c(),
                info.b() > 0 ? info.b() : offered.d(), offered.e(), offered.h()));
        return true;
    }

    /** Stops the stream; false when none ran. */
    public boolean a() {
        return camera().stopStream();
    }

    /** The running stream's format: codec 134 MJPG or 41 H264. */
    public com.icatch.wificam.a.b.l b() {
        com.icatch.wificam.a.b.l format = camera().runningStream();
        if (format == null) {
            throw new com.icatch.wificam.a.a.aa("no stream");
        }
        return format;
    }

    /** True while a stream runs. */
    public boolean d() {
        return camera().runningStream() != null;
    }

    public com.icatch.wificam.a.b.a c() {
        b();
        return new com.icatch.wificam.a.b.a();
    }

    /** The next JPEG frame of the running stream, paced at its frame rate; aa when none runs. */
    public com.icatch.wificam.a.b.f e() {
        try {
            byte[] frame = camera().nextFrame();
            return new com.icatch.wificam.a.b.f(frame, frame.length);
        } catch (IOException ex) {
            throw new com.icatch.wificam.a.a.aa(ex.toString());
        } catch (InterruptedException ex) {
            throw new com.icatch.wificam.a.a.aa(ex.toString());
        }
    }

    private static int param(String spec, String name, int fallback) {
        for (String part : spec.substring(spec.indexOf('?') + 1).split("&")) {
            if (part.startsWith(name + "=")) {
                return Integer.parseInt(part.substring(name.length() + 1));
            }
        }
        return fallback;
    }
}
