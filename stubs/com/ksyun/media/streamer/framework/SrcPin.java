package com.ksyun.media.streamer.framework;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video SDK's output pin: sends bytes to the connected sinks.
 */
public class SrcPin {
    private final CopyOnWriteArrayList<SinkPin> sinks = new CopyOnWriteArrayList<SinkPin>();

    public void connect(SinkPin sink) {
        sinks.addIfAbsent(sink);
    }

    public void onFrameAvailable(byte[] data, int len) {
        for (SinkPin sink : sinks) {
            sink.onFrameAvailable(data, len);
        }
    }

    public void disconnect(boolean error) {
        for (SinkPin sink : sinks) {
            sink.onDisconnect(error);
        }
    }
}
