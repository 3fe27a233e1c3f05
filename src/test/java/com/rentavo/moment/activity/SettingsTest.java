/*
 * Exercises the settings screens with MainActivity open behind them and a drone object running in
 * the same process. Each click is checked against stored preferences, started screens, toasts,
 * dialogs and the MAVLink messages the drone receives. setUp starts the drone and the camera
 * session before building the main screen, and tearDown destroys the main screen before stopping
 * the drone. Waits poll the paused main looper and also sleep in real time, so work done off the
 * main thread can post its results. The helper that reads started screens pops each intent, so
 * clicks must be checked in the order they happened.
 */
package com.rentavo.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavo.moment.R;
import com.rentavo.moment.camera.CameraTestSession;
import com.rentavo.moment.camera.control.CameraSettings;
import com.rentavo.moment.constants.Constants;
import com.rentavo.moment.util.PrefsStore;

import drone.DroneStandIn;
import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.RcChannelsOverride;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The settings screens from their intents, over the main screen they are opened from, on the
 * drone stand-in (loopback) and the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Every media source is reported as 50 ms long with no preparation delay, so any sound a
        // screen plays can be prepared under the media player shadow.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(50, 0);
            }
        });
        drone = new DroneStandIn();
        drone.start();
        CameraTestSession.open(tmp.newFolder("card"));
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        drone.stop();
    }

    /** Runs the main looper until the condition holds. */
    private static void await(String what, Condition condition) throws Exception {
        // Gives up after ten seconds of real time. Each round advances the main looper by 20 ms of
        // shadow time and also sleeps 20 ms, so the condition is checked again only after both the
        // looper and other threads have had time to run.
        long end = System.currentTimeMillis() + 10000;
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

    private static String started(Activity screen) {
        // Consumes the intent: a second call returns the next started screen, so assertions must
        // follow the order of the clicks.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsOpenEachScreenAndStopThePreviewForTheCamera() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Only the stick-layout entry is checked for finishing the settings screen; the later
        // clicks still start their screens from the finishing instance.
        settings.findViewById(R.id.rocker_switch).performClick();
        assertEquals(RockerActivity.class.getName(), started(settings));
        assertTrue(settings.isFinishing());
        settings.findViewById(R.id.sensitivity).performClick();
        assertEquals(SensitivityActivity.class.getName(), started(settings));
        settings.findViewById(R.id.disk_calibration).performClick();
        assertEquals(DiskCalibrationActivity.class.getName(), started(settings));
        settings.findViewById(R.id.setting_photo).performClick();
        assertEquals(CamerasettingActivity.class.getName(), started(settings));
        // Opening the camera settings also sends a broadcast, and the last one sent must carry the
        // stop_preview action.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("stop_preview", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void stickLayoutIsSavedAndShownOnTheMainScreen() {
        RockerActivity rocker = Robolectric.buildActivity(RockerActivity.class).setup().get();
        rocker.findViewById(R.id.btnSocker_j).performClick();
        // Idling runs the posted work, so the main screen built in setUp has switched its own
        // stick layout by the time it is checked: with 2 stored under rocker, the j layout shows
        // and the a layout is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(rocker).getInt("rocker", 0));
        assertEquals(View.VISIBLE, rocker.findViewById(R.id.rl_rocker_switch_j).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlRocker_j).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlRocker_a).getVisibility());

        rocker.findViewById(R.id.setting_back).performClick();
        assertEquals(SettingActivity.class.getName(), started(rocker));
    }

    @Test
    public void stickSensitivityIsSavedAndUsedByTheSticks() throws Exception {
        SensitivityActivity sensitivity = Robolectric.buildActivity(SensitivityActivity.class).setup().get();
        sensitivity.findViewById(R.id.btn_Senior).performClick();
        // The senior level is stored as 3 under modes; the default of 1 passed to the read means a
        // missing value would fail the check.
        assertEquals(3, PrefsStore.loadInt(sensitivity, "modes", 1));
        assertTrue(sensitivity.findViewById(R.id.btn_Senior).isSelected());

        // The arrow click comes before the touch. A press at (5, 5) on the left stick, made with
        // the sensitivity just saved, must bring the drone an override whose fourth channel is
        // 1150. The wait drains one message per poll until one matches.
        main.findViewById(R.id.arrow).performClick();
        long now = SystemClock.uptimeMillis();
        main.findViewById(R.id.left).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        await("the drone gets yaw 1150", new Condition() {
            public boolean holds() throws Exception {
                RcChannelsOverride rc = drone.next(RcChannelsOverride.class, 0);
                return rc != null && rc.chan4Raw() == 1150;
            }
        });
    }

    @Test
    public void calibrationsFollowTheDronesStatusTexts() throws Exception {
        // Calibration is started only once the status code has reached 8.
        await("the drone on the ground", new Condition() {
            public boolean holds() {
                return Constants.statusCode == 8;
            }
        });
        final DiskCalibrationActivity calibration =
                Robolectric.buildActivity(DiskCalibrationActivity.class).setup().get();
        // The test sends no status text here, so the success toast has to come from the screen and
        // the drone alone.
        calibration.findViewById(R.id.btn_calibration).performClick();
        await("compass calibrated", new Condition() {
            public boolean holds() {
                return calibration.getString(R.string.calibrated_successfully).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        CommandLong compass;
        // Skips earlier commands until the one whose command value is 241; that command must carry
        // 1 in param2, and the calibration button must be clickable again afterwards.
        while ((compass = drone.next(CommandLong.class, 0)).command().value() != 241) {
        }
        assertEquals(1f, compass.param2(), 0f);
        assertTrue(calibration.findViewById(R.id.btn_calibration).isClickable());

        // The first button only reveals the accelerometer panel; the second button, inside that
        // panel, starts the accelerometer calibration.
        calibration.findViewById(R.id.btn_accelerometer).performClick();
        assertEquals(View.VISIBLE, calibration.findViewById(R.id.rl_Accelerometer).getVisibility());
        calibration.findViewById(R.id.btn_Accelerometers).performClick();
        await("accelerometer calibrated", new Condition() {
            public boolean holds() {
                return calibration.getString(R.string.accelerometer_successful).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aLongCompassPassAfterAFailedOneShowsOneDialog() throws Exception {
        await("the drone on the ground", new Condition() {
            public boolean holds() {
                return Constants.statusCode == 8;
            }
        });
        DiskCalibrationActivity calibration =
                Robolectric.buildActivity(DiskCalibrationActivity.class).setup().get();
        // three updates, a failure, then a new pass of thirteen updates
        for (int i = 0; i < 17; i++) {
            // Dialog and toast counts are taken before each text is sent, and the wait ends as
            // soon as either grows. Each text is therefore handled before the next goes out.
            final int shown = ShadowDialog.getShownDialogs().size();
            final int toasts = ShadowToast.shownToastCount();
            drone.sendStatusText(6, i == 3 ? "compass-xy-error" : "compass-doing-xy");
            await("status " + i, new Condition() {
                public boolean holds() {
                    return ShadowDialog.getShownDialogs().size() > shown || ShadowToast.shownToastCount() > toasts;
                }
            });
        }
        // Dialogs from the failed pass may stay in the shown list after being dismissed, so only
        // those still showing are counted: there must be exactly one, and compassStep must be 2
        // after the second pass.
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, showing);
        assertEquals(2, calibration.compassStep);
    }

    @Test
    public void cameraSettingsShowTheCurrentValuesAndChangeThem() {
        CamerasettingActivity screen = Robolectric.buildActivity(CamerasettingActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.camerasetting_list);
        // Seven setting rows; the second text line of a row holds the current value, and getView
        // builds the row anew on each call.
        assertEquals(7, list.getAdapter().getCount());
        View whiteBalance = list.getAdapter().getView(0, null, list);
        assertEquals("Auto", ((TextView) whiteBalance.findViewById(android.R.id.text2)).getText().toString());
        assertEquals("OFF", ((TextView) list.getAdapter().getView(2, null, list)
                .findViewById(android.R.id.text2)).getText().toString());

        list.performItemClick(whiteBalance, 0, 0);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing the second item stores white balance value 2 in CameraSettings, and a newly
        // built row 0 then reads Daylight.
        shadowOf(choices).clickOnItem(1);
        assertEquals(2, CameraSettings.getInstance().getCurrentWhiteBalance());
        assertEquals("Daylight", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(android.R.id.text2)).getText().toString());

        // The back button returns to the settings list screen.
        screen.findViewById(R.id.camerasetting_back).performClick();
        assertEquals(SettingActivity.class.getName(), started(screen));
    }
}
