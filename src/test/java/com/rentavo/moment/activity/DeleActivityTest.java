/*
 * Builds DeleActivity and clicks its deletion view, then checks that the latest popup window is
 * showing. It then clicks share and checks that the started intent names ShareActivity. Finally it
 * builds ShareActivity from that intent, so a failure during that screen's set-up also fails the
 * test.
 */
package com.rentavo.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.rentavo.moment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleActivityTest {

    @Test
    public void deleteShowsThePopupAndShareOpensTheShareScreen() {
        DeleActivity screen = Robolectric.buildActivity(DeleActivity.class).setup().get();

        screen.findViewById(R.id.deletion).performClick();
        // The popup is only checked after the main looper has run what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        screen.findViewById(R.id.sharefunction).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs the whole create-start-resume cycle, so an exception in ShareActivity on
        // this intent fails the test.
        Robolectric.buildActivity(ShareActivity.class, next).setup();
    }
}
