/*
 * Stand-in for a class of the camera vendor SDK (com.icatch.wificam, short letter names; no registry
 * serves it), working on the in-process camera of CameraDevice: the camera files client (list, thumbnail, read, download, delete).
 */
package com.icatch.wificam.a;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class f {
    private final k session;

    f(k session) {
        this.session = session;
    }

    private CameraDevice camera() {
        session.check();
        return CameraDevice.INSTANCE;
    }

    /** Cancels the running download. */
    public boolean a() {
        camera().cancelTransfer();
        return true;
    }

    /** The thumbnail: the picture itself, or a movie's first frame. */
    public com.icatch.wificam.a.b.f b(com.icatch.wificam.a.b.d file) {
        byte[] jpeg = CameraDevice.firstJpeg(bytes(file));
        if (jpeg == null) {
            throw new com.icatch.wificam.a.a.b("no picture in " + file.a());
        }
        return new com.icatch.wificam.a.b.f(jpeg, jpeg.length);
    }

    public List<com.icatch.wificam.a.b.d> a(com.icatch.wificam.a.b.e type) {
        return camera().list(type);
    }

    public boolean a(com.icatch.wificam.a.b.d file) {
        return camera().fileOf(file).delete();
    }

    /** Downloads the file to the local path, blocking, in chunks. */
    public boolean a(com.icatch.wificam.a.b.d file, String path) {
        try {
            return camera().download(file, path);
        } catch (IOException ex) {
            throw new com.icatch.wificam.a.a.f(ex.toString());
        }
    }

    /** The whole file. */
    public com.icatch.wificam.a.b.f c(com.icatch.wificam.a.b.d file) {
        byte[] data = bytes(file);
        return new com.icatch.wificam.a.b.f(data, data.length);
    }

    private byte[] bytes(com.icatch.wificam.a.b.d file) {
        File source = camera().fileOf(file);
        try {
            return CameraDevice.read(source);
        } catch (IOException ex) {
            throw new com.icatch.wificam.a.a.f(ex.toString());
        }
    }
}
