/*
 * A drone component in the mission package. Like its siblings, it adds only a constructor that
 * passes the api up.
 */
package com.rentavo.moment.SimToo_MAVLink.drone.mission;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.SimToo_MAVLink.drone.DroneComponent;

public class MissionHandler extends DroneComponent {

    public MissionHandler(DroneApi droneApi) {
        super(droneApi);
    }
}
