package com.rentavo.moment.command;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.SimToo_MAVLink.Coord3D;
import com.rentavo.moment.mavlink.messages.CommandLong;

public class VelocityCommand {

    /**
     * Take-off: climbs to the target's altitude (m) where the drone is.
     */
    public static void sendVelocity(DroneApi drone, Coord3D target) {
        CommandLong msg = new CommandLong(drone.getSystemId(), drone.getComponentId(),
                CommandLong.MAV_CMD_NAV_TAKEOFF);
        msg.params[6] = (float) target.getAltitude();
        drone.sendMessage(msg);
    }
}
