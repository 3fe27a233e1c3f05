package com.rentavo.moment.mavlink.messages;

import com.rentavo.moment.protocol.MavLinkPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base of the MAVLink v1 messages the app sends and handles. Each subclass writes and reads its
 * fields in wire order (little-endian); pack() frames it, MavLinkPacket.unpack() reads it back.
 */
public abstract class MavLinkMessage {

    /** id, payload length, CRC extra of each message the app knows. */
    private static final int[][] MESSAGES = {
            {Heartbeat.MSG_ID, 9, 50},
            {SysStatus.MSG_ID, 31, 124},
            {SetMode.MSG_ID, 6, 89},
            {ParamRequestRead.MSG_ID, 20, 214},
            {ParamSet.MSG_ID, 23, 168},
            {GpsRawInt.MSG_ID, 30, 24},
            {GlobalPositionInt.MSG_ID, 28, 104},
            {RequestDataStream.MSG_ID, 6, 148},
            {RcChannelsOverride.MSG_ID, 18, 124},
            {VfrHud.MSG_ID, 20, 20},
            {CommandLong.MSG_ID, 33, 152},
            {RadioStatus.MSG_ID, 9, 185},
            {StatusText.MSG_ID, 51, 83},
    };

    public final int msgid;
    public int sysid;
    public int compid;

    protected MavLinkMessage(int msgid) {
        this.msgid = msgid;
    }

    /** Writes the fields in wire order. Messages the app only receives write nothing. */
    protected void packPayload(ByteBuffer buffer) {
    }

    /** Reads the fields in wire order. Messages the app only sends read nothing. */
    protected void unpackPayload(ByteBuffer buffer) {
    }

    public MavLinkPacket pack() {
        MavLinkPacket packet = new MavLinkPacket(msgid, getLength(msgid));
        packet.sysid = sysid;
        packet.compid = compid;
        packPayload(ByteBuffer.wrap(packet.payload).order(ByteOrder.LITTLE_ENDIAN));
        return packet;
    }

    /**
     * @return the typed message of the packet, or null when the id is not one the app handles
     */
    public static MavLinkMessage unpack(MavLinkPacket packet) {
        MavLinkMessage msg;
        switch (packet.msgid) {
            case Heartbeat.MSG_ID: msg = new Heartbeat(); break;
            case SysStatus.MSG_ID: msg = new SysStatus(); break;
            case GpsRawInt.MSG_ID: msg = new GpsRawInt(); break;
            case GlobalPositionInt.MSG_ID: msg = new GlobalPositionInt(); break;
            case VfrHud.MSG_ID: msg = new VfrHud(); break;
            case RadioStatus.MSG_ID: msg = new RadioStatus(); break;
            case StatusText.MSG_ID: msg = new StatusText(); break;
            default: return null;
        }
        msg.sysid = packet.sysid;
        msg.compid = packet.compid;
        // A payload shorter than the message reads as zeros past its end.
        byte[] payload = new byte[Math.max(packet.payload.length, getLength(packet.msgid))];
        System.arraycopy(packet.payload, 0, payload, 0, packet.payload.length);
        msg.unpackPayload(ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN));
        return msg;
    }

    /** @return the payload length of the message id, or -1 if unknown */
    public static int getLength(int msgid) {
        for (int[] m : MESSAGES) {
            if (m[0] == msgid) return m[1];
        }
        return -1;
    }

    /** @return the CRC extra byte of the message id, or -1 if unknown */
    public static int getCrcExtra(int msgid) {
        for (int[] m : MESSAGES) {
            if (m[0] == msgid) return m[2];
        }
        return -1;
    }

    protected static String readString(ByteBuffer buffer, int length) {
        StringBuilder sb = new StringBuilder();
        boolean end = false;
        for (int i = 0; i < length; i++) {
            char c = (char) (buffer.get() & 0xFF);
            if (c == 0) end = true;
            if (!end) sb.append(c);
        }
        return sb.toString();
    }

    protected static void writeString(ByteBuffer buffer, String value, int length) {
        for (int i = 0; i < length; i++) {
            buffer.put(i < value.length() ? (byte) value.charAt(i) : 0);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{sysid=" + sysid + ", compid=" + compid + "}";
    }
}
