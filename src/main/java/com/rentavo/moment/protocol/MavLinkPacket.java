package com.rentavo.moment.protocol;

import com.rentavo.moment.mavlink.messages.MavLinkMessage;

/**
 * One MAVLink v1 frame: 0xFE, length, sequence, system id, component id, message id, payload and
 * a CRC-16/MCRF4XX over length..payload followed by the message's CRC extra byte.
 */
public class MavLinkPacket {
    public static final int STX = 0xFE;
    /** Bytes around the payload: six of header, two of CRC. */
    public static final int FRAME_OVERHEAD = 8;

    public int seq;
    public int sysid;
    public int compid;
    public int msgid;
    public final byte[] payload;

    public MavLinkPacket(int msgid, int length) {
        this.msgid = msgid;
        this.payload = new byte[length];
    }

    public byte[] encode() {
        int len = payload.length;
        byte[] frame = new byte[len + FRAME_OVERHEAD];
        frame[0] = (byte) STX;
        frame[1] = (byte) len;
        frame[2] = (byte) seq;
        frame[3] = (byte) sysid;
        frame[4] = (byte) compid;
        frame[5] = (byte) msgid;
        System.arraycopy(payload, 0, frame, 6, len);
        int crc = crc(frame, 1, len + 5, MavLinkMessage.getCrcExtra(msgid));
        frame[len + 6] = (byte) crc;
        frame[len + 7] = (byte) (crc >> 8);
        return frame;
    }

    /**
     * @return the typed message, or null when the app does not handle this id
     */
    public MavLinkMessage unpack() {
        return MavLinkMessage.unpack(this);
    }

    static int crcAccumulate(int data, int crc) {
        int tmp = (data ^ crc) & 0xFF;
        tmp = (tmp ^ (tmp << 4)) & 0xFF;
        return ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
    }

    /** X.25 CRC over count bytes from offset, then the CRC extra. */
    static int crc(byte[] data, int offset, int count, int crcExtra) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + count; i++) {
            crc = crcAccumulate(data[i] & 0xFF, crc);
        }
        return crcAccumulate(crcExtra, crc);
    }
}
