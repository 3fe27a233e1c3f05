package com.rentavo.moment.camera.settings;

import com.rentavo.moment.camera.control.CameraSettings;

/**
 * The self-timer of the main screen: the camera's capture delay.
 */
public class TimerSettings {

    /**
     * Sets the capture delay in seconds, 0 for none; false when the camera refuses it.
     */
    public boolean setValue(int seconds) {
        return CameraSettings.getInstance().setCaptureDelay(seconds * 1000);
    }
}
