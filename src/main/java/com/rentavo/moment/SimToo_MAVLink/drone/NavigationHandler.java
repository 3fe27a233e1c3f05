/*
 * A drone component that adds nothing to DroneComponent beyond its constructor.
 */
package com.rentavo.moment.SimToo_MAVLink.drone;

import com.rentavo.moment.DroneApi;

public class NavigationHandler extends DroneComponent {

    public NavigationHandler(DroneApi droneApi) {
        super(droneApi);
    }
}
