/*
 * Both sinks write raw bytes into one shared file under one lock. The bitrate and framerate
 * setters only store values that nothing reads, whereas the SDK's publisher hands such settings to
 * its native muxer.
 */
package com.ksyun.media.streamer.publisher;

import com.ksyun.media.streamer.framework.SinkPin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the video SDK's file publisher, without codecs: it writes the bytes its sinks
 * receive, in the order they come, to the file set by setUrl. The file is opened on the first
 * bytes (info STARTED) and closed when the stream ends (info STOPPED); a failed open or write, or
 * a stream that ends with an error, is reported through onError.
 */
public class FilePublisher extends Publisher {
    public static final int ERROR_OPEN_FAILED = -1001;
    public static final int ERROR_WRITE_FAILED = -1002;
    public static final int ERROR_INPUT_FAILED = -1003;

    private final Object mLock = new Object();
    private String mUrl;
    private OutputStream mOutput;
    private boolean mFailed;
    private int mAudioBitrate;
    private int mVideoBitrate;
    private int mFramerate;

    private final SinkPin mVideoSink = new SinkPin() {
        @Override
        public void onFrameAvailable(byte[] data, int len) {
            write(data, len);
        }

        @Override
        public void onDisconnect(boolean error) {
            finish(error);
        }
    };

    private final SinkPin mAudioSink = new SinkPin() {
        @Override
        public void onFrameAvailable(byte[] data, int len) {
            write(data, len);
        }

        @Override
        public void onDisconnect(boolean error) {
            finish(error);
        }
    };

    public SinkPin getAudioSink() {
        return mAudioSink;
    }

    public SinkPin getVideoSink() {
        return mVideoSink;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setAudioBitrate(int bitrate) {
        mAudioBitrate = bitrate;
    }

    public void setVideoBitrate(int bitrate) {
        mVideoBitrate = bitrate;
    }

    public void setFramerate(int framerate) {
        mFramerate = framerate;
    }

    private void write(byte[] data, int len) {
        synchronized (mLock) {
            if (mFailed) {
                return;
            }
            try {
                if (mOutput == null) {
                    try {
                        mOutput = new FileOutputStream(mUrl);
                    } catch (IOException e) {
                        fail(ERROR_OPEN_FAILED);
                        return;
                    }
                    if (mPubListener != null) {
                        mPubListener.onInfo(INFO_STARTED, 0);
                    }
                }
                mOutput.write(data, 0, len);
            } catch (IOException e) {
                fail(ERROR_WRITE_FAILED);
            }
        }
    }

    private void finish(boolean error) {
        synchronized (mLock) {
            if (mOutput == null) {
                mFailed = false;
                return;
            }
            if (error) {
                fail(ERROR_INPUT_FAILED);
            } else if (close()) {
                if (mPubListener != null) {
                    mPubListener.onInfo(INFO_STOPPED, 0);
                }
            }
            mFailed = false;
        }
    }

    private void fail(int err) {
        close();
        mFailed = true;
        if (mPubListener != null) {
            mPubListener.onError(err, 0);
        }
    }

    private boolean close() {
        if (mOutput == null) {
            return false;
        }
        try {
            mOutput.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            mOutput = null;
        }
    }

    public void release() {
        synchronized (mLock) {
            close();
            mFailed = false;
        }
    }
}
