package com.rentavo.moment.SimToo_MAVLink;

import com.rentavo.moment.DroneApi;

/**
 * Runs on the dispatcher's handler thread, once per registered listener per event.
 */
public interface EventListener {

    /**
     * Called when a simtoodrone event occurs
     * @param event simtoodrone event code. Must be one of {@code Event.*} values.
     * @param droneApi the drone api the event belongs to
     */
    void onEvent(Event event, DroneApi droneApi);
}
