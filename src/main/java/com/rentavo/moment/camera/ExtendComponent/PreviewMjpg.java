/*
 * startPreview starts at most one reader thread. The thread pulls JPEG buffers from the session's
 * live stream client, passes the raw bytes to the follow tracker, decodes them and publishes the
 * bitmap in frame. onDraw then scales frame into the view. The reader field is the stop flag
 * shared with isPreviewing, which clears it, interrupts the thread and sets ComponentHelper to
 * idle, while start sets it to MJPG.
 */
package com.rentavo.moment.camera.ExtendComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.rentavo.moment.camera.core.CameraSession;
import com.rentavo.moment.camera.core.ImageRectCalculator;
import com.rentavo.moment.flycontrol.FollowController;
import com.rentavo.moment.util.DebugLog;

/**
 * Live view of an MJPG stream: a reader thread takes the camera's JPEG frames, hands each to the
 * follow tracker and draws it fitted into the view.
 */
public class PreviewMjpg extends View {

    /**
     * The running reader, or null. Each thread loops only while this still names itself.
     */
    private volatile Thread reader;
    /**
     * Written by the reader thread and read by onDraw and getFrame. It is not cleared on stop, so
     * the last picture stays.
     */
    private volatile Bitmap frame;
    /**
     * Set from the UI thread. The reader copies it to a local once per frame.
     */
    private FollowController followTracker;

    public PreviewMjpg(Context context) {
        super(context);
    }

    public PreviewMjpg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFollowTracker(FollowController followTracker) {
        this.followTracker = followTracker;
    }

    public synchronized void startPreview(final CameraSession session) {
        // Only one reader at a time; a repeat call is ignored.
        if (reader != null) {
            return;
        }
        ComponentHelper.setCurrentState(ComponentHelper.STATE_MJPG);
        reader = new Thread("mjpg") {
            @Override
            public void run() {
                while (reader == this) {
                    try {
                        com.icatch.wificam.a.b.f buffer = session.getLiveStreamClient().e();
                        // A null buffer ends the stream.
                        if (buffer == null) {
                            break;
                        }
                        byte[] jpeg = buffer.a();
                        int length = buffer.b();
                        // Reading the field once means a tracker removed mid-frame is not called
                        // after the null check passed.
                        FollowController tracker = followTracker;
                        if (tracker != null) {
                            // The tracker sees every buffer's bytes, including those that then
                            // fail to decode.
                            tracker.onFrame(jpeg, length);
                        }
                        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, length);
                        // decodeByteArray returns null for bytes it cannot decode, which keeps the
                        // old frame. The reader check keeps a stopped thread from publishing the
                        // frame it was decoding.
                        if (bitmap != null && reader == this) {
                            frame = bitmap;
                            // postInvalidate may be called off the UI thread and schedules onDraw
                            // on the UI thread.
                            postInvalidate();
                        }
                    } catch (Exception e) {
                        // Any failure ends the loop rather than retrying the next buffer.
                        DebugLog.log("PreviewMjpg", "stream ended: " + e);
                        break;
                    }
                }
                synchronized (PreviewMjpg.this) {
                    // Clears only its own entry, so a reader started after a stop keeps running.
                    if (reader == this) {
                        reader = null;
                    }
                }
            }
        };
        reader.start();
    }

    /** Stops drawing the stream; true if it was running. */
    public synchronized boolean isPreviewing() {
        // Clearing reader makes the loop end at its next check. The interrupt wakes the thread
        // from interruptible waits.
        Thread was = reader;
        reader = null;
        if (was == null) {
            return false;
        }
        was.interrupt();
        ComponentHelper.setCurrentState(ComponentHelper.STATE_IDLE);
        return true;
    }

    /** The last frame drawn, or null before the first one. */
    public Bitmap getFrame() {
        // The bitmap stays in use for drawing, so callers should treat it as shared.
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A local copy keeps the reader's swap of frame from changing the bitmap between measuring
        // and drawing.
        Bitmap bitmap = frame;
        if (bitmap != null) {
            // fitRect takes the bitmap and view sizes and returns the destination rectangle. The
            // null source rectangle draws the whole bitmap.
            canvas.drawBitmap(bitmap, null,
                    ImageRectCalculator.fitRect(bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight()), null);
        }
    }
}
