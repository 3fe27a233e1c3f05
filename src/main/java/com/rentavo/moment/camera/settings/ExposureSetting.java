package com.rentavo.moment.camera.settings;

import com.rentavo.moment.camera.control.CameraSettings;

/**
 * The photo control of the main screen: burst on or off.
 */
public class ExposureSetting {
    private static final int BURST_OFF = 1;
    private static final int BURST_3 = 2;

    /**
     * 1 turns burst on (three pictures per capture), 0 turns it off.
     */
    public boolean setValue(int on) {
        return CameraSettings.getInstance().setPhotoCurrentBurst(on == 1 ? BURST_3 : BURST_OFF);
    }
}
