/*
 * Packs RC_CHANNELS_OVERRIDE: the eight channel values as 16-bit words in array order, then the
 * target system and target component bytes.
 */
package com.rentavo.moment.mavlink.messages;

import java.nio.ByteBuffer;

/** RC_CHANNELS_OVERRIDE (70): channels 1 to 8 in PWM microseconds. */
public class RcChannelsOverride extends MavLinkMessage {
    public static final int MSG_ID = 70;

    /**
     * This array is final and fixed in size. Callers set its elements, and the loop below always
     * writes exactly eight words.
     */
    public final int[] channels = new int[8];
    public int targetSystem;
    public int targetComponent;

    public RcChannelsOverride() {
        super(MSG_ID);
    }

    @Override
    protected void packPayload(ByteBuffer b) {
        for (int channel : channels) {
            b.putShort((short) channel);
        }
        b.put((byte) targetSystem);
        b.put((byte) targetComponent);
    }
}
