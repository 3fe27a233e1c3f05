package drone;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.CommandAck;
import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.GlobalPositionInt;
import io.dronefleet.mavlink.common.GpsRawInt;
import io.dronefleet.mavlink.common.ParamRequestRead;
import io.dronefleet.mavlink.common.ParamSet;
import io.dronefleet.mavlink.common.ParamValue;
import io.dronefleet.mavlink.common.RadioStatus;
import io.dronefleet.mavlink.common.RcChannelsOverride;
import io.dronefleet.mavlink.common.SetMode;
import io.dronefleet.mavlink.common.Statustext;
import io.dronefleet.mavlink.common.SysStatus;
import io.dronefleet.mavlink.common.VfrHud;
import io.dronefleet.mavlink.minimal.Heartbeat;
import io.dronefleet.mavlink.util.EnumValue;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the drone (the quadcopter the app flies over Wi-Fi): a standalone program that
 * listens on loopback port 8888 (it reads what the app writes) and 8080 (it writes to the app) and
 * speaks MAVLink v1 through io.dronefleet.mavlink, as system 1 component 1. It sends heartbeat,
 * battery, GPS, position, HUD and radio messages, and its state follows what it receives: arm and
 * disarm, take-off, RC overrides (throttle climbs or descends), mode changes (land and return
 * descend and disarm on the ground), parameters (echoed) and calibrations (answered with status
 * texts). A new connection pair replaces the old one.
 * Start: mvn -q compile exec:java -Dexec.mainClass=drone.DroneStandIn -Dexec.classpathScope=compile
 */
public class DroneStandIn {
    public static final int APP_TO_DRONE_PORT = 8888;
    public static final int DRONE_TO_APP_PORT = 8080;

    private static final int SYSTEM_ID = 1;
    private static final int COMPONENT_ID = 1;
    private static final long TICK_MS = 100;
    /** Altitude reported on the ground: the app refuses to take off below 0.3 m. */
    private static final double GROUND_ALT = 0.4;
    private static final int MODE_STABILIZE = 0, MODE_RTL = 6, MODE_LAND = 9;

    private ServerSocket appToDrone;
    private ServerSocket droneToApp;
    private volatile boolean running;
    private Socket inSocket;
    private Socket outSocket;
    private MavlinkConnection link;
    /** Keeps whole frames from two threads from interleaving on the app's socket. */
    private final Object writeLock = new Object();

    /** Messages received from the app, oldest first. */
    private final List<Object> received = new ArrayList<Object>();
    private final LinkedList<String> pendingTexts = new LinkedList<String>();
    private final Map<String, Float> params = new HashMap<String, Float>();

    // Flight state, guarded by this.
    private boolean armed;
    private long mode = MODE_STABILIZE;
    private double altitude = GROUND_ALT;
    private double climb;
    private double takeoffTarget;
    private int throttle = 1500;
    private int pitch = 1500;
    private double northMetres;
    private double battery = 100;
    private long ticks;

    public synchronized void start() throws IOException {
        appToDrone = bind(APP_TO_DRONE_PORT);
        droneToApp = bind(DRONE_TO_APP_PORT);
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "drone-accept").start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    tick();
                    try {
                        Thread.sleep(TICK_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "drone-telemetry").start();
    }

    /** The drone goes away: listeners and the open link are closed. */
    public void stop() {
        synchronized (this) {
            running = false;
        }
        closeQuietly(appToDrone);
        closeQuietly(droneToApp);
        dropLink();
    }

    private static ServerSocket bind(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return server;
    }

    private void acceptLoop() {
        while (running) {
            try {
                // The app opens its writing socket first, then its reading one.
                final Socket in = appToDrone.accept();
                Socket out = droneToApp.accept();
                final MavlinkConnection connection = MavlinkConnection.create(in.getInputStream(), out.getOutputStream());
                dropLink();
                synchronized (this) {
                    if (!running) {
                        closeQuietly(in);
                        closeQuietly(out);
                        return;
                    }
                    inSocket = in;
                    outSocket = out;
                    link = connection;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readLoop(connection);
                    }
                }, "drone-read").start();
            } catch (IOException e) {
                if (running) System.err.println("drone stand-in: " + e);
            }
        }
    }

    private void dropLink() {
        Socket in, out;
        synchronized (this) {
            in = inSocket;
            out = outSocket;
            inSocket = null;
            outSocket = null;
            link = null;
        }
        closeQuietly(in);
        closeQuietly(out);
    }

    private void readLoop(MavlinkConnection connection) {
        try {
            MavlinkMessage<?> message;
            while ((message = connection.next()) != null) {
                onMessage(message.getPayload());
            }
        } catch (IOException e) {
            // The link was closed.
        }
    }

    private void onMessage(Object payload) {
        synchronized (this) {
            if (payload instanceof CommandLong) {
                onCommand((CommandLong) payload);
            } else if (payload instanceof SetMode) {
                mode = ((SetMode) payload).customMode();
            } else if (payload instanceof RcChannelsOverride) {
                RcChannelsOverride rc = (RcChannelsOverride) payload;
                pitch = rc.chan2Raw();
                throttle = rc.chan3Raw();
            } else if (payload instanceof ParamSet) {
                ParamSet set = (ParamSet) payload;
                params.put(set.paramId(), set.paramValue());
                sendParam(set.paramId());
            } else if (payload instanceof ParamRequestRead) {
                sendParam(((ParamRequestRead) payload).paramId());
            }
            received.add(payload);
            // Keeps the newest only: the app sends RC overrides 50 times a second.
            if (received.size() > 1000) received.remove(0);
            notifyAll();
        }
    }

    private void onCommand(CommandLong command) {
        int id = command.command().value();
        if (id == 400) {
            armed = command.param1() == 1;
            if (!armed) takeoffTarget = 0;
        } else if (id == 22) {
            if (armed) takeoffTarget = command.param7();
        } else if (id == 241) {
            if (command.param2() == 1) {
                for (int i = 0; i < 12; i++) pendingTexts.add("compass-doing-xy");
                pendingTexts.add("compass-doing-z");
                pendingTexts.add("compass-done-good");
            } else if (command.param3() == 1 || command.param5() != 0) {
                pendingTexts.add("Calibration successful");
            }
        }
        send(CommandAck.builder().command(EnumValue.create(id)).result(EnumValue.create(0)).build());
    }

    private void sendParam(String name) {
        Float value = params.get(name);
        send(ParamValue.builder().paramId(name).paramValue(value == null ? 0 : value)
                .paramType(EnumValue.create(9)).paramCount(params.size()).paramIndex(65535).build());
    }

    /** One step of flight and telemetry; heartbeat, battery, GPS and radio once a second. */
    private void tick() {
        double dt = TICK_MS / 1000.0;
        synchronized (this) {
            ticks++;
            climb = 0;
            if (armed) {
                if (mode == MODE_LAND || mode == MODE_RTL) {
                    climb = -1;
                } else if (takeoffTarget > altitude) {
                    climb = 1;
                } else if (throttle > 1550 || throttle < 1450 && throttle > 0) {
                    climb = (throttle - 1500) / 250.0;
                }
                altitude = Math.max(GROUND_ALT, altitude + climb * dt);
                if (takeoffTarget > 0 && altitude >= takeoffTarget) takeoffTarget = 0;
                if ((mode == MODE_LAND || mode == MODE_RTL) && altitude <= GROUND_ALT) {
                    armed = false;
                    mode = MODE_STABILIZE;
                }
                northMetres += (pitch - 1500) / 100.0 * dt;
                battery = Math.max(0, battery - 0.02);
            }
            if (link == null) return;
            send(VfrHud.builder().alt((float) altitude).climb((float) climb)
                    .groundspeed(Math.abs(pitch - 1500) / 100f).throttle(armed ? 50 : 0).build());
            if (!pendingTexts.isEmpty()) {
                send(Statustext.builder().severity(EnumValue.create(6)).text(pendingTexts.removeFirst()).build());
            }
            if (ticks % 10 != 0) return;
            boolean flying = armed && altitude > GROUND_ALT + 0.1;
            send(Heartbeat.builder().type(EnumValue.create(2)).autopilot(EnumValue.create(3))
                    .baseMode(EnumValue.create(1 | (armed ? 0x80 : 0))).customMode(mode)
                    .systemStatus(EnumValue.create(flying ? 4 : 3)).mavlinkVersion(3).build());
            int remaining = (int) Math.round(battery);
            send(SysStatus.builder().voltageBattery(6600 + 16 * remaining)
                    .currentBattery(armed ? 1000 : 80).batteryRemaining(remaining).build());
            int lat = 488566000 + (int) (northMetres * 90);
            send(GpsRawInt.builder().timeUsec(BigInteger.valueOf(ticks * TICK_MS * 1000))
                    .fixType(EnumValue.create(3)).lat(lat).lon(23522000).alt((int) (altitude * 1000))
                    .eph(80).epv(120).vel(65535).cog(65535).satellitesVisible(10).build());
            send(GlobalPositionInt.builder().timeBootMs(ticks * TICK_MS).lat(lat).lon(23522000)
                    .alt((int) (altitude * 1000)).relativeAlt((int) ((altitude - GROUND_ALT) * 1000)).build());
            send(RadioStatus.builder().rssi(200).remrssi(200).txbuf(100).build());
        }
    }

    /** Sends one MAVLink v1 message to the app; dropped while no app is connected. */
    public void send(Object payload) {
        MavlinkConnection connection;
        synchronized (this) {
            connection = link;
        }
        if (connection == null) return;
        try {
            synchronized (writeLock) {
                connection.send1(SYSTEM_ID, COMPONENT_ID, payload);
            }
        } catch (IOException e) {
            dropLink();
        }
    }

    /** Writes bytes as they are to the app (e.g. a damaged frame). */
    public void sendRaw(byte[] bytes) throws IOException {
        Socket out;
        synchronized (this) {
            out = outSocket;
        }
        if (out == null) throw new IOException("no app connected");
        synchronized (writeLock) {
            OutputStream stream = out.getOutputStream();
            stream.write(bytes);
            stream.flush();
        }
    }

    /** A status text the drone reports, e.g. a failsafe warning (severity 0..4). */
    public void sendStatusText(int severity, String text) {
        send(Statustext.builder().severity(EnumValue.create(severity)).text(text).build());
    }

    public synchronized boolean isConnected() {
        return link != null;
    }

    public synchronized boolean isArmed() {
        return armed;
    }

    public synchronized double getAltitude() {
        return altitude;
    }

    /**
     * Takes the oldest received message of the type, waiting up to the timeout.
     *
     * @return the message, or null if none came
     */
    public synchronized <T> T next(Class<T> type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (int i = 0; i < received.size(); i++) {
                if (type.isInstance(received.get(i))) {
                    return type.cast(received.remove(i));
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws IOException {
        new DroneStandIn().start();
        System.out.println("drone stand-in on 127.0.0.1: reads " + APP_TO_DRONE_PORT + ", writes " + DRONE_TO_APP_PORT);
    }
}
