/*
 * A drone component with only a constructor. It holds nothing but the inherited api reference.
 */
package com.rentavo.moment.SimToo_MAVLink.drone;

import com.rentavo.moment.DroneApi;

public class GpsHandler extends DroneComponent {

    public GpsHandler(DroneApi droneApi) {
        super(droneApi);
    }
}
