/*
 * Sends one SetMode message to the drone's system id. The base mode is the custom-mode flag, and
 * the custom mode is the action's number.
 */
package com.rentavo.moment.command;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.mavlink.messages.SetMode;

public class ModeCommand {

    public static void setMode(DroneApi drone, FlightCommand.Action mode) {
        SetMode msg = new SetMode();
        msg.targetSystem = drone.getSystemId();
        msg.baseMode = SetMode.MAV_MODE_FLAG_CUSTOM_MODE_ENABLED;
        msg.customMode = mode.getNumber();
        drone.sendMessage(msg);
    }
}
