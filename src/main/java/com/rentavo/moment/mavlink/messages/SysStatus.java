package com.rentavo.moment.mavlink.messages;

import java.nio.ByteBuffer;

/** SYS_STATUS (1): the battery fields are the ones read. */
public class SysStatus extends MavLinkMessage {
    public static final int MSG_ID = 1;

    /** mV */
    public int voltageBattery;
    /** cA, -1 when unknown */
    public int currentBattery;
    /** %, -1 when unknown */
    public int batteryRemaining;

    public SysStatus() {
        super(MSG_ID);
    }

    @Override
    protected void unpackPayload(ByteBuffer b) {
        // sensors present, enabled, health (u32 x3), load (u16)
        b.position(14);
        voltageBattery = b.getShort() & 0xFFFF;
        currentBattery = b.getShort();
        // drop rate, comm errors, errors count 1-4 (u16 x6)
        b.position(30);
        batteryRemaining = b.get();
    }

    @Override
    public String toString() {
        return "SysStatus{voltage=" + voltageBattery + ", current=" + currentBattery + ", remaining=" + batteryRemaining + "}";
    }
}
