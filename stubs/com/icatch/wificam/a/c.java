/*
 * Stand-in for a class of the camera vendor SDK (com.icatch.wificam, short letter names; no registry
 * serves it), working on the in-process camera of CameraDevice: the camera control client (capture, movies, time-lapse, card, events).
 */
package com.icatch.wificam.a;

import java.util.ArrayList;
import java.util.List;

public class c {
    private static final int CUSTOM_OFFSET = 0x10000;
    private final k session;

    c(k session) {
        this.session = session;
    }

    private CameraDevice camera() {
        session.check();
        return CameraDevice.INSTANCE;
    }

    /** Stops a time-lapse; false when none runs. */
    public boolean b() {
        return camera().setTimeLapse(false);
    }

    /** Starts a time-lapse; false when one runs. */
    public boolean h() {
        return camera().setTimeLapse(true);
    }

    /** Captures after the capture delay; the capture-done event follows. */
    public boolean i() {
        return camera().capture(true);
    }

    /** Captures at once, without the capture delay; the capture-done event follows. */
    public boolean j() {
        return camera().capture(false);
    }

    /** Starts a movie; raises the movie-started and timer events. */
    public boolean f() {
        return camera().startMovie();
    }

    /** Stops the movie, which is then on the card; raises the movie-stopped event. */
    public boolean g() {
        return camera().stopMovie();
    }

    public boolean d(int eventId, e listener) {
        camera().addListener(eventId, listener);
        return true;
    }

    public boolean b(int eventId, e listener) {
        return camera().removeListener(eventId, listener);
    }

    /** Custom events are kept apart from the plain ones of the same id. */
    public boolean c(int customEventId, e listener) {
        camera().addListener(CUSTOM_OFFSET + customEventId, listener);
        return true;
    }

    public boolean a(int customEventId, e listener) {
        return camera().removeListener(CUSTOM_OFFSET + customEventId, listener);
    }

    /** The modes the camera offers. */
    public List<com.icatch.wificam.a.b.i> a() {
        camera();
        List<com.icatch.wificam.a.b.i> modes = new ArrayList<com.icatch.wificam.a.b.i>();
        modes.add(com.icatch.wificam.a.b.i.ICH_MODE_VIDEO);
        modes.add(com.icatch.wificam.a.b.i.ICH_MODE_TIMELAPSE);
        return modes;
    }

    /** Free picture slots on the card; 0 without a card. */
    public int c() {
        return camera().freePictures();
    }

    /** Seconds of movie the card still holds; 0 without a card. */
    public int d() {
        return camera().freeSeconds();
    }

    /** True when a card is in. */
    public boolean e() {
        return camera().cardPresent();
    }
}
