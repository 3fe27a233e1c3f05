/*
 * Packs a PARAM_SET payload following MAVLink's largest-field-first wire order: the float value,
 * the two target bytes, the name with 16 passed as its width, and finally the type byte.
 */
package com.rentavo.moment.mavlink.messages;

import java.nio.ByteBuffer;

/** PARAM_SET (23). */
public class ParamSet extends MavLinkMessage {
    public static final int MSG_ID = 23;
    public static final int MAV_PARAM_TYPE_REAL32 = 9;

    public float paramValue;
    public int targetSystem;
    public int targetComponent;
    public String paramId = "";
    /**
     * Defaults to REAL32, matching the float that is always written for paramValue.
     */
    public int paramType = MAV_PARAM_TYPE_REAL32;

    public ParamSet() {
        super(MSG_ID);
    }

    @Override
    protected void packPayload(ByteBuffer b) {
        b.putFloat(paramValue);
        b.put((byte) targetSystem);
        b.put((byte) targetComponent);
        writeString(b, paramId, 16);
        b.put((byte) paramType);
    }
}
