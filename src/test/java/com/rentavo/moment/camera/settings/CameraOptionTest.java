/*
 * Camera settings are read and changed through CameraOption, using a CameraSession that
 * CameraTestSession opens on a temporary card. An option's display labels give the index for
 * setValueAt, and the current value, name and text then follow from it. A session released before
 * an option is built leaves that option with no labels.
 */
package com.rentavo.moment.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rentavo.moment.camera.CameraTestSession;
import com.rentavo.moment.camera.core.CameraSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraOptionTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    @Test
    public void setValueAtChangesTheCamerasValueAndLabel() {
        CameraSession session = CameraTestSession.open(card.getRoot());

        CameraOption balance = session.getWhiteBalanceSetting();
        // The index comes from the label, so a missing "Cloudy" passes -1 to setValueAt.
        assertTrue(balance.setValueAt(Arrays.asList(balance.getDisplayTexts()).indexOf("Cloudy")));
        assertEquals(3, balance.getCurrentValue());
        assertEquals("Cloudy", balance.getCurrentText());

        CameraOption delay = session.getCaptureDelaySetting();
        assertTrue(delay.setValueAt(Arrays.asList(delay.getDisplayTexts()).indexOf("4s")));
        assertEquals(4000, delay.getCurrentValue());
        assertEquals("4s", delay.getCurrentName());
        assertEquals("4s", delay.getCurrentText());
        // Index 0 must be accepted as well.
        assertTrue(delay.setValueAt(0));
    }

    @Test
    public void aCameraThatStopsAnsweringGivesNoOptions() {
        // The session is released before the option is created, so the option is built after the
        // camera has stopped answering.
        CameraTestSession.open(card.getRoot()).release();

        assertEquals(0, new CameraOption(20485, RuntimeEnvironment.getApplication()).getDisplayTexts().length);
    }
}
