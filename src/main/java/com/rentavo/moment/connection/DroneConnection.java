/*
 * MavLink link to the drone that hands all I/O to an inner SocketConnection, which uses one socket
 * for sending and one for receiving. The constructor stores host and ports and builds the
 * anonymous SocketConnection, whose getters return them so its configure can copy them before
 * open. read, write, open, configure and close just forward, so the inherited MavLinkConnection
 * threads run over the inner sockets.
 */
package com.rentavo.moment.connection;

import android.content.Context;

import java.io.IOException;

/**
 * 无人机遥控器与无人机客户端通信 mavlink 协议
 */
public class DroneConnection extends ContextConnection {

    private final String host;
    private final int outputPort;
    private final int inputPort;
    private final SocketConnection connection;

    public DroneConnection(Context context, String host, int outputPort, int inputPort) {
        super(context);
        this.host = host;
        this.outputPort = outputPort;
        this.inputPort = inputPort;

        // The inner object is itself a MavLinkConnection with its own queues and state, but this
        // class calls only its socket methods. Its logger comes from the outer createLogger.
        this.connection = new SocketConnection() {
            @Override
            protected Logger createLogger() {
                return DroneConnection.this.createLogger();
            }

            @Override
            protected int getOutputPort() {
                return DroneConnection.this.outputPort;
            }

            @Override
            protected int getInputPort() {
                return DroneConnection.this.inputPort;
            }

            @Override
            protected String getHost() {
                return DroneConnection.this.host;
            }
        };
    }

    @Override
    protected int read(byte[] buffer) throws IOException {
        return connection.read(buffer);
    }

    @Override
    protected void open() throws IOException {
        connection.open();
    }

    @Override
    protected void write(byte[] buffer) throws IOException {
        connection.write(buffer);
    }

    @Override
    protected void configure() {
        connection.configure();
    }

    @Override
    protected void close() throws IOException {
        connection.close();
    }
}
