/*
 * Copies altitude, climb rate and ground speed from each VFR_HUD message into volatile fields for
 * readers on other threads. It posts one SPEED event covering all three.
 */
package com.rentavo.moment.SimToo_MAVLink.drone;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.SimToo_MAVLink.Event;
import com.rentavo.moment.mavlink.messages.VfrHud;

/**
 * Altitude and speeds from the HUD message.
 */
public class ParameterHandler extends DroneComponent {
    private volatile double altitude;
    private volatile double verticalSpeed;
    private volatile double groundSpeed;

    public ParameterHandler(DroneApi droneApi) {
        super(droneApi);
    }

    /**
     * SPEED is posted on every message, after all three values are stored, whether or not any of
     * them changed.
     */
    public void onVfrHud(VfrHud msg) {
        altitude = msg.alt;
        verticalSpeed = msg.climb;
        groundSpeed = msg.groundspeed;
        droneApi.postEvent(Event.SPEED);
    }

    /** @return the altitude in m */
    public double getAltitude() {
        return altitude;
    }

    public double getVerticalSpeed() {
        return verticalSpeed;
    }

    public double getGroundSpeed() {
        return groundSpeed;
    }
}
