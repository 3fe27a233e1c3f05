/*
 * Stand-in for a class of the camera vendor SDK (com.icatch.wificam, short letter names; no registry
 * serves it), working on the in-process camera of CameraDevice: a session with the camera: open, check, close, and its seven clients.
 */
package com.icatch.wificam.a;

public class k {
    private boolean open;
    private final f files = new f(this);
    private final c control = new c(this);
    private final g stream = new g(this);
    private final l video = new l(this);
    private final h properties = new h(this);
    private final d device = new d();
    private final j state = new j(this);

    /** Opens the session: the camera answers when its card folder is there (made if missing). */
    public boolean a() {
        java.io.File folder = CameraDevice.INSTANCE.folder();
        open = folder.isDirectory() || folder.mkdirs();
        return open;
    }

    /** Checks the session: open and the camera still answering. */
    public boolean b() {
        return open && CameraDevice.INSTANCE.cardPresent();
    }

    /** Closes the session; its clients refuse from now on. */
    public void j() {
        if (open) {
            CameraDevice.INSTANCE.stopStream();
        }
        open = false;
    }

    void check() {
        if (!open) {
            throw new com.icatch.wificam.a.a.j("session not open");
        }
    }

    public d c() {
        check();
        return device;
    }

    public j d() {
        check();
        return state;
    }

    public g e() {
        check();
        return stream;
    }

    public c f() {
        check();
        return control;
    }

    public h g() {
        check();
        return properties;
    }

    public f h() {
        check();
        return files;
    }

    public l i() {
        check();
        return video;
    }
}
