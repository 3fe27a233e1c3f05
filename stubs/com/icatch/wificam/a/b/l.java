/*
 * Stand-in for a data type of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it): a stream or video format: codec, width, height, bitrate, frame rate.
 */
package com.icatch.wificam.a.b;

public class l {
    private int codec;
    private int width;
    private int height;
    private int bitrate;
    private int fps;

    public l(int codec, int width, int height, int bitrate, int fps) {
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.fps = fps;
    }

    /** The codec: 134 MJPG stream, 41 H264, 64 MJPG (as a property value). */
    public int b() {
        return codec;
    }

    public int c() {
        return width;
    }

    public int d() {
        return height;
    }

    public int e() {
        return bitrate;
    }

    public int h() {
        return fps;
    }
}
