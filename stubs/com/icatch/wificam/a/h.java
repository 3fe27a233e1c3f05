/*
 * Stand-in for a class of the camera vendor SDK (com.icatch.wificam, short letter names; no registry
 * serves it), working on the in-process camera of CameraDevice: the properties client. Properties keep the values set; a value outside the supported list is refused; an unknown id throws a.g.
 */
package com.icatch.wificam.a;

import java.util.ArrayList;
import java.util.List;

public class h {
    private final k session;

    h(k session) {
        this.session = session;
    }

    private CameraDevice camera() {
        session.check();
        return CameraDevice.INSTANCE;
    }

    public int a(int id) {
        return camera().getInt(id);
    }

    public boolean a(int id, int value) {
        return camera().setInt(id, value);
    }

    public boolean a(int id, String value) {
        return camera().setString(id, value);
    }

    public String c(int id) {
        return camera().getString(id);
    }

    /** The supported values of a property. */
    public List<Integer> b(int id) {
        return camera().supportedValues(id);
    }

    /** The supported property ids. */
    public List<Integer> r() {
        return camera().propertyIds();
    }

    /** The preview stream the camera offers. */
    public com.icatch.wificam.a.b.l t() {
        return camera().streamFormat();
    }

    public List<com.icatch.wificam.a.b.l> s() {
        List<com.icatch.wificam.a.b.l> list = new ArrayList<com.icatch.wificam.a.b.l>();
        list.add(t());
        return list;
    }

    /** Preview cache time, ms. */
    public int u() {
        return camera().cacheMs;
    }

    /** Capture delay, ms. */
    public int f() {
        return camera().getInt(CameraDevice.PROP_CAPTURE_DELAY);
    }

    /** Supported video sizes. */
    public List<String> g() {
        return camera().supportedStrings(CameraDevice.PROP_VIDEO_SIZE);
    }

    /** Supported image sizes. */
    public List<String> h() {
        return camera().supportedStrings(CameraDevice.PROP_IMAGE_SIZE);
    }

    private boolean supports(int id) {
        return camera().hasProperty(id);
    }

    private boolean isOn(int id) {
        return supports(id) && camera().getInt(id) != 0;
    }

    public boolean e(int id) {
        return supports(id);
    }

    public boolean f(int id) {
        return supports(id);
    }

    public boolean h(int id) {
        return supports(id);
    }

    public boolean j(int id) {
        return supports(id);
    }

    public boolean k(int id) {
        return supports(id);
    }

    public boolean d(int id) {
        return isOn(id);
    }

    public boolean g(int id) {
        return isOn(id);
    }

    public boolean i(int id) {
        return isOn(id);
    }

    public List<Integer> c() {
        return r();
    }

    public List<Integer> e() {
        return r();
    }

    public List<Integer> i() {
        return r();
    }

    /** Camera modes as numbers: 1 still, 2 video, 4 time-lapse. */
    public List<Integer> a() {
        camera();
        List<Integer> modes = new ArrayList<Integer>();
        modes.add(1);
        modes.add(2);
        modes.add(4);
        return modes;
    }

    /** Supported stream frame rates. */
    public List<Integer> o() {
        return camera().supportedValues(55214);
    }

    /** Supported stream bitrates. */
    public List<Integer> m() {
        List<Integer> rates = new ArrayList<Integer>();
        rates.add(camera().streamFormat().e());
        return rates;
    }

    public List<Integer> k() {
        return m();
    }

    /** Current mode: 2 while a movie is recorded, else 1. */
    public int d() {
        return camera().isRecording() ? 2 : 1;
    }

    public int b() {
        camera();
        return 0;
    }

    public int l() {
        camera();
        return 0;
    }

    /** White balance. */
    public int j() {
        return camera().getInt(20485);
    }

    public int n() {
        return camera().streamFormat().h();
    }

    public int p() {
        return camera().streamFormat().c();
    }

    public int q() {
        camera();
        return 0;
    }
}
