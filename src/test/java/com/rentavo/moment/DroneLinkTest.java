/*
 * Exercises the application's DroneApi against a DroneStandIn on loopback. setUp starts the drone,
 * takes the DroneApi from the application and registers a receiver that appends each drone
 * broadcast to a list. awaitBroadcast pumps the main looper and removes the first matching intent,
 * while received() pulls the next message of a given type that the drone got. Each test connects
 * first, then either reads telemetry through the getters or calls a command class and checks the
 * fields of the decoded message. tearDown disconnects the link before stopping the drone.
 */
package com.rentavo.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.rentavo.moment.SimToo_MAVLink.Coord3D;
import com.rentavo.moment.command.ArmCommand;
import com.rentavo.moment.command.CompanionCommand;
import com.rentavo.moment.command.CompassCommand;
import com.rentavo.moment.command.FlightCommand;
import com.rentavo.moment.command.MavCommand;
import com.rentavo.moment.command.ModeCommand;
import com.rentavo.moment.command.ParamCommand;
import com.rentavo.moment.command.RcOverrideCommand;
import com.rentavo.moment.command.VelocityCommand;
import com.rentavo.moment.protocol.CalibrationController;

import drone.DroneStandIn;
import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.ParamRequestRead;
import io.dronefleet.mavlink.common.ParamSet;
import io.dronefleet.mavlink.common.RcChannelsOverride;
import io.dronefleet.mavlink.common.RequestDataStream;
import io.dronefleet.mavlink.common.SetMode;
import io.dronefleet.mavlink.common.Statustext;
import io.dronefleet.mavlink.util.EnumValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The drone link as the application builds it, against the drone stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {
    /**
     * Every action in the filter and every action awaited is this prefix plus a short name, and so
     * is the calibration message extra.
     */
    private static final String PREFIX = "com.simtoo.simtoodrone.";
    /**
     * Upper bound for both awaitBroadcast and received(); each wait fails only after this long.
     */
    private static final long TIMEOUT_MS = 10000;

    private DroneStandIn droneStandIn;
    private DroneApi drone;
    /** Broadcasts received on the main thread, oldest first. */
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        droneStandIn = new DroneStandIn();
        droneStandIn.start();
        STDroidPlannerApp app = (STDroidPlannerApp) RuntimeEnvironment.getApplication();
        drone = app.getDroneApi();
        IntentFilter filter = new IntentFilter();
        // Only these actions reach the list, so awaiting any other action would always time out.
        for (String action : new String[] {"STATE_CONNECTED", "STATE_DISCONNECTED", "STATE_ARMING",
                "STATE_VEHICLE_MODE", "BATTERY_UPDATED", "GPS_COUNT", "GPS_POSITION", "SPEED_UPDATED",
                "CALIBRATION_IMU"}) {
            filter.addAction(PREFIX + action);
        }
        // onReceive runs when the main looper is idled, so the list grows only inside
        // awaitBroadcast's idle calls.
        app.addReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /**
     * Consumes the STATE_CONNECTED broadcast, so later waits see only newer intents.
     */
    private void connect() throws InterruptedException {
        drone.getLink().connect();
        awaitBroadcast("STATE_CONNECTED");
    }

    @After
    public void tearDown() {
        // The link is disconnected before the drone stops, so the teardown itself is not seen as
        // the drone going away.
        drone.getLink().disconnect();
        droneStandIn.stop();
    }

    /** Runs the main looper until a broadcast of the action comes, and removes it. */
    private Intent awaitBroadcast(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Scans oldest first and removes only the match. Repeated calls therefore take
            // same-action broadcasts in arrival order, and intents of other actions stay queued.
            for (int i = 0; i < broadcasts.size(); i++) {
                if ((PREFIX + action).equals(broadcasts.get(i).getAction())) {
                    return broadcasts.remove(i);
                }
            }
            Thread.sleep(20);
        }
        // Reached only after TIMEOUT_MS with no matching broadcast.
        throw new AssertionError("no broadcast " + action);
    }

    private <T> T received(Class<T> type) throws InterruptedException {
        // A null result means the drone got no message of that type in time; the assertion names
        // the type.
        T message = droneStandIn.next(type, TIMEOUT_MS);
        assertNotNull("drone received no " + type.getSimpleName(), message);
        return message;
    }

    @Test
    public void connectGivesConnectedOnceWhileTheLinkLives() throws Exception {
        drone.getLink().connect();
        awaitBroadcast("STATE_CONNECTED");

        // Screens call connect() again and again on a live link: it stays as it is.
        drone.getLink().connect();
        // Two battery updates after the second connect() show that the link kept running.
        awaitBroadcast("BATTERY_UPDATED");
        awaitBroadcast("BATTERY_UPDATED");
        // Any leftover intent ending in CONNECTED, which covers both STATE_CONNECTED and
        // STATE_DISCONNECTED, would mean the second connect() restarted the link.
        for (Intent intent : broadcasts) {
            assertFalse(intent.getAction().endsWith("CONNECTED"));
        }
    }

    @Test
    public void armedHeartbeatGivesArming() throws Exception {
        connect();
        // This first STATE_ARMING comes from a heartbeat before any arm command, so the status
        // still reads disarmed.
        awaitBroadcast("STATE_ARMING");
        assertFalse(drone.getStatusHandler().isArmed());

        ArmCommand.setArmed(drone, true);

        CommandLong arm = received(CommandLong.class);
        // The CommandLong's command number and param1 = 1 are what setArmed(drone, true) puts on
        // the wire.
        assertEquals(400, arm.command().value());
        assertEquals(1f, arm.param1(), 0f);
        // A second STATE_ARMING follows once the drone's heartbeat reports the armed state.
        awaitBroadcast("STATE_ARMING");
        assertTrue(drone.getStatusHandler().isArmed());
    }

    @Test
    public void batteryGpsAndAltitudeReachTheirGetters() throws Exception {
        connect();
        // Each await consumes one broadcast before the getters are read. The expected numbers are
        // the telemetry the DroneStandIn sends.
        awaitBroadcast("BATTERY_UPDATED");
        assertEquals(100, drone.getBattery().getBatteryRemain());
        assertEquals(8.2, drone.getBattery().getBatteryVoltage(), 1e-9);
        assertEquals(0.8, drone.getBattery().getBatteryCurrent(), 1e-9);

        awaitBroadcast("GPS_COUNT");
        assertEquals(10, drone.getTelemetryHandler().getGpsCount());
        assertEquals(0.8, drone.getTelemetryHandler().getHdop(), 1e-9);

        awaitBroadcast("GPS_POSITION");
        assertEquals(48.8566, drone.getTelemetryHandler().getPosition().getLatitude(), 1e-7);
        assertEquals(2.3522, drone.getTelemetryHandler().getPosition().getLongitude(), 1e-7);

        awaitBroadcast("SPEED_UPDATED");
        assertEquals(0.4, drone.getParameterHandler().getAltitude(), 1e-6);
        assertEquals(0, drone.getParameterHandler().getVerticalSpeed(), 1e-6);
    }

    @Test
    public void calibrationStatusTextReachesCalibrationImu() throws Exception {
        connect();
        CalibrationController.startAccelerometerCalibration(drone);

        CommandLong calibrate = received(CommandLong.class);
        // The command number and param5 = 1 set by the accelerometer start; the broadcast that
        // follows carries the drone's status text.
        assertEquals(241, calibrate.command().value());
        assertEquals(1f, calibrate.param5(), 0f);
        Intent intent = awaitBroadcast("CALIBRATION_IMU");
        assertEquals("Calibration successful",
                intent.getStringExtra(PREFIX + "extra.CALIBRATION_IMU_MESSAGE"));
        assertEquals("Calibration successful", drone.getCalibrationHandler().getStatus());
    }

    @Test
    public void eachCommandPutsItsMessageOnTheWire() throws Exception {
        connect();
        ModeCommand.setMode(drone, FlightCommand.Action.ROTOR_POSHOLD);
        SetMode mode = received(SetMode.class);
        // ROTOR_POSHOLD goes out as custom mode 16 with base mode 1, addressed to system 1.
        assertEquals(16, mode.customMode());
        assertEquals(1, mode.baseMode().value());
        assertEquals(1, mode.targetSystem());
        // The drone's heartbeat answers with the new mode.
        while (drone.getStatusHandler().getCurrentMode() != FlightCommand.Action.ROTOR_POSHOLD) {
            // Heartbeats sent before the change also give STATE_VEHICLE_MODE, so this loops,
            // taking one per pass, until the reported mode matches.
            awaitBroadcast("STATE_VEHICLE_MODE");
        }
        assertEquals("PosHold", drone.getStatusHandler().getCurrentMode().getName());

        // Eight raw channel values go out in order; channels 1 to 4 and 8 are checked.
        RcOverrideCommand.sendRcChannels(drone, new int[] {1400, 1450, 1750, 1550, 1500, 1500, 1500, 1200});
        RcChannelsOverride rc = received(RcChannelsOverride.class);
        assertEquals(1400, rc.chan1Raw());
        assertEquals(1450, rc.chan2Raw());
        assertEquals(1750, rc.chan3Raw());
        assertEquals(1550, rc.chan4Raw());
        assertEquals(1200, rc.chan8Raw());

        // A velocity of z 1.5 gives a CommandLong whose param7 is 1.5.
        VelocityCommand.sendVelocity(drone, new Coord3D(0, 0, 1.5));
        CommandLong takeoff = received(CommandLong.class);
        assertEquals(22, takeoff.command().value());
        assertEquals(1.5f, takeoff.param7(), 0f);

        // The four arguments become target system 1, target component 1, stream id 0 and rate 1,
        // with startStop 1.
        MavCommand.sendCommand(drone, (byte) 0x01, (byte) 0x01, 0, 1);
        RequestDataStream stream = received(RequestDataStream.class);
        assertEquals(1, stream.targetSystem());
        assertEquals(1, stream.targetComponent());
        assertEquals(0, stream.reqStreamId());
        assertEquals(1, stream.reqMessageRate());
        assertEquals(1, stream.startStop());

        // The named value 10.0 goes out as a ParamSet with parameter type 9.
        CompassCommand.send(drone, new ParamCommand("COMPASS_ORIENT", Double.valueOf(10.0)));
        ParamSet param = received(ParamSet.class);
        assertEquals("COMPASS_ORIENT", param.paramId());
        assertEquals(10f, param.paramValue(), 0f);
        assertEquals(9, param.paramType().value());

        // Without a value, send() asks the drone to read the same parameter back.
        CompassCommand.send(drone);
        assertEquals("COMPASS_ORIENT", received(ParamRequestRead.class).paramId());

        CompanionCommand.execute(drone);
        CommandLong home = received(CommandLong.class);
        assertEquals(179, home.command().value());
        assertEquals(1f, home.param1(), 0f);

        CalibrationController.resetCalibration(drone);
        // Reset and compass calibration both use command 241 with the flag in a different param:
        // param3 for the reset and param2 for the compass. Compass calibration also leaves param5
        // at 0.
        CommandLong baro = received(CommandLong.class);
        assertEquals(241, baro.command().value());
        assertEquals(1f, baro.param3(), 0f);

        CalibrationController.startCompassCalibration(drone);
        CommandLong compass = received(CommandLong.class);
        assertEquals(241, compass.command().value());
        assertEquals(1f, compass.param2(), 0f);
        assertEquals(0f, compass.param5(), 0f);
    }

    @Test
    public void droneGoingAwayGivesDisconnected() throws Exception {
        connect();
        // Stopping only the drone leaves the app's link to notice that the far end has gone.
        droneStandIn.stop();

        awaitBroadcast("STATE_DISCONNECTED");
    }

    @Test
    public void frameWithBadCrcIsDropped() throws Exception {
        connect();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // Builds a valid status-text frame from system 1, component 1 into a byte buffer, so its
        // exact bytes are known.
        MavlinkConnection.create(null, frame).send1(1, 1, Statustext.builder()
                .severity(EnumValue.create(6)).text("corrupt").build());
        byte[] bytes = frame.toByteArray();
        // Flipping bits in the last byte, which lies in the frame's checksum, leaves the frame's
        // shape intact but its CRC wrong.
        bytes[bytes.length - 1] ^= 0x55;
        // The drone is talking.
        awaitBroadcast("SPEED_UPDATED");

        // The corrupt frame goes first and a good one right after it.
        droneStandIn.sendRaw(bytes);
        droneStandIn.sendStatusText(6, "intact");

        // awaitBroadcast returns the oldest match, so receiving "intact" here shows the corrupt
        // frame produced no broadcast.
        Intent intent = awaitBroadcast("CALIBRATION_IMU");
        assertEquals("intact", intent.getStringExtra(PREFIX + "extra.CALIBRATION_IMU_MESSAGE"));
        assertEquals("intact", drone.getCalibrationHandler().getStatus());
    }
}
