package com.rentavo.moment.protocol;

import com.rentavo.moment.mavlink.messages.MavLinkMessage;

/**
 * Reads MAVLink v1 frames one byte at a time, keeping its place between calls, and hands back
 * those whose CRC matches with the message's CRC extra. Frames of unknown ids cannot be checked
 * and are dropped like bad ones.
 */
public class PacketParser {

    public static class Stats {
        public int receivedPackets;
        /** Bad CRC or unknown id. */
        public int droppedPackets;

        public void reset() {
            receivedPackets = 0;
            droppedPackets = 0;
        }
    }

    private static final int IDLE = 0, LENGTH = 1, SEQ = 2, SYSID = 3, COMPID = 4, MSGID = 5,
            PAYLOAD = 6, CRC1 = 7, CRC2 = 8;

    public final Stats stats = new Stats();

    private int state = IDLE;
    private final byte[] frame = new byte[255 + MavLinkPacket.FRAME_OVERHEAD];
    private int length;
    private int index;
    private int crcLow;

    /**
     * @param c the next byte, 0..255
     * @return the packet this byte completes, or null
     */
    public MavLinkPacket parseByte(int c) {
        switch (state) {
            case IDLE:
                if (c == MavLinkPacket.STX) state = LENGTH;
                break;
            case LENGTH:
                length = c;
                frame[1] = (byte) c;
                state = SEQ;
                break;
            case SEQ:
            case SYSID:
            case COMPID:
                frame[state] = (byte) c;
                state++;
                break;
            case MSGID:
                frame[5] = (byte) c;
                index = 0;
                state = length > 0 ? PAYLOAD : CRC1;
                break;
            case PAYLOAD:
                frame[6 + index++] = (byte) c;
                if (index == length) state = CRC1;
                break;
            case CRC1:
                crcLow = c;
                state = CRC2;
                break;
            case CRC2:
                state = IDLE;
                return check(crcLow | (c << 8));
        }
        return null;
    }

    private MavLinkPacket check(int crc) {
        int msgid = frame[5] & 0xFF;
        int crcExtra = MavLinkMessage.getCrcExtra(msgid);
        if (crcExtra < 0 || MavLinkPacket.crc(frame, 1, length + 5, crcExtra) != crc) {
            stats.droppedPackets++;
            return null;
        }
        MavLinkPacket packet = new MavLinkPacket(msgid, length);
        packet.seq = frame[2] & 0xFF;
        packet.sysid = frame[3] & 0xFF;
        packet.compid = frame[4] & 0xFF;
        System.arraycopy(frame, 6, packet.payload, 0, length);
        stats.receivedPackets++;
        return packet;
    }
}
