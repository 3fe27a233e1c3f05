/*
 * Stand-in for a data type of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it): the parameters of a custom-URL (H264) stream: port and url.
 */
package com.icatch.wificam.a.b;

public class b {
    private int port;
    private String url;

    public b(int port, String url) {
        this.port = port;
        this.url = url;
    }

    public int a() {
        return port;
    }

    public String b() {
        return url;
    }
}
