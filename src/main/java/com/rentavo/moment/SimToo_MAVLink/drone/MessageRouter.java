package com.rentavo.moment.SimToo_MAVLink.drone;

import android.os.Handler;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.connection.MavLinkConnection;
import com.rentavo.moment.mavlink.messages.MavLinkMessage;

/**
 * Sends messages to the drone under the ground station's ids.
 */
public class MessageRouter extends DroneComponent {
    /** The ground station's ids; the autopilot takes RC overrides from system 255. */
    private static final int GCS_SYSTEM_ID = 255;
    private static final int GCS_COMPONENT_ID = 190;
    /** The drone's (the messages' target) ids. */
    private static final byte DRONE_SYSTEM_ID = 1;
    private static final byte DRONE_COMPONENT_ID = 1;

    public MessageRouter(DroneApi droneApi, Handler handler) {
        super(droneApi);
    }

    /**
     * Queued on the link; dropped when there is no link yet.
     */
    public void sendMessage(MavLinkMessage msg) {
        MavLinkConnection link = droneApi.getLink();
        if (link == null) return;
        msg.sysid = GCS_SYSTEM_ID;
        msg.compid = GCS_COMPONENT_ID;
        link.sendPacket(msg.pack());
    }

    public byte getSystemId() {
        return DRONE_SYSTEM_ID;
    }

    public byte getComponentId() {
        return DRONE_COMPONENT_ID;
    }
}
