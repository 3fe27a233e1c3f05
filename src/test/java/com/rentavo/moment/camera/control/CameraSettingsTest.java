package com.rentavo.moment.camera.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.rentavo.moment.camera.CameraTestSession;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraSettingsTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    @After
    public void defaultStream() {
        System.clearProperty("camera.stream");
    }

    @Test
    public void streamUrlFollowsTheCamerasStreamFormat() {
        CameraTestSession.open(card.getRoot());
        CameraSettings settings = CameraSettings.getInstance();

        System.setProperty("camera.stream", "41");
        assertEquals("H264?W=1280&H=720&BR=4000000&FPS=30&", settings.getStreamUrl());
        System.setProperty("camera.stream", "64");
        assertEquals("MJPG?W=1280&H=720&BR=4000000&FPS=30&", settings.getStreamUrl());
        System.setProperty("camera.stream", "7");
        assertNull(settings.getStreamUrl());
    }
}
