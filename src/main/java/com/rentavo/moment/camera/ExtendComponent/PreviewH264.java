/*
 * startPreview starts at most one reader thread. The thread reads a format from the session's live
 * stream client and configures an AVC decoder on this view's surface. It then loops, moving stream
 * units into the decoder and releasing decoded buffers for display. The reader field is the stop
 * signal both threads share: isPreviewing clears it and interrupts the thread, and the loop runs
 * only while the field still names itself. Starting sets ComponentHelper to H264, and stopping
 * sets it back to idle.
 */
package com.rentavo.moment.camera.ExtendComponent;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.rentavo.moment.camera.core.CameraSession;
import com.rentavo.moment.util.DebugLog;

/**
 * Live view of an H264 stream: a reader thread feeds the camera's stream units to the platform's
 * AVC decoder, which renders onto this view's surface.
 */
public class PreviewH264 extends SurfaceView {

    /**
     * The running reader, or null. Each thread compares this field with itself, so clearing or
     * replacing it ends the old loop.
     */
    private volatile Thread reader;

    public PreviewH264(Context context) {
        super(context);
    }

    public PreviewH264(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void startPreview(final CameraSession session) {
        // A repeat call while a reader exists does nothing, so two threads never feed one surface.
        if (reader != null) {
            return;
        }
        ComponentHelper.setCurrentState(ComponentHelper.STATE_H264);
        reader = new Thread("h264") {
            @Override
            public void run() {
                MediaCodec decoder = null;
                try {
                    // format.c() and format.d() fill createVideoFormat's width and height below.
                    com.icatch.wificam.a.b.l format = session.getLiveStreamClient().b();
                    decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    decoder.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, format.c(), format.d()),
                            getHolder().getSurface(), null, 0);
                    // configure must come before start, and the surface must be passed to
                    // configure for rendered output to appear.
                    decoder.start();
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    // Presentation time in microseconds, advanced only for units actually queued.
                    // Each unit adds 1000000 / 30 = 33333, so 30 units span about one second.
                    long time = 0;
                    // Stops once isPreviewing clears the field or a later start replaces it.
                    while (reader == this) {
                        com.icatch.wificam.a.b.f unit = session.getLiveStreamClient().e();
                        // A null unit from the client ends the stream.
                        if (unit == null) {
                            break;
                        }
                        // Waits up to 10 ms, since the timeout is in microseconds. A negative
                        // index means no input buffer was free.
                        int in = decoder.dequeueInputBuffer(10000);
                        if (in >= 0) {
                            // unit.b() is the byte count for both the copy and the size handed to
                            // queueInputBuffer.
                            decoder.getInputBuffer(in).put(unit.a(), 0, unit.b());
                            decoder.queueInputBuffer(in, 0, unit.b(), time, 0);
                            time += 1000000 / 30;
                        }
                        int out = decoder.dequeueOutputBuffer(info, 10000);
                        if (out >= 0) {
                            // Passing true renders the buffer onto the surface. Negative results,
                            // meaning no output yet or a format or buffer change, are passed over.
                            decoder.releaseOutputBuffer(out, true);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the client or decoder ends streaming, and the finally
                    // block still runs.
                    DebugLog.log("PreviewH264", "stream ended: " + e);
                } finally {
                    if (decoder != null) {
                        // Once created, the decoder is released on every exit path.
                        decoder.release();
                    }
                    // Locks the same monitor as startPreview and isPreviewing, so the compare and
                    // clear cannot interleave with them.
                    synchronized (PreviewH264.this) {
                        // Clears the field only if it still names this thread, so a reader started
                        // after a stop is not wiped out.
                        if (reader == this) {
                            reader = null;
                        }
                    }
                }
            }
        };
        reader.start();
    }

    /** Stops drawing the stream; true if it was running. */
    public synchronized boolean isPreviewing() {
        // Clearing first makes the loop condition fail. The interrupt then wakes the thread if it
        // is blocked in an interruptible call.
        Thread was = reader;
        reader = null;
        if (was == null) {
            return false;
        }
        was.interrupt();
        // Only runs when a reader was actually stopped.
        ComponentHelper.setCurrentState(ComponentHelper.STATE_IDLE);
        return true;
    }
}
