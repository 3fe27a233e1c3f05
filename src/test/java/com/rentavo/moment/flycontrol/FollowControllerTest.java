/*
 * Synthetic JPEG frames are fed to FollowController in CUSTOM mode to check the roll and pitch it
 * reports, the lost-target callback, and FollowRectView drawing while a second thread replaces its
 * boxes. setUp loads OpenCV and installs a callback that stores each (roll, pitch) pair and counts
 * losses. Tests call start and selectRect before any frame, and selectRect takes fractions of the
 * 640x360 frame.
 */
package com.rentavo.moment.flycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.rentavo.moment.activity.FloatPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The follow rules on frames: the size of the target gives pitch, losing it ends tracking, and
 * the tuning values ParameterActivity saves are the ones used.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowControllerTest {
    /**
     * Each entry is {roll, pitch} from one value update, oldest first.
     */
    private final List<int[]> values = new ArrayList<int[]>();
    private int lost;
    private FollowController follow;

    @Before
    public void setUp() {
        // OpenCV must load before any Mat is created; otherwise setUp fails before the test
        // starts.
        assertTrue(OpenCVLoader.initDebug());
        follow = new FollowController(RuntimeEnvironment.getApplication());
        follow.setCallback(new FollowController.TrackCallback() {
            public void onTrackValueUpdate(int psr, int roll, int pitch, float areaAvr) {
                values.add(new int[] {roll, pitch});
            }

            public void onObjDetected(List<RectF> objects) {
            }

            public void onObjTracked(RectF object) {
            }

            public void onObjNotDetected() {
            }

            public void onTrackLost() {
                lost++;
            }
        });
        follow.setMode(FollowMode.CUSTOM);
    }

    /** A 640x360 JPEG with a textured target of the given half size at (cx, cy), or none. */
    private void frame(int cx, int cy, int half) {
        // Mat takes rows then columns: 360 rows by 640 columns with 3 channels.
        Mat scene = new Mat(360, 640, CvType.CV_8UC3);
        // Reseeding before randu gives every frame the same background noise, so only the drawn
        // target differs from frame to frame.
        Core.setRNGSeed(7);
        Core.randu(scene, 60, 140);
        if (half > 0) {
            // Thickness -1 fills each shape: a square 2*half wide, a lighter block inside its
            // upper half, and a dark dot lower right.
            Imgproc.rectangle(scene, new Point(cx - half, cy - half), new Point(cx + half, cy + half), new Scalar(30, 30, 220), -1);
            Imgproc.rectangle(scene, new Point(cx - half / 2, cy - half / 2), new Point(cx + half / 2, cy), new Scalar(240, 240, 240), -1);
            Imgproc.circle(scene, new Point(cx + half / 3, cy + half / 2), half / 4, new Scalar(0, 0, 0), -1);
        }
        MatOfByte jpeg = new MatOfByte();
        Imgcodecs.imencode(".jpg", scene, jpeg);
        byte[] bytes = jpeg.toArray();
        follow.onFrame(bytes, bytes.length);
    }

    private int[] last() {
        return values.get(values.size() - 1);
    }

    @Test
    public void aNearingTargetBacksOffAndARecedingOneIsFollowed() {
        follow.start();
        // The box spans 0.4 to 0.6 of 640 (256 to 384) and 0.35 to 0.65 of 360 (126 to 234),
        // centred on (320, 180) where the 108-pixel target is drawn.
        follow.selectRect(new RectF(0.4f, 0.35f, 0.6f, 0.65f));
        frame(320, 180, 54);
        // The first tracked frame reports pitch 1500, and the later frames are compared against
        // it.
        assertEquals(1500, last()[1]);
        // The target grows from half 58 to 90 in steps of 4, and pitch must end above 1500. It
        // then shrinks back to half 30, and pitch must end below.
        for (int half = 58; half <= 90; half += 4) {
            frame(320, 180, half);
        }
        assertTrue("pitch " + last()[1], last()[1] > 1500);
        for (int half = 86; half >= 30; half -= 4) {
            frame(320, 180, half);
        }
        assertTrue("pitch " + last()[1], last()[1] < 1500);
        assertEquals(0, lost);
    }

    @Test
    public void aVanishedTargetIsLost() {
        follow.start();
        follow.selectRect(new RectF(0.4f, 0.35f, 0.6f, 0.65f));
        // Six frames with no target must give exactly one loss, no further value updates, and
        // tracking off.
        frame(320, 180, 54);
        int tracked = values.size();
        for (int i = 0; i < 6; i++) {
            frame(0, 0, 0);
        }
        assertEquals(1, lost);
        assertEquals(tracked, values.size());
        assertTrue(!follow.isTracking());
    }

    @Test
    public void candidateBoxesAreDrawnWhileDetectionReplacesThem() throws Exception {
        // One thread replaces the box list 20000 times while the test thread draws until that
        // thread ends; the test fails if a draw throws.
        final FollowRectView view = new FollowRectView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 640, 360);
        final List<RectF> boxes = new ArrayList<RectF>();
        for (int i = 0; i < 20; i++) {
            boxes.add(new RectF(0.1f, 0.1f, 0.2f, 0.2f));
        }
        Thread detection = new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < 20000; i++) {
                    view.setUnTrackedRect(boxes);
                }
            }
        });
        detection.start();
        Canvas canvas = new Canvas(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        while (detection.isAlive()) {
            view.draw(canvas);
        }
        detection.join();
    }

    @Test
    public void savedTuningValuesAreUsed() {
        FloatPrefs prefs = new FloatPrefs(RuntimeEnvironment.getApplication());
        // The box spans 384 to 512 and 144 to 216, centred on (448, 180) where the target is
        // drawn, to the right of the frame's centre. Roll is expected to equal the saved 1620.
        prefs.saveFloat("rollThreshold9", 1620f);
        follow.start();
        follow.selectRect(new RectF(0.6f, 0.4f, 0.8f, 0.6f));
        frame(448, 180, 40);
        assertEquals(1620, last()[0]);
    }
}
