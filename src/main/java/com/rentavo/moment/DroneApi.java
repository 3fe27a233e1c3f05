/*
 * Builds the drone components around one shared Handler and lets them reach each other through
 * this object. Each component receives this object in its constructor. Outgoing MAVLink messages
 * go to MessageRouter, and events are queued on EventDispatcher and delivered later on the
 * Handler's thread. The connection link is supplied separately with setLink after construction,
 * and the system and component ids are read from MessageRouter.
 */
package com.rentavo.moment;

import android.content.Context;
import android.os.Handler;

import com.rentavo.moment.SimToo_MAVLink.Event;
import com.rentavo.moment.SimToo_MAVLink.EventBroadcaster;
import com.rentavo.moment.SimToo_MAVLink.EventDispatcher;
import com.rentavo.moment.SimToo_MAVLink.EventListener;
import com.rentavo.moment.SimToo_MAVLink.drone.Battery;
import com.rentavo.moment.SimToo_MAVLink.drone.CalibrationHandler;
import com.rentavo.moment.SimToo_MAVLink.drone.AttitudeHandler;
import com.rentavo.moment.SimToo_MAVLink.drone.GpsHandler;
import com.rentavo.moment.SimToo_MAVLink.drone.MessageRouter;
import com.rentavo.moment.SimToo_MAVLink.drone.NavigationHandler;
import com.rentavo.moment.SimToo_MAVLink.drone.ParameterHandler;
import com.rentavo.moment.SimToo_MAVLink.drone.StatusHandler;
import com.rentavo.moment.SimToo_MAVLink.drone.TelemetryHandler;
import com.rentavo.moment.SimToo_MAVLink.drone.mission.MissionHandler;
import com.rentavo.moment.connection.MavLinkConnection;
import com.rentavo.moment.mavlink.messages.MavLinkMessage;

public class DroneApi {

	private final TelemetryHandler telemetryHandler;
	private final NavigationHandler navigationHandler;
	private final ParameterHandler parameterHandler;
	private final AttitudeHandler attitudeHandler;
	
	private final GpsHandler gpsHandler;

	private final MissionHandler missionHandler;
	
	private final CalibrationHandler calibrationHandler;
	private final Battery battery;
	private final EventDispatcher eventDispatcher;
	private final StatusHandler statusHandler;
	private final MessageRouter messageRouter;
	private final EventBroadcaster eventBroadcaster;

	/**
	 * Null until setLink is called; getLink returns whatever was set last.
	 */
	private MavLinkConnection link;

    public DroneApi(Context context, Handler handler) {
		// The dispatcher must be built first, because EventBroadcaster's constructor calls
		// addListener, which uses eventDispatcher; building the broadcaster earlier would hit a
		// null field.
		eventDispatcher = new EventDispatcher(this,handler);
		statusHandler = new StatusHandler(this,handler);
		messageRouter = new MessageRouter(this,handler);
		telemetryHandler = new TelemetryHandler(this);
		attitudeHandler = new AttitudeHandler(this);
		parameterHandler = new ParameterHandler(this);
		missionHandler = new MissionHandler(this);
		navigationHandler = new NavigationHandler(this);
		gpsHandler = new GpsHandler(this);
		eventBroadcaster = new EventBroadcaster(this);
		calibrationHandler = new CalibrationHandler(this);
		battery = new Battery(this);
       
    }

    public MavLinkConnection getLink() {
        return link;
    }

    public void setLink(MavLinkConnection link) {
        this.link = link;
    }

	/**
	 * Delegates to MessageRouter, which decides how the message reaches the link.
	 */
	public void sendMessage(MavLinkMessage msg) {
    	messageRouter.sendMessage(msg);
    }
    
    /**
     * Returns at once; listeners get the event later, when the Handler runs the dispatch task.
     */
    public void postEvent(Event e) {
    	eventDispatcher.enqueue(e);
    }

    /**
     * The dispatcher ignores null and already-registered listeners.
     */
    public void addListener(EventListener listener) {
    	eventDispatcher.addListener(listener);
    }

    public StatusHandler getStatusHandler() {
    	return statusHandler;
    }

	/**
	 * @return system id for mavlink
	 */
	public byte getSystemId() {
		return messageRouter.getSystemId();
	}

	/**
	 * @return component id for mavlink
	 */
	public byte getComponentId() {
		return messageRouter.getComponentId();
	}
    
	public TelemetryHandler getTelemetryHandler() {
		return telemetryHandler;
	}
	
	public NavigationHandler getNavigationHandler() {
		return navigationHandler;
	}

	public CalibrationHandler getCalibrationHandler() {
		return calibrationHandler;
	}

	public GpsHandler getGpsHandler() {
		return gpsHandler;
	}

	public ParameterHandler getParameterHandler() {
		return parameterHandler;
	}

	public Battery getBattery() {
		return battery;
	}
}
