/*
 * Unpacks STATUSTEXT: a one-byte severity, then a text field read with a width of 50. toString
 * prints both fields.
 */
package com.rentavo.moment.mavlink.messages;

import java.nio.ByteBuffer;

/** STATUSTEXT (253): severity (0 emergency .. 7 debug) and up to 50 characters, NUL-padded. */
public class StatusText extends MavLinkMessage {
    public static final int MSG_ID = 253;
    public static final int MAV_SEVERITY_WARNING = 4;

    public int severity;
    public String text = "";

    public StatusText() {
        super(MSG_ID);
    }

    @Override
    protected void unpackPayload(ByteBuffer b) {
        // Masked so the severity stays in 0..255 instead of going negative for high byte values.
        severity = b.get() & 0xFF;
        text = readString(b, 50);
    }

    @Override
    public String toString() {
        return "StatusText{severity=" + severity + ", text=" + text + "}";
    }
}
