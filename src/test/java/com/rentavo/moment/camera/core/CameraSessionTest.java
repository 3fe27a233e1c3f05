/*
 * Connects a CameraSession to a temporary card as CameraTestSession.open does, asserting each
 * step. It then checks the option lists initialize loads and the session's place in GlobalInfo's
 * camera list. Last, it checks that release leaves the session not ready. A second test checks
 * BitmapHelper.decodeScaled on three bytes that are no image.
 */
package com.rentavo.moment.camera.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.rentavo.moment.camera.global.App.GlobalInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraSessionTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    @Test
    public void connectAndInitializeLoadTheCamerasOptionLists() {
        System.setProperty("camera.folder", card.getRoot().getPath());
        GlobalInfo.getInstance().setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        CameraSession session = new CameraSession();
        assertTrue(session.getGlobalState().isConnected());
        assertTrue(session.getGlobalState().isOnline());
        // Made the current camera before initialize is called, the same order CameraTestSession
        // uses.
        GlobalInfo.getInstance().setCurrentCamera(session);

        assertTrue(session.initialize());
        assertTrue(GlobalInfo.getInstance().getCameras().contains(session));
        assertArrayEquals(new String[]{"Auto", "Daylight", "Cloudy", "Fluorescent", "Incandescent"},
                session.getWhiteBalanceSetting().getDisplayTexts());
        assertArrayEquals(new String[]{"High speed", "Off", "3 shots", "5 shots", "10 shots"},
                session.getBurstSetting().getDisplayTexts());
        assertArrayEquals(new String[]{"OFF", "2s", "4s", "10s"},
                session.getCaptureDelaySetting().getDisplayTexts());
        assertEquals(Arrays.asList("1920x1080 30fps", "1280x720 60fps", "1280x720 30fps"),
                session.getVideoSizeList().getSizes());
        assertEquals(3, session.getImageSizeSetting().getValueNames().length);
        // Index 6 of the time lapse interval list must read 1HR.
        assertEquals("1HR", session.getTimeLapseIntervalSetting().getIntervalList()[6]);

        session.release();
        assertFalse(session.isReady());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bytesThatAreNoPictureDecodeToNoBitmap() {
        assertNull(BitmapHelper.decodeScaled(new byte[]{1, 2, 3}, 0, 3, 640, 360));
    }
}
