package com.ksyun.media.streamer.demuxer;

import com.ksyun.media.streamer.framework.SrcPin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video SDK's multi-file demuxer, without codecs: on its own thread it reads the
 * inputs in turn and sends their bytes, unchanged, through the video pin. Per input it reports a
 * video format with every value 0 (unknown without a decoder). Info 0 when it starts, 1 when it
 * stops, on the demuxer thread; an input that
 * cannot be read stops it with onError and ends the pins with an error.
 */
public class AVDemuxerMultiCapture {
    public static final int INFO_STARTED = 0;
    public static final int INFO_STOPPED = 1;
    public static final int ERROR_OPEN_FAILED = -1;

    private final SrcPin mAudioSrcPin = new SrcPin();
    private final SrcPin mVideoSrcPin = new SrcPin();
    private OnMuxerFormatDetected mFormatListener;
    private volatile OnInfoListener mOnInfoListener;
    private volatile OnErrorListener mOnErrorListener;
    private volatile boolean mStopped;
    private Thread mThread;

    public interface OnMuxerFormatDetected {
        void onAudioFormatDetected(int sampleRate, int channels, int bitrate, int nbSamples, long duration);

        void onVideoFormatDetected(int width, int height, int bitrate, int frameRate, long duration);
    }

    public interface OnInfoListener {
        void onInfo(AVDemuxerMultiCapture capture, int type, int msg);
    }

    public interface OnErrorListener {
        void onError(AVDemuxerMultiCapture capture, int err, long msg);
    }

    public SrcPin getAudioSrcPin() {
        return mAudioSrcPin;
    }

    public SrcPin getVideoSrcPin() {
        return mVideoSrcPin;
    }

    public void setOnMuxerFormatListener(OnMuxerFormatDetected listener) {
        mFormatListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public synchronized void start(List<String> urls) {
        stop();
        mStopped = false;
        final List<String> inputs = new ArrayList<String>(urls);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                demux(inputs);
            }
        }, "AVDemuxerMultiCapture");
        mThread.start();
    }

    private void demux(List<String> inputs) {
        info(INFO_STARTED);
        byte[] buffer = new byte[64 * 1024];
        for (int index = 0; index < inputs.size() && !mStopped; index++) {
            File file = new File(inputs.get(index));
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                if (mFormatListener != null) {
                    mFormatListener.onVideoFormatDetected(0, 0, 0, 0, 0);
                }
                int len;
                while (!mStopped && (len = in.read(buffer)) != -1) {
                    mVideoSrcPin.onFrameAvailable(buffer, len);
                }
            } catch (IOException e) {
                OnErrorListener listener = mOnErrorListener;
                if (listener != null) {
                    listener.onError(this, ERROR_OPEN_FAILED, index);
                }
                mVideoSrcPin.disconnect(true);
                mAudioSrcPin.disconnect(true);
                return;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        mVideoSrcPin.disconnect(false);
        mAudioSrcPin.disconnect(false);
        info(INFO_STOPPED);
    }

    private void info(int type) {
        OnInfoListener listener = mOnInfoListener;
        if (listener != null) {
            listener.onInfo(this, type, 0);
        }
    }

    /** Stops reading after the current block; the file written so far is ended normally. */
    public synchronized void stop() {
        mStopped = true;
        if (mThread != null && mThread != Thread.currentThread()) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
    }

    public void release() {
        stop();
    }
}
