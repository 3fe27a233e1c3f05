/*
 * TCP transport for a MavLinkConnection that opens two sockets to the same host, one port for
 * writing and one for reading. configure must run before open, because it copies host and ports
 * from the abstract getters into the fields that openSockets reads; MavLinkConnection's reading
 * task calls them in that order. read blocks on the buffered input stream, write flushes after
 * each buffer, and close shuts both sockets.
 */
package com.rentavo.moment.connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public abstract class SocketConnection extends MavLinkConnection {

    private String host;
    private int outputPort;
    private int inputPort;
    public Socket inputSocket;
    public Socket outputSocket;
    private BufferedInputStream inputStream;
    private BufferedOutputStream outputStream;

    protected abstract int getOutputPort();

    protected abstract int getInputPort();

    protected abstract String getHost();

    private void openSockets() throws IOException {
        InetAddress serverAddress = InetAddress.getByName(host);

        outputSocket = new Socket();
        // The output socket connects first. Each connect waits at most 5000 ms, and a timeout or
        // refusal throws IOException out of open.
        outputSocket.connect(new InetSocketAddress(serverAddress, outputPort), 5000);
        outputStream = new BufferedOutputStream(outputSocket.getOutputStream());

        serverAddress = InetAddress.getByName(host);
        inputSocket = new Socket();
        inputSocket.connect(new InetSocketAddress(serverAddress, inputPort), 5000);
        inputStream = new BufferedInputStream(inputSocket.getInputStream());
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        // Returns -1 at end of stream, which the reading loop treats as the drone closing the
        // connection.
        return inputStream.read(buffer);
    }

    @Override
    public final void open() throws IOException {
        openSockets();
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        // Writes made before open are skipped silently, because the stream is still null.
        if (outputStream != null) {
            outputStream.write(buffer);
            outputStream.flush();
        }
    }

    @Override
    public final void configure() {
        host = getHost();
        outputPort = getOutputPort();
        inputPort = getInputPort();
    }

    @Override
    public final void close() throws IOException {
        // Closing the input socket also ends a read blocked on its stream, which then throws.
        if (inputSocket != null)
            inputSocket.close();
        if (outputSocket != null)
            outputSocket.close();
    }
}
