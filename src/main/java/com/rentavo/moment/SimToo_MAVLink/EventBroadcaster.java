/*
 * Turns drone events into local broadcast intents for the rest of the app. The constructor
 * registers this object with DroneApi's dispatcher, so onEvent runs on the dispatcher's Handler
 * thread for each queued event. Each Event is mapped to an action string. For autopilot warnings
 * and IMU calibration, a message is read from the matching handler and attached as a string extra.
 * The result goes out through STDroidPlannerApp.broadcastAction.
 */
package com.rentavo.moment.SimToo_MAVLink;

import android.os.Bundle;
import android.text.TextUtils;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.STDroidPlannerApp;
import com.rentavo.moment.SimToo_MAVLink.drone.CalibrationHandler;
import com.rentavo.moment.SimToo_MAVLink.drone.DroneComponent;
import com.rentavo.moment.util.DebugLog;

public class EventBroadcaster extends DroneComponent implements EventListener {

    public EventBroadcaster(DroneApi droneApi) {
		super(droneApi);
        // Registering here requires DroneApi's dispatcher to exist already when this object is
        // constructed.
        droneApi.addListener(this);
    }

    @Override
    public void onEvent(Event event,DroneApi droneApi) {
        // Stays null except in the failsafe and calibration cases, which fill a one-entry Bundle.
        Bundle extras = null;
        // Being final, the compiler rejects any path that assigns it twice or leaves it unset
        // before the broadcast.
        final String eventAction;
        switch (event) {
            // Cases set to null have no action string of their own; the broadcast call at the end
            // still runs for them, with a null action.
            case CONNECTED:
                eventAction = "com.simtoo.simtoodrone.STATE_CONNECTED";
                break;
            case DISCONNECTED:
                eventAction = "com.simtoo.simtoodrone.STATE_DISCONNECTED";
                break;
            case MISSION_SENT:
                eventAction = null;
                break;
            case INVALID_POLYGON:
                eventAction = null;
                break;
            case MISSION_WP_UPDATE:
                eventAction = null;
                break;

            case ARMING:
                eventAction = "com.simtoo.simtoodrone.STATE_ARMING";
                break;
            case CALI_HORIZONTAL:
                eventAction = "com.simtoo.simtoodrone.CALI_HORIZONTAL";
                break;
            case CALI_VERTICAL:
                eventAction = "com.simtoo.simtoodrone.CALI_VERTICAL";
                break;
            case CAIL_SUCCEED:
                eventAction = "com.simtoo.simtoodrone.CAIL_SUCCEED";
                break;

            case HEARTBEAT_FIRST:
                eventAction = "com.simtoo.simtoodrone.HEARTBEAT_FIRST";
                break;
            // The CALIBRATION_TIMEOUT case below can produce this same action, so receivers cannot
            // tell the two sources apart from the action alone.
            case HEARTBEAT_TIMEOUT:
                eventAction = "com.simtoo.simtoodrone.HEARTBEAT_TIMEOUT";
                break;
            case HEARTBEAT_RESTORED:
                eventAction = "com.simtoo.simtoodrone.HEARTBEAT_RESTORED";
                break;
            case GPS_FIX:
                eventAction = "com.simtoo.simtoodrone.GPS_FIX";
                break;
            case GPS_COUNT:
                eventAction = "com.simtoo.simtoodrone.GPS_COUNT";
                break;
            // The message is read when the queued event is dispatched, not when it was posted, so
            // it reflects the status handler's state at delivery time.
            case AUTOPILOT_WARNING:
                eventAction = "com.simtoo.simtoodrone.AUTOPILOT_FAILSAFE";
                extras = new Bundle(1);
                extras.putString("com.simtoo.simtoodrone.extra.AUTOPILOT_FAILSAFE_MESSAGE",
                        droneApi.getStatusHandler().getFailsafeMessage());
                break;
            case SPEED:
                eventAction = "com.simtoo.simtoodrone.SPEED_UPDATED";
                break;
            case ATTITUDE:
                eventAction = null;
                break;
            case BATTERY:
                eventAction = "com.simtoo.simtoodrone.BATTERY_UPDATED";
                break;
            case STATE:
                eventAction = "com.simtoo.simtoodrone.STATE_UPDATED";
                break;
            case HOME:
                eventAction = "com.simtoo.simtoodrone.HOME_UPDATED";
                break;
            case GPS:
                eventAction = "com.simtoo.simtoodrone.GPS_POSITION";
                break;
            case ORIENTATION:
                eventAction = null;
                break;
            case RC_IN:
                eventAction = null;
                break;
            case RC_OUT:
                eventAction = null;
                break;
            case TYPE:
                eventAction = null;
                break;

            case PARAMETER:
                eventAction = null;
                break;

            case MISSION_RECEIVED:
                eventAction = null;
                break;
            case MISSION_UPDATE:
                eventAction = null;
                break;
            case NAVIGATION:
                eventAction = null;
                break;

            case GUIDEDPOINT:
                eventAction = null;
                break;

            case MODE:
                eventAction = "com.simtoo.simtoodrone.STATE_VEHICLE_MODE";
                break;

            case FIRMWARE:
                eventAction = null;
                break;

            case PARAMETERS_DOWNLOADED:
                eventAction = null;
                break;

            case FOLLOW_START:
                eventAction = "com.simtoo.simtoodrone.FOLLOW_START";
                break;

            case FOLLOW_STOP:
                eventAction = "com.simtoo.simtoodrone.FOLLOW_STOP";
                break;
            case FOLLOW_UPDATE:
                eventAction = null;
                break;
            case FOLLOW_CHANGE_TYPE:
                eventAction = null;
                break;

            case WARNING_NO_GPS:
                eventAction = null;
                break;

            case WARNING_400FT_EXCEEDED:
                eventAction = null;
                break;

            case WARNING_SIGNAL_WEAK:
                eventAction = "com.simtoo.simtoodrone.SIGNAL_WEAK";
                break;

            case CALIBRATION_IMU:
                // These locals are scoped to the whole switch block, so the CALIBRATION_TIMEOUT
                // case reuses them by plain assignment.
                CalibrationHandler calibrationHandler = droneApi.getCalibrationHandler();
                String calibrationMessage = calibrationHandler.getCalibrationMessage();
                DebugLog.log("jiaozhun","======DroneApi========== "+calibrationMessage);
                eventAction = "com.simtoo.simtoodrone.CALIBRATION_IMU";
                extras = new Bundle(1);
                extras.putString("com.simtoo.simtoodrone.extra.CALIBRATION_IMU_MESSAGE",
                        calibrationMessage);
                break;
            // Two values decide the outcome. Calibrating with a null or empty message clears the
            // flag and reports a heartbeat timeout. Any other pair reports a calibration timeout;
            // for example, not calibrating with message "" still sends CALIBRATION_IMU_TIMEOUT
            // with an empty extra.
            case CALIBRATION_TIMEOUT:
                calibrationHandler = droneApi.getCalibrationHandler();
                calibrationMessage = calibrationHandler.getCalibrationMessage();
                if (calibrationHandler.isCalibrating()&&TextUtils.isEmpty(calibrationMessage)){
                    // Once the flag is cleared, a second timeout in a row takes the other branch.
                    calibrationHandler.setCalibrating(false);
                    eventAction = "com.simtoo.simtoodrone.HEARTBEAT_TIMEOUT";
                }else {
                    eventAction = "com.simtoo.simtoodrone.CALIBRATION_IMU_TIMEOUT";
                    extras = new Bundle(1);
                    extras.putString("com.simtoo.simtoodrone.extra.CALIBRATION_IMU_MESSAGE",
                            calibrationMessage);
                }
                break;
            case MAGNETOMETER:
                eventAction = null;
                break;

            case START_RCOUTPUTS:
                eventAction = "com.simtoo.simtoodrone.START_RCOUTPUTS";
                break;
            case STOP_RCOUTPUTS:
                eventAction = "com.simtoo.simtoodrone.STOP_RCOUTPUTS";
                break;

            case FOOTPRINT:
                eventAction = null;
                break;

            case RADIO:
                eventAction = "com.simtoo.simtoodrone.SIGNAL_UPDATED";
                break;
            case POINT_CIRCLE_OPENED:
                eventAction = "com.simtoo.simtoodrone.POINT_CIRCLE_OPENED";
                break;
            case POINT_CIRCLE_CLOSED:
                eventAction = "com.simtoo.simtoodrone.POINT_CIRCLE_CLOSED";
                break;

            // Any Event constant not named above ends here with no action.
            default:
                eventAction = null;
                break;
        }

        // Needs the application's onCreate to have run, or getApp returns null.
        STDroidPlannerApp.getApp().broadcastAction(eventAction, extras);
    }

}
