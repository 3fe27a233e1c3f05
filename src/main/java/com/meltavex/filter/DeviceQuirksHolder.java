/*
 * Builds one DeviceQuirks when the class loads and returns that instance on every call.
 */
package com.meltavex.filter;

public final class DeviceQuirksHolder {
	private static DeviceQuirks instance;
    static {
        instance = new DeviceQuirks((byte)0);
    }
    public static DeviceQuirks getInstance() {
    	return DeviceQuirksHolder.instance;
    }
}
