/*
 * Holds a latitude, longitude and altitude triple; only altitude has a getter, while toString
 * prints all three.
 */
package com.rentavo.moment.SimToo_MAVLink;

public class Coord3D {
    private double latitude;
    private double longitude;
    private double altitude;

    /**
     * Values are stored as given, with no range checks.
     */
    public Coord3D(double lat, double lng, double alt) {
        latitude = lat;
        longitude = lng;
        altitude = alt;
    }

    public double getAltitude() {
        return altitude;
    }

    @Override
    public String toString() {
        return "Coord3D{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                '}';
    }
}
