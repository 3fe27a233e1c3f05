package com.rentavo.moment.SimToo_MAVLink;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.mavlink.messages.GlobalPositionInt;
import com.rentavo.moment.mavlink.messages.GpsRawInt;
import com.rentavo.moment.mavlink.messages.Heartbeat;
import com.rentavo.moment.mavlink.messages.MavLinkMessage;
import com.rentavo.moment.mavlink.messages.RadioStatus;
import com.rentavo.moment.mavlink.messages.StatusText;
import com.rentavo.moment.mavlink.messages.SysStatus;
import com.rentavo.moment.mavlink.messages.VfrHud;

/**
 * Hands each received message to the drone component that keeps its values. Holds no state of
 * its own, so one may be made per packet.
 */
public class MavLinkHandler {
    private final DroneApi drone;

    public MavLinkHandler(DroneApi drone) {
        this.drone = drone;
    }

    /**
     * @param msg a received message; null (an id the app does not handle) is ignored
     */
    public void handleMessage(MavLinkMessage msg) {
        if (msg == null) return;
        switch (msg.msgid) {
            case Heartbeat.MSG_ID:
                drone.getStatusHandler().onHeartbeat((Heartbeat) msg);
                break;
            case SysStatus.MSG_ID:
                drone.getBattery().onSysStatus((SysStatus) msg);
                break;
            case GpsRawInt.MSG_ID:
                drone.getTelemetryHandler().onGpsRaw((GpsRawInt) msg);
                break;
            case GlobalPositionInt.MSG_ID:
                drone.getTelemetryHandler().onGlobalPosition((GlobalPositionInt) msg);
                break;
            case VfrHud.MSG_ID:
                drone.getParameterHandler().onVfrHud((VfrHud) msg);
                break;
            case RadioStatus.MSG_ID:
                drone.postEvent(Event.RADIO);
                break;
            case StatusText.MSG_ID:
                StatusText text = (StatusText) msg;
                drone.getStatusHandler().onStatusText(text);
                drone.getCalibrationHandler().onStatusText(text.text);
                break;
            default:
                break;
        }
    }
}
