package com.rentavo.moment.command;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.mavlink.messages.RequestDataStream;

public class MavCommand {

    /**
     * Asks the drone to send a telemetry stream (0: all) at a rate in Hz; rate 0 stops it.
     */
    public static void sendCommand(DroneApi drone, byte targetSystem, byte targetComponent, int streamId, int rate) {
        RequestDataStream msg = new RequestDataStream();
        msg.targetSystem = targetSystem;
        msg.targetComponent = targetComponent;
        msg.reqStreamId = streamId;
        msg.reqMessageRate = rate;
        msg.startStop = rate > 0 ? 1 : 0;
        drone.sendMessage(msg);
    }
}
