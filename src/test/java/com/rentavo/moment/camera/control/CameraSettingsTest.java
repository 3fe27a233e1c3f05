/*
 * Checks CameraSettings and CameraControl on a session opened over a temporary card. The tests
 * cover the stream URL built from the camera.stream property and the answers after the session is
 * released and the caches are cleared. The last test adds an event listener and then removes it
 * under the same code.
 */
package com.rentavo.moment.camera.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.icatch.wificam.a.b.i;
import com.icatch.wificam.a.e;
import com.rentavo.moment.camera.CameraTestSession;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraSettingsTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    /**
     * Clears the property after each test so later tests see the default stream format.
     */
    @After
    public void defaultStream() {
        System.clearProperty("camera.stream");
    }

    @Test
    public void streamUrlFollowsTheCamerasStreamFormat() {
        CameraTestSession.open(card.getRoot());
        CameraSettings settings = CameraSettings.getInstance();

        // Each value set here must be picked up by the next getStreamUrl call; a value with no
        // matching format gives null.
        System.setProperty("camera.stream", "41");
        assertEquals("H264?W=1280&H=720&BR=4000000&FPS=30&", settings.getStreamUrl());
        System.setProperty("camera.stream", "64");
        assertEquals("MJPG?W=1280&H=720&BR=4000000&FPS=30&", settings.getStreamUrl());
        System.setProperty("camera.stream", "7");
        assertNull(settings.getStreamUrl());
    }

    @Test
    public void aCameraThatStopsAnsweringSupportsNothing() {
        CameraTestSession.open(card.getRoot()).release();
        CameraSettings settings = CameraSettings.getInstance();
        // nothing asked of the camera yet, as when the app starts
        ReflectionHelpers.setField(settings, "supportedPropertyIds", null);
        ReflectionHelpers.setField(settings, "cachedEntries", null);

        assertFalse(settings.isPropertySupported(55214));
        assertFalse(settings.hasEntry(i.ICH_MODE_VIDEO));
        assertNull(settings.getAvailableModes());
    }

    @Test
    public void eventListenerIsRemovedByTheCodeItWasAddedFor() {
        CameraTestSession.open(card.getRoot());
        e listener = new e() {
            @Override
            public void a(int eventId, int value) {
            }
        };

        // Removal must succeed under the same code, 17, the listener was added with.
        assertTrue(CameraControl.getInstance().addEventListener(17, listener));
        assertTrue(CameraControl.getInstance().removeEventListener(17, listener));
    }
}
