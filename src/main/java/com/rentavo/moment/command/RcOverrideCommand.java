/*
 * Sends one RcChannelsOverride message that carries the given PWM values to the drone's own system
 * and component ids.
 */
package com.rentavo.moment.command;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.mavlink.messages.RcChannelsOverride;

public class RcOverrideCommand {

    /**
     * @param rcChannels PWM of channels 1 to 8
     */
    public static void sendRcChannels(DroneApi drone, int[] rcChannels) {
        RcChannelsOverride msg = new RcChannelsOverride();
        msg.targetSystem = drone.getSystemId();
        msg.targetComponent = drone.getComponentId();
        // Copies exactly msg.channels.length values. A shorter rcChannels array throws
        // ArrayIndexOutOfBoundsException, and values past that length are ignored.
        System.arraycopy(rcChannels, 0, msg.channels, 0, msg.channels.length);
        drone.sendMessage(msg);
    }
}
