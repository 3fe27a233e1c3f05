package com.ksyun.media.streamer.framework;

/**
 * Stand-in for the video SDK's input pin: receives the bytes a connected SrcPin sends.
 */
public abstract class SinkPin {

    /** len bytes of data from offset 0. */
    public abstract void onFrameAvailable(byte[] data, int len);

    /** The stream ended: normally, or with error when the source failed. */
    public abstract void onDisconnect(boolean error);
}
