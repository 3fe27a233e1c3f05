/*
 * Packs REQUEST_DATA_STREAM in MAVLink's size-sorted wire order: the 16-bit rate first, then the
 * four single-byte fields.
 */
package com.rentavo.moment.mavlink.messages;

import java.nio.ByteBuffer;

/** REQUEST_DATA_STREAM (66). */
public class RequestDataStream extends MavLinkMessage {
    public static final int MSG_ID = 66;

    public int reqMessageRate;
    public int targetSystem;
    public int targetComponent;
    public int reqStreamId;
    public int startStop;

    public RequestDataStream() {
        super(MSG_ID);
    }

    @Override
    protected void packPayload(ByteBuffer b) {
        b.putShort((short) reqMessageRate);
        b.put((byte) targetSystem);
        b.put((byte) targetComponent);
        // Each int is cut to its low byte, so only values 0..255 go through unchanged.
        b.put((byte) reqStreamId);
        b.put((byte) startStop);
    }
}
