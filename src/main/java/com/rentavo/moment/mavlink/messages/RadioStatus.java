/*
 * Unpacks the first four RADIO_STATUS fields in wire order: two 16-bit counters, then two 8-bit
 * signal levels. Any later payload bytes are not read.
 */
package com.rentavo.moment.mavlink.messages;

import java.nio.ByteBuffer;

/** RADIO_STATUS (109): the link's signal levels. */
public class RadioStatus extends MavLinkMessage {
    public static final int MSG_ID = 109;

    public int rxerrors;
    public int fixed;
    public int rssi;
    public int remrssi;

    public RadioStatus() {
        super(MSG_ID);
    }

    @Override
    protected void unpackPayload(ByteBuffer b) {
        rxerrors = b.getShort() & 0xFFFF;
        fixed = b.getShort() & 0xFFFF;
        // Masking keeps the byte unsigned, so 0xC8 reads as 200, not -56.
        rssi = b.get() & 0xFF;
        remrssi = b.get() & 0xFF;
    }
}
