package com.meltavex.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.FloatBuffer;
import java.util.Arrays;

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

    @Test
    public void cameraRendererCropsToTheSurfaceAndHandsBackFramesItDoesNotDraw() {
        BaseCameraRenderer renderer = new BaseCameraRenderer(null);
        // A 4:3 frame on a 16:9 surface shows the middle three quarters of its height.
        renderer.frameWidth = 640;
        renderer.frameHeight = 480;
        renderer.surfaceWidth = 1920;
        renderer.surfaceHeight = 1080;
        renderer.updateBuffers();
        FloatBuffer coords = ReflectionHelpers.getField(renderer, "textureBuffer");
        assertEquals(0.875f, coords.get(1), 1e-4f);
        assertEquals(0.125f, coords.get(5), 1e-4f);

        // Frames reaching a renderer that is not ready give their buffers back to the camera.
        Camera camera = Camera.open();
        byte[] frame = new byte[640 * 480 * 3 / 2];
        renderer.onPreviewFrame(frame, camera);
        byte[] queued = new byte[frame.length];
        new PreviewFrameTask(renderer, 0, queued, null, camera, queued).run();
        assertEquals(Arrays.asList(frame, queued), shadowOf(camera).getAddedCallbackBuffers());
        camera.release();
    }
}
