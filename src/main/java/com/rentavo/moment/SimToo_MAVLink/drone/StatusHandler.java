/*
 * Each heartbeat re-arms a 5 s timeout on the given Handler, moves the link state between none,
 * beating and lost, and posts an event for each change in arming, mode or state. If no heartbeat
 * arrives within 5 s, the runnable marks the link lost on the Handler's thread. The runnable
 * reports a calibration timeout instead while CalibrationHandler says a calibration is running.
 * Status texts of warning severity or worse are kept as the failsafe message.
 */
package com.rentavo.moment.SimToo_MAVLink.drone;

import android.os.Handler;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.SimToo_MAVLink.Event;
import com.rentavo.moment.command.FlightCommand;
import com.rentavo.moment.mavlink.messages.Heartbeat;
import com.rentavo.moment.mavlink.messages.StatusText;

/**
 * Arming, flight mode and state from the heartbeat, the heartbeat's timeouts, and the autopilot's
 * warnings.
 */
public class StatusHandler extends DroneComponent {
    /**
     * The timeout restarts with every heartbeat, so it fires only 5 s after the latest one.
     */
    private static final long HEARTBEAT_TIMEOUT_MS = 5000;

    private final Handler handler;

    private volatile boolean armed;
    private volatile boolean flying;
    private volatile FlightCommand.Action mode = FlightCommand.Action.UNKNOWN;
    private volatile String failsafeMessage = "";
    // 0: no heartbeat yet, 1: beating, 2: lost
    private volatile int heartbeatState = 0;

    /**
     * Posted and removed on the same Handler, so only one pending timeout exists at a time.
     */
    private final Runnable heartbeatTimeout = new Runnable() {
        @Override
        public void run() {
            heartbeatState = 2;
            droneApi.postEvent(droneApi.getCalibrationHandler().isCalibrating()
                    ? Event.CALIBRATION_TIMEOUT : Event.HEARTBEAT_TIMEOUT);
        }
    };

    public StatusHandler(DroneApi droneApi, Handler handler) {
        super(droneApi);
        this.handler = handler;
    }

    public void onHeartbeat(Heartbeat msg) {
        // Removing before posting replaces the pending timeout instead of stacking a second one.
        handler.removeCallbacks(heartbeatTimeout);
        handler.postDelayed(heartbeatTimeout, HEARTBEAT_TIMEOUT_MS);
        int previous = heartbeatState;
        heartbeatState = 1;
        // A state of 0 means this is the first heartbeat, and 2 means the link was lost and has
        // come back.
        if (previous == 0) {
            droneApi.postEvent(Event.HEARTBEAT_FIRST);
        } else if (previous == 2) {
            droneApi.postEvent(Event.HEARTBEAT_RESTORED);
        }

        boolean nowArmed = (msg.baseMode & Heartbeat.MAV_MODE_FLAG_SAFETY_ARMED) != 0;
        // On the first heartbeat ARMING is posted even if the flag matches the default false, so
        // listeners learn the initial state.
        if (nowArmed != armed || previous == 0) {
            armed = nowArmed;
            droneApi.postEvent(Event.ARMING);
        }
        FlightCommand.Action nowMode = FlightCommand.Action.fromNumber(msg.customMode);
        // mode starts as UNKNOWN, so the first heartbeat posts MODE unless fromNumber also yields
        // UNKNOWN.
        if (nowMode != mode) {
            mode = nowMode;
            droneApi.postEvent(Event.MODE);
        }
        boolean nowFlying = msg.systemStatus == Heartbeat.MAV_STATE_ACTIVE;
        // flying starts false, so a first heartbeat that is not ACTIVE posts no STATE.
        if (nowFlying != flying) {
            flying = nowFlying;
            droneApi.postEvent(Event.STATE);
        }
    }

    /** Warnings and worse are the autopilot's failsafe messages. */
    public void onStatusText(StatusText msg) {
        // MAVLink severities count down from emergency (0) to debug, so this keeps emergency
        // through warning.
        if (msg.severity <= StatusText.MAV_SEVERITY_WARNING) {
            failsafeMessage = msg.text;
            droneApi.postEvent(Event.AUTOPILOT_WARNING);
        }
    }

    public boolean isArmed() {
        return armed;
    }

    public boolean isFlying() {
        return flying;
    }

    public FlightCommand.Action getCurrentMode() {
        return mode;
    }

    public String getFailsafeMessage() {
        return failsafeMessage;
    }
}
