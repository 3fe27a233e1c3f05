package com.rentavo.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rentavo.moment.R;
import com.rentavo.moment.camera.CameraTestSession;
import com.rentavo.moment.camera.ExtendComponent.PreviewMjpg;

import drone.DroneStandIn;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The main screen from its intent, on the drone stand-in (loopback) and the camera stand-in (a
 * card folder per test).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final long TIMEOUT_MS = 10000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private File card;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(50, 0);
            }
        });
        drone = new DroneStandIn();
        drone.start();
        card = tmp.newFolder("card");
        CameraTestSession.open(card);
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
    private void await(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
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

    @Test
    public void liveViewShowsTheCameraFrames() throws Exception {
        final PreviewMjpg view = (PreviewMjpg) main.findViewById(R.id.preview_mjpg);
        await("a frame", new Condition() {
            public boolean holds() {
                return view.getFrame() != null;
            }
        });
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(640, view.getFrame().getWidth());
    }
}
