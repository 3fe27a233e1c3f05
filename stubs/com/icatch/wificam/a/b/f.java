/*
 * Stand-in for a data type of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it): a byte buffer and its valid length.
 */
package com.icatch.wificam.a.b;

public class f {
    private byte[] data;
    private int length;

    public f(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    public byte[] a() {
        return data;
    }

    public int b() {
        return length;
    }
}
