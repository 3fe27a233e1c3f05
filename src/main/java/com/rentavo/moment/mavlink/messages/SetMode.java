/*
 * Packs SET_MODE: the 32-bit custom mode, then the target system and base mode bytes.
 */
package com.rentavo.moment.mavlink.messages;

import java.nio.ByteBuffer;

/** SET_MODE (11). */
public class SetMode extends MavLinkMessage {
    public static final int MSG_ID = 11;
    public static final int MAV_MODE_FLAG_CUSTOM_MODE_ENABLED = 1;

    public long customMode;
    public int targetSystem;
    public int baseMode;

    public SetMode() {
        super(MSG_ID);
    }

    @Override
    protected void packPayload(ByteBuffer b) {
        // The cast keeps the low 32 bits, so 4294967295 is sent as FF FF FF FF, its unsigned
        // 32-bit value.
        b.putInt((int) customMode);
        b.put((byte) targetSystem);
        b.put((byte) baseMode);
    }
}
