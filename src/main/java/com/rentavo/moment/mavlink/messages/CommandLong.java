/*
 * Builds COMMAND_LONG for sending. packPayload writes 33 bytes in wire order: seven floats (28
 * bytes), then the command as 16 bits, then target system, target component and confirmation as
 * one byte each.
 */
package com.rentavo.moment.mavlink.messages;

import java.nio.ByteBuffer;

/** COMMAND_LONG (76): a MAV_CMD with up to seven parameters. */
public class CommandLong extends MavLinkMessage {
    public static final int MSG_ID = 76;
    /**
     * For takeoff, param7 (params[6]) holds the altitude.
     */
    public static final int MAV_CMD_NAV_TAKEOFF = 22;
    public static final int MAV_CMD_DO_SET_HOME = 179;
    public static final int MAV_CMD_PREFLIGHT_CALIBRATION = 241;
    public static final int MAV_CMD_COMPONENT_ARM_DISARM = 400;

    /** param1 to param7 */
    public final float[] params = new float[7];
    /**
     * Only the low 16 bits go on the wire, which is enough for ids up to 65535 such as 400.
     */
    public int command;
    public int targetSystem;
    public int targetComponent;
    /**
     * Stays 0 unless set.
     */
    public int confirmation;

    public CommandLong() {
        super(MSG_ID);
    }

    public CommandLong(int targetSystem, int targetComponent, int command) {
        super(MSG_ID);
        this.targetSystem = targetSystem;
        this.targetComponent = targetComponent;
        this.command = command;
    }

    @Override
    protected void packPayload(ByteBuffer b) {
        for (float param : params) {
            b.putFloat(param);
        }
        b.putShort((short) command);
        b.put((byte) targetSystem);
        b.put((byte) targetComponent);
        b.put((byte) confirmation);
    }
}
