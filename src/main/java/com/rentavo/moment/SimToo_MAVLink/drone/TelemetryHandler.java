/*
 * Takes GPS_RAW_INT and GLOBAL_POSITION_INT messages into volatile fields for readers on other
 * threads. Each message posts its own events.
 */
package com.rentavo.moment.SimToo_MAVLink.drone;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.SimToo_MAVLink.Event;
import com.rentavo.moment.SimToo_MAVLink.GeoPoint;
import com.rentavo.moment.mavlink.messages.GlobalPositionInt;
import com.rentavo.moment.mavlink.messages.GpsRawInt;

/**
 * GPS: fix, satellites, HDOP and position.
 */
public class TelemetryHandler extends DroneComponent {
    private volatile double hdop;
    private volatile int gpsCount;
    private volatile int fixType = -1;
    private volatile GeoPoint position;

    public TelemetryHandler(DroneApi droneApi) {
        super(droneApi);
    }

    /**
     * eph is HDOP times 100, so 150 gives 1.5.
     */
    public void onGpsRaw(GpsRawInt msg) {
        // 65535: unknown, kept as 0.
        hdop = msg.eph == 0xFFFF ? 0 : msg.eph / 100.0;
        gpsCount = msg.satellitesVisible;
        // fixType starts at -1, so the first message always posts GPS_FIX. Later messages post it
        // only when the fix changes, while GPS_COUNT is posted every time.
        if (msg.fixType != fixType) {
            fixType = msg.fixType;
            droneApi.postEvent(Event.GPS_FIX);
        }
        droneApi.postEvent(Event.GPS_COUNT);
    }

    public void onGlobalPosition(GlobalPositionInt msg) {
        // Coordinates arrive as degrees times 10^7, so 375123456 becomes 37.5123456. A fresh
        // GeoPoint is published through one volatile reference, so latitude and longitude stay
        // paired.
        position = new GeoPoint(msg.lat / 1E7, msg.lon / 1E7);
        droneApi.postEvent(Event.GPS);
    }

    /** @return HDOP, 0 while unknown */
    public double getHdop() {
        return hdop;
    }

    public int getGpsCount() {
        return gpsCount;
    }

    /** @return the last position, null before the first one */
    public GeoPoint getPosition() {
        return position;
    }
}
