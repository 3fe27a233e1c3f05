package com.meltavex.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The photo viewer's beauty button filters with FilterType.values()[22]. The host has no GL
 * context (no EGL pbuffer, no real shader compiler), so this covers the choice of filter and its
 * program set-up; the pbuffer draw itself needs a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeautyFilterTest {

    @Test
    public void beautyTypeBuildsTheSkinWhiteningFilterAndItsProgram() {
        FilterType beauty = FilterType.values()[22];
        ChainedFilter filter = FilterFactory.getInstance(RuntimeEnvironment.getApplication())
                .createFilter(beauty.id);

        assertTrue(filter instanceof SkinWhiteningFilter);
        filter.init();
        assertTrue(filter.getProgram() > 0);
        assertEquals(filter.getProgram(), filter.getProgramId());
    }
}
