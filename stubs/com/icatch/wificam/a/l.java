/*
 * Stand-in for a class of the camera vendor SDK (com.icatch.wificam, short letter names; no registry
 * serves it), working on the in-process camera of CameraDevice: the video playback client: plays a movie of the card (position in seconds, pause, resume, seek, stop).
 */
package com.icatch.wificam.a;

public class l {
    private final k session;
    private com.icatch.wificam.a.b.d playing;
    private long startedAt;
    private double pausedAt = -1;

    l(k session) {
        this.session = session;
    }

    private CameraDevice camera() {
        session.check();
        return CameraDevice.INSTANCE;
    }

    private void playingCheck() {
        camera();
        if (playing == null) {
            throw new com.icatch.wificam.a.a.aa("nothing played");
        }
    }

    /** Plays the movie from its start. */
    public synchronized boolean a(com.icatch.wificam.a.b.d file) {
        camera().fileOf(file);
        playing = file;
        startedAt = System.currentTimeMillis();
        pausedAt = -1;
        return true;
    }

    /** Stops playing. */
    public synchronized boolean a() {
        camera();
        boolean was = playing != null;
        playing = null;
        return was;
    }

    /** Pauses. */
    public synchronized boolean f() {
        playingCheck();
        if (pausedAt >= 0) {
            throw new com.icatch.wificam.a.a.s("already paused");
        }
        pausedAt = e();
        return true;
    }

    /** Resumes. */
    public synchronized boolean g() {
        playingCheck();
        if (pausedAt < 0) {
            throw new com.icatch.wificam.a.a.w("not paused");
        }
        startedAt = System.currentTimeMillis() - (long) (pausedAt * 1000);
        pausedAt = -1;
        return true;
    }

    /** Position, seconds. */
    public synchronized double e() {
        playingCheck();
        return pausedAt >= 0 ? pausedAt : (System.currentTimeMillis() - startedAt) / 1000.0;
    }

    /** True while paused. */
    public synchronized boolean d() {
        playingCheck();
        return pausedAt >= 0;
    }

    public synchronized com.icatch.wificam.a.b.a c() {
        playingCheck();
        return new com.icatch.wificam.a.b.a();
    }

    /** The movie's format, with its mean bit rate. */
    public synchronized com.icatch.wificam.a.b.l b() {
        playingCheck();
        return new com.icatch.wificam.a.b.l(134, CameraDevice.FRAME_W, CameraDevice.FRAME_H,
                camera().bitrateOf(playing), 5);
    }

    /** Moves to the position, seconds. */
    public synchronized boolean a(double position) {
        playingCheck();
        if (position < 0) {
            throw new com.icatch.wificam.a.a.x("position " + position);
        }
        if (pausedAt >= 0) {
            pausedAt = position;
        } else {
            startedAt = System.currentTimeMillis() - (long) (position * 1000);
        }
        return true;
    }
}
