/*
 * A drone component that adds nothing beyond passing the api to DroneComponent.
 */
package com.rentavo.moment.SimToo_MAVLink.drone;

import com.rentavo.moment.DroneApi;

public class AttitudeHandler extends DroneComponent {

    public AttitudeHandler(DroneApi droneApi) {
        super(droneApi);
    }
}
