/*
 * Decodes GLOBAL_POSITION_INT from a little-endian buffer: an unsigned 32-bit boot time, then four
 * signed ints. Nothing is packed, because the app only receives it.
 */
package com.rentavo.moment.mavlink.messages;

import java.nio.ByteBuffer;

/** GLOBAL_POSITION_INT (33): lat/lon in degrees x1e7. */
public class GlobalPositionInt extends MavLinkMessage {
    public static final int MSG_ID = 33;

    public long timeBootMs;
    public int lat;
    public int lon;
    public int alt;
    public int relativeAlt;

    public GlobalPositionInt() {
        super(MSG_ID);
    }

    @Override
    protected void unpackPayload(ByteBuffer b) {
        // Masking into a long keeps boot times above 2^31 ms positive.
        timeBootMs = b.getInt() & 0xFFFFFFFFL;
        lat = b.getInt();
        lon = b.getInt();
        alt = b.getInt();
        relativeAlt = b.getInt();
    }

    @Override
    public String toString() {
        return "GlobalPositionInt{lat=" + lat + ", lon=" + lon + "}";
    }
}
