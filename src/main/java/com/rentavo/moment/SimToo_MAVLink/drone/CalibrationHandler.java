package com.rentavo.moment.SimToo_MAVLink.drone;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.SimToo_MAVLink.Event;

/**
 * The drone's last status text, which is how it reports calibration progress and outcome.
 */
public class CalibrationHandler extends DroneComponent {
    private volatile String status = "";
    private volatile boolean calibrating;

    public CalibrationHandler(DroneApi droneApi) {
        super(droneApi);
    }

    /** A calibration was asked for: no message of it yet. */
    public void startCalibration() {
        status = "";
        calibrating = true;
    }

    public void onStatusText(String text) {
        status = text;
        String lower = text.toLowerCase();
        if (lower.contains("successful") || lower.contains("done") || lower.contains("error")
                || lower.contains("fail")) {
            calibrating = false;
        }
        droneApi.postEvent(Event.CALIBRATION_IMU);
    }

    /** @return the last status text, "" before any */
    public String getStatus() {
        return status;
    }

    public String getCalibrationMessage() {
        return status;
    }

    public boolean isCalibrating() {
        return calibrating;
    }

    public void setCalibrating(boolean calibrating) {
        this.calibrating = calibrating;
    }
}
