/*
 * Reads and writes drone parameters by name: one send asks the drone for its compass orientation
 * parameter, the other sets any named parameter to the given value.
 */
package com.rentavo.moment.command;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.mavlink.messages.ParamRequestRead;
import com.rentavo.moment.mavlink.messages.ParamSet;

public class CompassCommand {
    private static final String COMPASS_ORIENT = "COMPASS_ORIENT";

    /** Asks the drone for its compass orientation. */
    public static void send(DroneApi drone) {
        ParamRequestRead msg = new ParamRequestRead();
        msg.targetSystem = drone.getSystemId();
        msg.targetComponent = drone.getComponentId();
        msg.paramId = COMPASS_ORIENT;
        drone.sendMessage(msg);
    }

    /** Sets the parameter on the drone. */
    public static void send(DroneApi drone, ParamCommand param) {
        ParamSet msg = new ParamSet();
        msg.targetSystem = drone.getSystemId();
        msg.targetComponent = drone.getComponentId();
        msg.paramId = param.getName();
        // The message carries a float, so the value is narrowed by floatValue(); integers beyond
        // float precision lose their low digits.
        msg.paramValue = param.getValue().floatValue();
        drone.sendMessage(msg);
    }
}
