package com.rentavo.moment.protocol;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.mavlink.messages.CommandLong;

/**
 * Starts the drone's calibrations (MAV_CMD_PREFLIGHT_CALIBRATION). The drone reports progress and
 * the outcome as status texts, which CalibrationHandler collects.
 */
public class CalibrationController {

    /** Ground pressure (barometer), before each take-off. */
    public static void resetCalibration(DroneApi drone) {
        send(drone, 2);
    }

    public static void startCompassCalibration(DroneApi drone) {
        send(drone, 1);
    }

    public static void startAccelerometerCalibration(DroneApi drone) {
        send(drone, 4);
    }

    /** Sets param1..7 index {@code param} (0-based) to 1. */
    private static void send(DroneApi drone, int param) {
        drone.getCalibrationHandler().startCalibration();
        CommandLong msg = new CommandLong(drone.getSystemId(), drone.getComponentId(),
                CommandLong.MAV_CMD_PREFLIGHT_CALIBRATION);
        msg.params[param] = 1;
        drone.sendMessage(msg);
    }
}
