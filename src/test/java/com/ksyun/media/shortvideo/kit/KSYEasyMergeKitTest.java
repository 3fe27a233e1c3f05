/*
 * Drives KSYEasyMergeKit under Robolectric and records its events. Each test writes its inputs
 * into a temporary folder and registers listeners that record info and error types in arrival
 * order. It then starts the merge and pumps the main looper until enough events have arrived. The
 * first test checks that two inputs are joined byte for byte and that the four stage events come
 * in order. The second checks that an unreadable second input gives both error types and leaves no
 * output file. The kit is released after every test.
 */
package com.ksyun.media.shortvideo.kit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KSYEasyMergeKitTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final KSYEasyMergeKit kit = new KSYEasyMergeKit();
    /**
     * Info types in the order the listener received them, compared as a whole list so both order
     * and count matter.
     */
    private final List<Integer> infos = new ArrayList<Integer>();
    private final List<Integer> errors = new ArrayList<Integer>();

    /**
     * Writes the bytes into a new file in the temporary folder and returns its path. newFile fails
     * on a name already used, so names must differ within one test.
     */
    private String input(String name, byte[] data) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file.getPath();
    }

    private void startAndWait(List<String> inputs, String out, int events) throws Exception {
        // Both listeners are set before start(), so no event raised at start-up is lost.
        kit.setOnInfoListener(new KSYEasyMergeKit.OnInfoListener() {
            @Override
            public void onInfo(KSYEasyMergeKit mergeKit, int type, String msg) {
                infos.add(type);
            }
        });
        kit.setOnErrorListener(new KSYEasyMergeKit.OnErrorListener() {
            @Override
            public void onError(KSYEasyMergeKit mergeKit, int type, long error) {
                errors.add(type);
            }
        });
        kit.start(inputs, out);
        // The wait stops once infos plus errors reach the expected count, or after 5 s. A timeout
        // does not fail here; the later assertions catch a short list.
        long end = System.currentTimeMillis() + 5000;
        while (infos.size() + errors.size() < events && System.currentTimeMillis() < end) {
            // Idling the main looper delivers callbacks posted to it. The sleep gives the kit's
            // own threads real time to work between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @After
    public void release() {
        kit.release();
    }

    @Test
    public void startWritesTheInputsInTurnAndReportsEachStage() throws Exception {
        String first = input("a.mp4", new byte[]{1, 2, 3});
        String second = input("b.mp4", new byte[]{4, 5});
        File out = new File(folder.getRoot(), "merged.mp4");

        // Four events end the wait. Example: 3 bytes then 2 bytes must give the 5 bytes 1..5 in
        // input order.
        startAndWait(Arrays.asList(first, second), out.getPath(), 4);

        assertEquals(Arrays.asList(KSYEasyMergeKit.INFO_DEMUXER_STARTED, KSYEasyMergeKit.INFO_PUBLISHER_STARTED,
                KSYEasyMergeKit.INFO_PUBLISHER_STOPPED, KSYEasyMergeKit.INFO_DEMUXER_STOPPED), infos);
        assertEquals(0, errors.size());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void unreadableInputReportsBothErrorsAndDeletesThePartialFile() throws Exception {
        String first = input("a.mp4", new byte[]{1, 2, 3});
        // A path with no file behind it, so reading the second input fails after the first has
        // been written.
        String missing = new File(folder.getRoot(), "missing.mp4").getPath();
        File out = new File(folder.getRoot(), "merged.mp4");

        // Here the four events are two infos plus two errors, which is the count that ends the
        // wait.
        startAndWait(Arrays.asList(first, missing), out.getPath(), 4);

        assertEquals(Arrays.asList(KSYEasyMergeKit.INFO_DEMUXER_STARTED, KSYEasyMergeKit.INFO_PUBLISHER_STARTED),
                infos);
        assertEquals(Arrays.asList(KSYEasyMergeKit.ERROR_DEMUXER_FAILED, KSYEasyMergeKit.ERROR_PUBLISHER_ERROR),
                errors);
        // The partly written output must have been deleted after the failure.
        assertFalse(out.exists());
    }
}
