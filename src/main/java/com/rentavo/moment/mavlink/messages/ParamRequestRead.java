/*
 * Packs a PARAM_REQUEST_READ payload for sending. Fields go out in MAVLink's size-sorted wire
 * order: the 16-bit index first, then the two target bytes, then the name with 16 passed as its
 * field width.
 */
package com.rentavo.moment.mavlink.messages;

import java.nio.ByteBuffer;

/** PARAM_REQUEST_READ (20): by name when paramIndex is -1. */
public class ParamRequestRead extends MavLinkMessage {
    public static final int MSG_ID = 20;

    public int paramIndex = -1;
    public int targetSystem;
    public int targetComponent;
    public String paramId = "";

    public ParamRequestRead() {
        super(MSG_ID);
    }

    @Override
    protected void packPayload(ByteBuffer b) {
        // The default -1 casts to the all-ones 16-bit index.
        b.putShort((short) paramIndex);
        b.put((byte) targetSystem);
        b.put((byte) targetComponent);
        writeString(b, paramId, 16);
    }
}
