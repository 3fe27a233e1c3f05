/*
 * Unpacks VFR_HUD in wire order: four floats, then heading and throttle as 16-bit words. toString
 * reports only altitude, climb and ground speed.
 */
package com.rentavo.moment.mavlink.messages;

import java.nio.ByteBuffer;

/** VFR_HUD (74): speeds in m/s, altitude in m. */
public class VfrHud extends MavLinkMessage {
    public static final int MSG_ID = 74;

    public float airspeed;
    public float groundspeed;
    public float alt;
    public float climb;
    public int heading;
    public int throttle;

    public VfrHud() {
        super(MSG_ID);
    }

    @Override
    protected void unpackPayload(ByteBuffer b) {
        airspeed = b.getFloat();
        groundspeed = b.getFloat();
        alt = b.getFloat();
        climb = b.getFloat();
        // Heading is read as a signed value; throttle on the next line is masked to 0..65535.
        heading = b.getShort();
        throttle = b.getShort() & 0xFFFF;
    }

    @Override
    public String toString() {
        return "VfrHud{alt=" + alt + ", climb=" + climb + ", groundspeed=" + groundspeed + "}";
    }
}
