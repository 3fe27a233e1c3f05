package com.ksyun.media.streamer.publisher;

/**
 * Stand-in for the video SDK's publisher base: its listener and the info codes it raises.
 */
public abstract class Publisher {
    public static final int INFO_STARTED = 1;
    public static final int INFO_STOPPED = 4;

    protected PubListener mPubListener;

    public interface PubListener {
        void onInfo(int type, long msg);

        void onError(int err, long msg);
    }

    public void setPubListener(PubListener listener) {
        mPubListener = listener;
    }
}
