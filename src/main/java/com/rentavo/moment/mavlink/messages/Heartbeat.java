/*
 * Decodes HEARTBEAT's 9-byte little-endian payload: an unsigned 32-bit custom mode first, then
 * five single bytes, each masked to 0..255. The app only receives it.
 */
package com.rentavo.moment.mavlink.messages;

import java.nio.ByteBuffer;

/** HEARTBEAT (0): the drone's type, arming, mode and state, once a second. */
public class Heartbeat extends MavLinkMessage {
    public static final int MSG_ID = 0;
    /**
     * Bit 7 of baseMode. (baseMode & MAV_MODE_FLAG_SAFETY_ARMED) != 0 means the drone is armed.
     */
    public static final int MAV_MODE_FLAG_SAFETY_ARMED = 0x80;
    /**
     * The systemStatus value of a system in normal active operation.
     */
    public static final int MAV_STATE_ACTIVE = 4;

    public long customMode;
    public int type;
    public int autopilot;
    public int baseMode;
    public int systemStatus;
    public int mavlinkVersion;

    public Heartbeat() {
        super(MSG_ID);
    }

    @Override
    protected void unpackPayload(ByteBuffer b) {
        customMode = b.getInt() & 0xFFFFFFFFL;
        type = b.get() & 0xFF;
        autopilot = b.get() & 0xFF;
        baseMode = b.get() & 0xFF;
        systemStatus = b.get() & 0xFF;
        mavlinkVersion = b.get() & 0xFF;
    }

    @Override
    public String toString() {
        return "Heartbeat{customMode=" + customMode + ", baseMode=" + baseMode + ", systemStatus=" + systemStatus + "}";
    }
}
