/*
 * Stand-in for a data type of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it): the parameters of an MJPG stream: width, height, bitrate, quality.
 */
package com.icatch.wificam.a.b;

public class h {
    private int width;
    private int height;
    private int bitrate;
    private int quality;

    public h() {
        this(0, 0, 0, 50);
    }

    public h(int width, int height, int bitrate, int quality) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.quality = quality;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }
}
