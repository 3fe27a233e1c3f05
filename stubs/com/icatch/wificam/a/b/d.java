/*
 * Stand-in for a data type of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it): a file on the camera, known by its handle.
 */
package com.icatch.wificam.a.b;

public class d {
    private int handle;
    private String name;
    private String date;
    private e type;
    private long size;

    public d(int handle) {
        this(handle, null, null, e.ICH_TYPE_UNKNOWN, 0);
    }

    public d(int handle, String name, String date, e type, long size) {
        this.handle = handle;
        this.name = name;
        this.date = date;
        this.type = type;
        this.size = size;
    }

    /** The handle, stable for one file. */
    public int a() {
        return handle;
    }

    /** The file name. */
    public String c() {
        return name;
    }

    /** The date, "yyyyMMddTHHmmss". */
    public String d() {
        return date;
    }

    public e e() {
        return type;
    }

    /** The size in bytes. */
    public long f() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof d && ((d) o).handle == handle;
    }

    @Override
    public int hashCode() {
        return handle;
    }
}
