/*
 * Arms or disarms the drone by sending one arm/disarm command addressed to its own system and
 * component ids.
 */
package com.rentavo.moment.command;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.mavlink.messages.CommandLong;

public class ArmCommand {

    public static void setArmed(DroneApi drone, boolean arm) {
        CommandLong msg = new CommandLong(drone.getSystemId(), drone.getComponentId(),
                CommandLong.MAV_CMD_COMPONENT_ARM_DISARM);
        // First parameter 1 arms, 0 disarms.
        msg.params[0] = arm ? 1 : 0;
        drone.sendMessage(msg);
    }
}
