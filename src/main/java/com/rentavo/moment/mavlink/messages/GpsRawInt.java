/*
 * Decodes GPS_RAW_INT from a little-endian buffer: a 64-bit time, three signed ints, four unsigned
 * shorts and two unsigned bytes, in that order. The app only receives it, so nothing is packed.
 */
package com.rentavo.moment.mavlink.messages;

import java.nio.ByteBuffer;

/** GPS_RAW_INT (24). */
public class GpsRawInt extends MavLinkMessage {
    public static final int MSG_ID = 24;

    public long timeUsec;
    public int lat;
    public int lon;
    public int alt;
    /** HDOP x100, 65535 when unknown */
    public int eph;
    public int epv;
    public int vel;
    public int cog;
    public int fixType;
    public int satellitesVisible;

    public GpsRawInt() {
        super(MSG_ID);
    }

    @Override
    protected void unpackPayload(ByteBuffer b) {
        timeUsec = b.getLong();
        lat = b.getInt();
        lon = b.getInt();
        alt = b.getInt();
        // Each short is masked to 0..65535, so the unknown marker reads as 65535 rather than -1.
        eph = b.getShort() & 0xFFFF;
        epv = b.getShort() & 0xFFFF;
        vel = b.getShort() & 0xFFFF;
        cog = b.getShort() & 0xFFFF;
        // Each byte is masked to 0..255, so a satellite count above 127 stays positive.
        fixType = b.get() & 0xFF;
        satellitesVisible = b.get() & 0xFF;
    }

    @Override
    public String toString() {
        return "GpsRawInt{eph=" + eph + ", fixType=" + fixType + ", satellites=" + satellitesVisible + "}";
    }
}
