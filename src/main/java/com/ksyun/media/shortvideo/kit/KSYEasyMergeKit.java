/*
 * Remuxes a list of input media files into one destination file by wiring a multi-input demuxer's
 * audio and video output pins into a file publisher. The constructor connects the pins once.
 * start() then sets the destination, installs the demuxer listeners and starts demuxing. Format
 * callbacks copy the detected audio bitrate, video bitrate and frame rate into the publisher.
 * Status and error codes from both components are mapped to this class's constants and posted to
 * the main thread. A publisher error also deletes the partly written destination file.
 */
package com.ksyun.media.shortvideo.kit;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ksyun.media.shortvideo.utils.FileUtils;
import com.ksyun.media.streamer.demuxer.AVDemuxerMultiCapture;
import com.ksyun.media.streamer.publisher.FilePublisher;
import com.ksyun.media.streamer.publisher.Publisher;

import java.util.List;

public class KSYEasyMergeKit implements AVDemuxerMultiCapture.OnMuxerFormatDetected {
    private static final String TAG = "KSYEasyMergeKit";

    /**
     * Info codes are positive, with demuxer events at 1 and 2 and publisher events at 100 and 101;
     * the error codes below are negative.
     */
    public static final int INFO_DEMUXER_STARTED = 1;
    public static final int INFO_DEMUXER_STOPPED = 2;
    public static final int INFO_PUBLISHER_STARTED = 100;
    public static final int INFO_PUBLISHER_STOPPED = 101;
    public static final int ERROR_DEMUXER_FAILED = -1;
    public static final int ERROR_PUBLISHER_ERROR = -100;

    /**
     * Bound to the main looper so listener callbacks always run on the UI thread; release() sets
     * it to null, after which postInfo and postError drop events silently.
     */
    private Handler mMainHandler;
    private AVDemuxerMultiCapture mDemuxerCapture;
    private FilePublisher mPublisher;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    /**
     * Kept so a publisher error can delete the incomplete output file.
     */
    private String mDesUrl;

    public interface OnInfoListener {
        void onInfo(KSYEasyMergeKit mergeKit, int type, String msg);
    }

    public interface OnErrorListener {
        void onError(KSYEasyMergeKit mergeKit, int type, long error);
    }

    /**
     * Pins are connected here only once, so every start() feeds the same publisher sinks.
     */
    public KSYEasyMergeKit() {
        mMainHandler = new Handler(Looper.getMainLooper());
        mDemuxerCapture = new AVDemuxerMultiCapture();
        mPublisher = new FilePublisher();
        mPublisher.setPubListener(mFilePublisherListener);
        mDemuxerCapture.setOnMuxerFormatListener(this);
        mDemuxerCapture.getAudioSrcPin().connect(mPublisher.getAudioSink());
        mDemuxerCapture.getVideoSrcPin().connect(mPublisher.getVideoSink());
    }

    /**
     * The listener field is read when the runnable runs, not when it is posted, so the listener
     * current at that moment receives the event.
     */
    private void postError(final int type, final long msg) {
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnErrorListener != null)
                        mOnErrorListener.onError(KSYEasyMergeKit.this, type, msg);
                }
            });
        }
    }

    private void postInfo(final int type, final String msg) {
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnInfoListener != null)
                        mOnInfoListener.onInfo(KSYEasyMergeKit.this, type, msg);
                }
            });
        }
    }

    /**
     * Publisher info types other than 1 and 4 are ignored.
     */
    public Publisher.PubListener mFilePublisherListener = new Publisher.PubListener() {
        @Override
        public void onError(int err, long msg) {
            Log.e(TAG, "Remux failed, Publisher error " + err);
            // Removes the partly written output before the error is reported.
            if (!TextUtils.isEmpty(mDesUrl))
                FileUtils.deleteFile(mDesUrl);
            postError(ERROR_PUBLISHER_ERROR, msg);
        }

        @Override
        public void onInfo(int type, long msg) {
            // publisher info 1: started, 4: stopped
            if (type == 1) {
                postInfo(INFO_PUBLISHER_STARTED, null);
            } else if (type == 4) {
                postInfo(INFO_PUBLISHER_STOPPED, null);
            }
        }
    };

    /**
     * Only the bitrate is forwarded; sample rate, channels and duration are not used.
     */
    @Override
    public void onAudioFormatDetected(int sampleRate, int channels, int bitrate, int nbSamples, long duration) {
        mPublisher.setAudioBitrate(bitrate);
    }

    @Override
    public void onVideoFormatDetected(int width, int height, int bitrate, int frameRate, long duration) {
        mPublisher.setVideoBitrate(bitrate);
        mPublisher.setFramerate(frameRate);
    }

    /**
     * Installed in start() rather than the constructor and cleared in release().
     */
    private AVDemuxerMultiCapture.OnInfoListener mOnDemuxerInfoListener
            = new AVDemuxerMultiCapture.OnInfoListener() {

        @Override
        public void onInfo(AVDemuxerMultiCapture capture, int type, int msg) {
            // demuxer info 0: started, 1: stopped
            if (type == 0) {
                postInfo(INFO_DEMUXER_STARTED, null);
            } else if (type == 1) {
                postInfo(INFO_DEMUXER_STOPPED, null);
            }
        }
    };

    private AVDemuxerMultiCapture.OnErrorListener mOnDemuxerErrorListener =
            new AVDemuxerMultiCapture.OnErrorListener() {
                @Override
                public void onError(AVDemuxerMultiCapture capture, int err, long msg) {
                    Log.e(TAG, "Remux failed, demux failed " + err);
                    postError(ERROR_DEMUXER_FAILED, msg);
                }
            };

    /**
     * Pending posts are removed and the handler is cleared first, so no listener fires while or
     * after the components are released.
     */
    public void release() {
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        mDemuxerCapture.setOnInfoListener(null);
        mDemuxerCapture.setOnErrorListener(null);
        mDemuxerCapture.release();
        mPublisher.release();
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void start(List<String> urls, String desUrl) {
        // Invalid input returns without any info or error callback.
        if (urls == null || urls.size() == 0 || TextUtils.isEmpty(desUrl)) {
            return;
        }

        mDesUrl = desUrl;
        // The destination is set before the demuxer starts, so the publisher has its output path
        // before any data reaches it.
        mPublisher.setUrl(mDesUrl);
        mDemuxerCapture.setOnInfoListener(mOnDemuxerInfoListener);
        mDemuxerCapture.setOnErrorListener(mOnDemuxerErrorListener);
        mDemuxerCapture.start(urls);
    }

    public void stop() {
        // Only the demuxer is stopped here; the publisher is not called directly.
        mDemuxerCapture.stop();
    }

}
