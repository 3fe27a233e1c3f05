package com.rentavo.moment.SimToo_MAVLink.drone;

import com.rentavo.moment.DroneApi;

/**
 * A part of the drone model; each one reaches the others through the api.
 */
public class DroneComponent {
    protected final DroneApi droneApi;

    public DroneComponent(DroneApi droneApi) {
        this.droneApi = droneApi;
    }
}
