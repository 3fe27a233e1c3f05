package com.rentavo.moment.command;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.mavlink.messages.CommandLong;

public class CompanionCommand {

    /**
     * After landing with a GPS fix: the drone's current position becomes home for the next
     * return.
     */
    public static void execute(DroneApi drone) {
        CommandLong msg = new CommandLong(drone.getSystemId(), drone.getComponentId(),
                CommandLong.MAV_CMD_DO_SET_HOME);
        msg.params[0] = 1;
        drone.sendMessage(msg);
    }
}
