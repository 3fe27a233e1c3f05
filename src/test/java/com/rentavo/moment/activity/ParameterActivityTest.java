/*
 * Drives the parameter screen under Robolectric: edit fields, press save, then open a fresh
 * instance to see what reached the "Parameter" shared preferences and what the fields show. Saved
 * values do not carry over from one test to the next, so each test starts from the defaults.
 */
package com.rentavo.moment.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.rentavo.moment.R;

import org.robolectric.shadows.ShadowToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParameterActivityTest {

    @Test
    public void firstOpenStoresDefaultsAndSaveKeepsTheEditedValues() {
        Activity screen = Robolectric.buildActivity(ParameterActivity.class).setup().get();
        // Floats are shown in their Java string form, so the default 1320 reads 1320.0.
        assertEquals("1320.0", ((EditText) screen.findViewById(R.id.pitchThreshold6)).getText().toString());

        ((EditText) screen.findViewById(R.id.pitchThreshold6)).setText("1290");
        ((EditText) screen.findViewById(R.id.psr)).setText("12.5");
        screen.findViewById(R.id.btnSave).performClick();

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1290f, context.getSharedPreferences("Parameter", Context.MODE_PRIVATE)
                .getFloat("pitchThreshold6", 0f), 0f);
        Activity again = Robolectric.buildActivity(ParameterActivity.class).setup().get();
        assertEquals("12.5", ((EditText) again.findViewById(R.id.psr)).getText().toString());
        // The untouched field still shows its default, 4.0, after the edited ones were saved.
        assertEquals("4.0", ((EditText) again.findViewById(R.id.areaThreshold0)).getText().toString());
    }

    @Test
    public void anEmptyFieldSavesNothingAndASavedZeroIsKept() {
        Activity screen = Robolectric.buildActivity(ParameterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.areaThreshold0)).setText("0");
        ((EditText) screen.findViewById(R.id.psr)).setText("");
        // One empty field refuses the whole save: the other field's zero is not written either, so
        // the stored value stays 4.
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.param_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(4f, screen.getSharedPreferences("Parameter", Context.MODE_PRIVATE)
                .getFloat("areaThreshold0", 0f), 0f);

        ((EditText) screen.findViewById(R.id.psr)).setText("12");
        screen.findViewById(R.id.btnSave).performClick();
        Activity again = Robolectric.buildActivity(ParameterActivity.class).setup().get();
        // A stored zero is shown as 0.0 rather than falling back to the default, and the typed
        // "12" comes back as 12.0 after parsing to a float.
        assertEquals("0.0", ((EditText) again.findViewById(R.id.areaThreshold0)).getText().toString());
        assertEquals("12.0", ((EditText) again.findViewById(R.id.psr)).getText().toString());
    }
}
