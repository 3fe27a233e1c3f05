/*
 * Drives MainActivity end to end. setUp makes ShadowMediaPlayer report fixed media info, loads
 * OpenCV and starts a DroneStandIn, retrying while its ports are busy. It then opens a
 * CameraTestSession on a fresh card folder and builds the activity. Tests click views and send
 * touch events, then wait through await(), which pumps the main looper in 20 ms steps until a
 * condition holds. Conditions cover screen text or visibility, a live-view frame, files on the
 * card, or messages the drone received. tearDown destroys the activity unless a test already did
 * so and cleared controller, then stops the drone.
 */
package com.rentavo.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rentavo.moment.R;
import com.rentavo.moment.camera.CameraTestSession;
import com.rentavo.moment.camera.ExtendComponent.PreviewMjpg;
import com.rentavo.moment.camera.activity.PbImageActivity;
import com.rentavo.moment.camera.core.CameraSession;
import com.rentavo.moment.camera.preview.RtPreview;
import com.rentavo.moment.constants.Constants;

import drone.DroneStandIn;
import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.ParamSet;
import io.dronefleet.mavlink.common.RcChannelsOverride;
import io.dronefleet.mavlink.common.RequestDataStream;
import io.dronefleet.mavlink.common.SetMode;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The main screen from its intent, on the drone stand-in (loopback) and the camera stand-in (a
 * card folder per test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MainActivityTest {
    /**
     * Bound on every await and on direct drone.next waits.
     */
    private static final long TIMEOUT_MS = 10000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private File card;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private CameraSession camera;

    @Before
    public void setUp() throws Exception {
        // Every media source reports a 50 ms duration and no preparation delay, so players the
        // screen creates can prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(50, 0);
            }
        });
        OpenCVLoader.initDebug();
        drone = new DroneStandIn();
        // the ports are fixed (8888/8080): wait while another run on this machine holds them
        long end = System.currentTimeMillis() + 120000;
        // Retries start every 500 ms for up to two minutes. After each BindException, stop()
        // releases whatever part did bind before the next try, and the exception is rethrown once
        // time is up.
        while (true) {
            try {
                drone.start();
                break;
            } catch (java.net.BindException e) {
                drone.stop();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        // A new card folder per test, so file counts start from whatever the test itself puts
        // there.
        card = tmp.newFolder("card");
        camera = CameraTestSession.open(card);
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        // Null only after leavingStopsTheSignalTimer has destroyed the activity itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        drone.stop();
    }

    /** Runs the main looper until the condition holds. */
    private void await(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // The condition is checked before any idling, so one that already holds returns at once.
        // idleFor advances the main looper's clock by 20 ms and runs tasks that fall due, while
        // the sleep gives background threads real time.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private void click(int id) {
        // performClick returns false when no click listener is set, so the assertion also proves
        // the view is wired.
        assertTrue(view(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps OK on the dialog the screen shows. */
    private void confirm() {
        // Needs a dialog with a confirm_ok view to be showing; otherwise the lookup fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (x, y) in the target's coordinates, with down time and event
        // time both now.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void awaitText(final int id, final String text) throws Exception {
        await(text, new Condition() {
            public boolean holds() {
                return ((TextView) view(id)).getText().toString().contains(text);
            }
        });
    }

    private void awaitVisible(final int id, final int visibility) throws Exception {
        await("visibility of " + main.getResources().getResourceEntryName(id), new Condition() {
            public boolean holds() {
                return view(id).getVisibility() == visibility;
            }
        });
    }

    private void awaitFrame() throws Exception {
        final PreviewMjpg view = (PreviewMjpg) view(R.id.preview_mjpg);
        await("a live-view frame", new Condition() {
            public boolean holds() {
                return view.getFrame() != null;
            }
        });
    }

    /** Waits until the drone has received an RC override with the channel (1-8) at the value. */
    private void awaitRc(int channel, int value) throws Exception {
        awaitRc(channel, value, false);
    }

    /** Waits for an RC override with the channel (1-8) at the value, or above it when asked. */
    private void awaitRc(final int channel, final int value, final boolean above) throws Exception {
        await("RC channel " + channel + (above ? " > " : " = ") + value, new Condition() {
            public boolean holds() throws Exception {
                RcChannelsOverride rc;
                // With a 0 timeout this drains every override queued so far and checks each.
                // Non-matching ones are dropped, so a match must arrive after them. Example:
                // channel 3 is read from chans[2].
                while ((rc = drone.next(RcChannelsOverride.class, 0)) != null) {
                    int[] chans = {rc.chan1Raw(), rc.chan2Raw(), rc.chan3Raw(), rc.chan4Raw(),
                            rc.chan5Raw(), rc.chan6Raw(), rc.chan7Raw(), rc.chan8Raw()};
                    // With above set the test is strictly greater, so a value equal to the
                    // threshold does not count.
                    if (above ? chans[channel - 1] > value : chans[channel - 1] == value) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void awaitMode(final long customMode) throws Exception {
        await("mode " + customMode, new Condition() {
            public boolean holds() throws Exception {
                SetMode mode;
                // Drains queued SetMode messages the same way and discards those with another
                // custom mode.
                while ((mode = drone.next(SetMode.class, 0)) != null) {
                    if (mode.customMode() == customMode) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private int cardFiles(final String ext) {
        String[] names = card.list();
        int n = 0;
        for (String name : names) {
            // The match ignores case. Example: ".jpg" counts both IMG1.jpg and IMG2.JPG.
            if (name.toLowerCase().endsWith(ext)) {
                n++;
            }
        }
        return n;
    }

    private void awaitCardFiles(final String ext, final int count) throws Exception {
        await(count + " " + ext + " on the card", new Condition() {
            public boolean holds() {
                // At least count, so extra files do not fail the wait.
                return cardFiles(ext) >= count;
            }
        });
    }

    /** The telemetry has reached the screen: altitude and satellites from the drone. */
    private void awaitTelemetry() throws Exception {
        // 0.4 is the altitude the drone sends. A satellite text not starting with "0" means a
        // non-zero count has been shown.
        awaitText(R.id.tv_altitude, "0.4 M");
        await("satellites", new Condition() {
            public boolean holds() {
                return !((TextView) view(R.id.tv_gpsNumber)).getText().toString().startsWith("0");
            }
        });
    }

    @Test
    public void liveViewShowsTheCameraFrames() throws Exception {
        awaitFrame();
        PreviewMjpg view = (PreviewMjpg) view(R.id.preview_mjpg);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The frame drawn is 640 px wide.
        assertEquals(640, view.getFrame().getWidth());
    }

    @Test
    public void anH264StreamShowsTheH264View() throws Exception {
        // Destroys the activity from setUp first, so the new session and screen pick up the
        // camera.stream property. The finally block clears that property so later tests get the
        // default stream.
        controller.pause().stop().destroy();
        System.setProperty("camera.stream", "41");
        try {
            camera = CameraTestSession.open(card);
            controller = Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
            main = controller.get();
            awaitVisible(R.id.preview_h264, View.VISIBLE);
            assertEquals(View.GONE, view(R.id.preview_mjpg).getVisibility());
        } finally {
            System.clearProperty("camera.stream");
        }
    }

    @Test
    public void burstShotAddsThreePictures() throws Exception {
        awaitFrame();
        click(R.id.lianpai);
        // After the burst button, camera property 20504 reads 2.
        assertEquals(2, camera.getPropertyClient().a(20504));
        click(R.id.video_start);
        // The shutter click after the burst button must leave three JPEGs on the card.
        awaitCardFiles(".jpg", 3);
        await("photo_end toast", new Condition() {
            public boolean holds() {
                return main.getString(R.string.photo_end).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void timerShotCountsDownThenShoots() throws Exception {
        awaitFrame();
        click(R.id.dingshi);
        await("capture delay 4 s", new Condition() {
            public boolean holds() {
                // Property 20498 holds the capture delay in ms, so 4000 is the 4 s the wait label
                // names.
                return camera.getPropertyClient().a(20498) == 4000;
            }
        });
        click(R.id.video_start);
        TextView countdown = (TextView) view(R.id.show);
        // The countdown view is visible straight after the shutter click, before any timed idling.
        assertEquals(View.VISIBLE, countdown.getVisibility());
        awaitText(R.id.show, "3");
        // With the countdown at "3" no picture exists yet, so the shot waits for the countdown to
        // end.
        assertEquals(0, cardFiles(".jpg"));
        awaitCardFiles(".jpg", 1);
        awaitVisible(R.id.show, View.GONE);
    }

    @Test
    public void modeSwitchAndCameraGallery() throws Exception {
        awaitFrame();
        // ibVideo swaps the shutter for the record button; a second click swaps them back.
        click(R.id.ibVideo);
        assertEquals(View.VISIBLE, view(R.id.video_starts).getVisibility());
        assertEquals(View.GONE, view(R.id.video_start).getVisibility());
        click(R.id.ibVideo);
        assertEquals(View.VISIBLE, view(R.id.video_start).getVisibility());
        assertEquals(View.GONE, view(R.id.video_starts).getVisibility());
        awaitFrame();
        click(R.id.media);
        // The gallery button starts PbImageActivity; only the intent is checked, the screen is not
        // built.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PbImageActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void recordStartsCountsAndStops() throws Exception {
        awaitFrame();
        click(R.id.ibVideo);
        click(R.id.video_starts);
        // Constants.videoStartFlag holds this value once recording has started and 1999991 once it
        // has stopped.
        assertEquals(1100001, Constants.videoStartFlag);
        // A record time beginning "00:00:0" means the counter is running and still under ten
        // seconds.
        awaitText(R.id.tv_record_time, "00:00:0");
        assertEquals(View.VISIBLE, view(R.id.tv_record_time).getVisibility());
        click(R.id.video_starts);
        assertEquals(1999991, Constants.videoStartFlag);
        assertEquals(View.GONE, view(R.id.tv_record_time).getVisibility());
        awaitCardFiles(".mov", 1);
    }

    @Test
    public void shortVideoStopsItselfAfterTenSeconds() throws Exception {
        awaitFrame();
        click(R.id.sort_video);
        click(R.id.video_starts);
        assertEquals(1100001, Constants.videoStartFlag);
        // idleFor advances the main looper's clock 10 s, so the automatic stop runs without a real
        // 10 s wait.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(1999991, Constants.videoStartFlag);
        awaitCardFiles(".mov", 1);
    }

    @Test
    public void linkLostOffersReconnect() throws Exception {
        awaitFrame();
        // the camera reports the Wi-Fi link lost (SDK event 74)
        RtPreview.cameraEvents.a(74, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button offers reconnect; the negative one must finish the screen.
        assertEquals(main.getString(R.string.dialog_btn_reconnect), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void takeOffReturnHomeAndLand() throws Exception {
        awaitTelemetry();
        // Each flight button opens a confirm dialog, and the command is sent only after OK.
        click(R.id.takeoff);
        confirm();
        // Armed and above 1.0 as the DroneStandIn reports them, which shows the take-off reached
        // the drone.
        await("armed and climbing", new Condition() {
            public boolean holds() {
                return drone.isArmed() && drone.getAltitude() > 1.0;
            }
        });
        awaitVisible(R.id.land, View.VISIBLE);
        assertEquals(View.GONE, view(R.id.takeoff).getVisibility());
        click(R.id.circle);
        confirm();
        // The circle button must lead to a SetMode with custom mode 6, and the land button (below)
        // to one with custom mode 9.
        awaitMode(6);
        click(R.id.land);
        confirm();
        awaitMode(9);
        await("landed and disarmed", new Condition() {
            public boolean holds() {
                return !drone.isArmed();
            }
        });
        // Once the drone disarms, the take-off button shows again.
        awaitVisible(R.id.takeoff, View.VISIBLE);
    }

    @Test
    public void sticksTapsGimbalAndCompassReachTheDrone() throws Exception {
        awaitTelemetry();
        // layout A ("Mode 2"): the left pad's up climbs on channel 3
        click(R.id.arrow);
        assertEquals(View.VISIBLE, view(R.id.rlRocker_a).getVisibility());
        // Pressing Up on layout A holds channel 3 at 1750, and releasing it returns the channel to
        // 1500.
        touch(view(R.id.Up), MotionEvent.ACTION_DOWN, 5, 5);
        awaitRc(3, 1750);
        touch(view(R.id.Up), MotionEvent.ACTION_UP, 5, 5);
        awaitRc(3, 1500);
        // a gesture the system cancels releases the pad too
        touch(view(R.id.Up), MotionEvent.ACTION_DOWN, 5, 5);
        awaitRc(3, 1750);
        // ACTION_CANCEL must release the pad just as ACTION_UP does.
        touch(view(R.id.Up), MotionEvent.ACTION_CANCEL, 5, 5);
        awaitRc(3, 1500);
        // layout J ("Mode 1"), as RockerActivity saves it: its left pad's up pitches on channel 2
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("rocker", 2).commit();
        // Two arrow clicks later layout J is showing, as set by the saved rocker value 2.
        click(R.id.arrow);
        click(R.id.arrow);
        assertEquals(View.VISIBLE, view(R.id.rlRocker_j).getVisibility());
        touch(view(R.id.ibUp), MotionEvent.ACTION_DOWN, 5, 5);
        // The same press on layout J drives channel 2 to 1350 instead.
        awaitRc(2, 1350);
        touch(view(R.id.ibUp), MotionEvent.ACTION_UP, 5, 5);
        // sticks hidden: a tap right of the live view's centre turns right (yaw, channel 4)
        click(R.id.arrow);
        // A further arrow click hides the sticks, leaving rockerState at 4.
        assertEquals(4, Constants.rockerState);
        View live = view(R.id.preview); // the live view's root (lina) takes the fragment's id
        // A tap one pixel from the right edge at mid height counts as right of centre.
        touch(live, MotionEvent.ACTION_DOWN, live.getWidth() - 1, live.getHeight() / 2);
        touch(live, MotionEvent.ACTION_UP, live.getWidth() - 1, live.getHeight() / 2);
        awaitRc(4, 1650);
        // gimbal: holding tilt-down raises channel 8 from its rest at 1000
        click(R.id.adjust);
        assertEquals(View.VISIBLE, view(R.id.yunControl).getVisibility());
        touch(view(R.id.ib_adjust_down), MotionEvent.ACTION_DOWN, 5, 5);
        // Above 1000 and not equal, so any rise from rest satisfies the wait.
        awaitRc(8, 1000, true);
        touch(view(R.id.ib_adjust_down), MotionEvent.ACTION_UP, 5, 5);
        click(R.id.button);
        // The compass button must send COMPASS_ORIENT = 10 within the timeout. A null result fails
        // on the paramId call.
        ParamSet param = drone.next(ParamSet.class, TIMEOUT_MS);
        assertEquals("COMPASS_ORIENT", param.paramId());
        assertEquals(10f, param.paramValue(), 0f);
    }

    @Test
    public void telemetryOnScreenThenLinkLost() throws Exception {
        awaitTelemetry();
        awaitText(R.id.tv_battery, "%");
        assertTrue(((TextView) view(R.id.tv_mode)).getText().length() > 0);
        assertEquals(View.GONE, view(R.id.tv_shilian).getVisibility());
        // Stopping the drone mid-test must bring up the link-lost view.
        drone.stop();
        await("link lost", new Condition() {
            public boolean holds() {
                return view(R.id.tv_shilian).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void followMeTurnsTowardTheTarget() throws Exception {
        // the camera sees a target right of centre (x 0.6-0.8, y 0.4-0.6 of the frame)
        Mat scene = new Mat(360, 640, CvType.CV_8UC3);
        Core.randu(scene, 60, 140);
        // On a 640x360 frame, x 384-512 and y 144-216 are exactly 0.6-0.8 and 0.4-0.6. The rest is
        // random noise with small shapes inside the box.
        Imgproc.rectangle(scene, new Point(384, 144), new Point(512, 216), new Scalar(30, 30, 220), -1);
        Imgproc.rectangle(scene, new Point(416, 160), new Point(480, 180), new Scalar(240, 240, 240), -1);
        Imgproc.circle(scene, new Point(460, 200), 10, new Scalar(0, 0, 0), -1);
        // The scene is written to the card before the frames are awaited.
        Imgcodecs.imwrite(new File(card, "scene.jpg").getPath(), scene);
        awaitTelemetry();
        awaitFrame();
        click(R.id.surrounds);
        confirm();
        assertEquals(View.VISIBLE, view(R.id.rl_follow_me).getVisibility());
        click(R.id.tv_custon);
        // Runs 600 ms of the tasks the custom-target click scheduled before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        View rect = view(R.id.follow_rect_view);
        float w = rect.getWidth(), h = rect.getHeight();
        // The drag outlines the target's box in view fractions; its centre x of 0.7 is 0.2 right
        // of the middle.
        touch(rect, MotionEvent.ACTION_DOWN, 0.6f * w, 0.4f * h);
        touch(rect, MotionEvent.ACTION_MOVE, 0.7f * w, 0.5f * h);
        touch(rect, MotionEvent.ACTION_UP, 0.8f * w, 0.6f * h);
        // the target sits 0.2 right of centre: the xShift value 0.2 gives the yaw value 1600
        awaitRc(4, 1600);
        click(R.id.surrounds);
        // Clicking surrounds again stops following and hides the selection rectangle.
        assertEquals(View.GONE, rect.getVisibility());
    }

    @Test
    public void followMeFindsAnUpperBody() throws Exception {
        // the start-up screen loads OpenCV and the face cascade
        Robolectric.buildActivity(SplashActivity.class).create();
        assertTrue(SplashActivity.faceCascade != null && !SplashActivity.faceCascade.empty());
        // the camera sees a face right of centre (x 0.64): head and shoulders span x 0.3-1.0
        Mat scene = new Mat(360, 640, CvType.CV_8UC3, new Scalar(200, 200, 200));
        Point c = new Point(410, 180);
        Imgproc.ellipse(scene, c, new org.opencv.core.Size(60, 75), 0, 0, 360, new Scalar(150, 150, 150), -1);
        for (int side = -1; side <= 1; side += 2) {
            Imgproc.ellipse(scene, new Point(c.x + side * 22.5, c.y - 18), new org.opencv.core.Size(13, 7.5), 0, 0, 360, new Scalar(40, 40, 40), -1);
            Imgproc.rectangle(scene, new Point(c.x + side * 9, c.y - 39), new Point(c.x + side * 33, c.y - 33), new Scalar(60, 60, 60), -1);
        }
        Imgproc.line(scene, new Point(c.x, c.y - 12), new Point(c.x, c.y + 15), new Scalar(110, 110, 110), 5);
        Imgproc.ellipse(scene, new Point(c.x, c.y + 36), new org.opencv.core.Size(21, 6), 0, 0, 360, new Scalar(70, 70, 70), -1);
        Imgproc.GaussianBlur(scene, scene, new org.opencv.core.Size(13, 13), 6);
        Imgcodecs.imwrite(new File(card, "face.jpg").getPath(), scene);
        awaitTelemetry();
        awaitFrame();
        click(R.id.surrounds);
        confirm();
        // Selects upper-body tracking on the scene the camera serves.
        click(R.id.tv_upper_body);
        // the xShift value 0.15 nearest to the offset gives the yaw value 1600
        awaitRc(4, 1600);
        // stop following, so its blink timer does not run on into the next test
        click(R.id.surrounds);
    }

    @Test
    public void leavingStopsTheSignalTimer() throws Exception {
        awaitTelemetry();
        // A first data-stream request proves the timer runs while the screen lives.
        assertNotNull(drone.next(RequestDataStream.class, TIMEOUT_MS));
        controller.pause().stop().destroy();
        controller = null;
        // After destroy, 300 ms pass and any requests already queued are drained, so only requests
        // sent later can show up.
        Thread.sleep(300);
        while (drone.next(RequestDataStream.class, 0) != null) {
        }
        // in Stabilize mode the timer asked for the data stream ten times a second
        assertNull(drone.next(RequestDataStream.class, 1000));
    }

    @Test
    public void exitAsksThenFinishes() throws Exception {
        // Back asks first instead of finishing. Cancel keeps the screen, while the logos button
        // with OK finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!main.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel).performClick();
        assertTrue(!main.isFinishing());
        click(R.id.logos);
        confirm();
        assertTrue(main.isFinishing());
    }

    @Test
    public void photoButtonWhileAShortVideoRecordsLeavesItsAutomaticStop() throws Exception {
        awaitFrame();
        click(R.id.sort_video);
        // Starts a short video, switches away with sort_video and presses the photo button. Ten
        // seconds later the recording must still have stopped and left one .mov.
        click(R.id.video_starts);
        click(R.id.sort_video);
        click(R.id.video_start);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(1999991, Constants.videoStartFlag);
        awaitCardFiles(".mov", 1);
    }

    @Test
    public void recordButtonInStillPreviewThenASecondTimerShot() throws Exception {
        awaitFrame();
        // dingshiActive is static, so the self-timer can still be on from an earlier test in the
        // same JVM. One click clears it so the next click starts it fresh.
        if (MainActivity.dingshiActive) {
            click(R.id.dingshi); // the self-timer is still on from an earlier test
        }
        click(R.id.dingshi);
        await("capture delay 4 s", new Condition() {
            public boolean holds() {
                return camera.getPropertyClient().a(20498) == 4000;
            }
        });
        click(R.id.video_start);
        click(R.id.sort_video);
        awaitCardFiles(".jpg", 1);
        awaitVisible(R.id.show, View.GONE);
        await("photo_end toast", new Condition() {
            public boolean holds() {
                return main.getString(R.string.photo_end).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The record button pressed in still preview must not break the next timer shot, whose
        // countdown shows "...3" and adds a second JPEG.
        click(R.id.video_starts);
        click(R.id.sort_video);
        click(R.id.video_start);
        awaitText(R.id.show, "...3");
        awaitCardFiles(".jpg", 2);
        awaitVisible(R.id.show, View.GONE);
    }

    /** Leaves the screen and comes back, then waits for a live-view frame drawn since. */
    private void leaveAndReturn() throws Exception {
        controller.pause().stop();
        final PreviewMjpg view = (PreviewMjpg) view(R.id.preview_mjpg);
        // Keeps the last frame drawn before returning; the wait compares references, so a newly
        // drawn frame is needed.
        final Bitmap last = view.getFrame();
        // restart() then resume() follows the lifecycle a return from another screen goes through.
        controller.restart().resume();
        await("a new live-view frame", new Condition() {
            public boolean holds() {
                return view.getFrame() != last;
            }
        });
    }

    @Test
    public void backFromTheGalleryTheLiveViewStartsOnce() throws Exception {
        awaitFrame();
        click(R.id.media);
        leaveAndReturn();
        // the live view's start saves the camera settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Removes the saved captureDelay. Its absence after the next return shows that return did
        // not run the live-view start again.
        prefs.edit().remove("captureDelay").commit();
        leaveAndReturn();
        assertFalse(prefs.contains("captureDelay"));
    }
}
