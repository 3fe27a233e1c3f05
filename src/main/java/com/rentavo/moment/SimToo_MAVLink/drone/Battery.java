/*
 * Turns each SYS_STATUS message into percent, volts and amps and stores them in volatile fields
 * that other threads read. It then posts BATTERY.
 */
package com.rentavo.moment.SimToo_MAVLink.drone;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.SimToo_MAVLink.Event;
import com.rentavo.moment.mavlink.messages.SysStatus;

/**
 * The battery as SYS_STATUS reports it.
 */
public class Battery extends DroneComponent {
    private volatile int remain = -1;
    private volatile double voltage;
    private volatile double current;

    public Battery(DroneApi droneApi) {
        super(droneApi);
    }

    public void onSysStatus(SysStatus msg) {
        // MAVLink sends -1 here while the charge is unknown, which matches the field's starting
        // value.
        remain = msg.batteryRemaining;
        // MAVLink gives millivolts and centiamps, so 12600 becomes 12.6 V and 150 becomes 1.5 A.
        voltage = msg.voltageBattery / 1000.0;
        current = msg.currentBattery / 100.0;
        droneApi.postEvent(Event.BATTERY);
    }

    /** @return %, -1 while unknown */
    public int getBatteryRemain() {
        return remain;
    }

    /** @return V */
    public double getBatteryVoltage() {
        return voltage;
    }

    /** @return A */
    public double getBatteryCurrent() {
        return current;
    }
}
