/*
 * Robolectric tests drive the camera gallery over a temporary folder that CameraTestSession serves
 * as the camera's card. Each test writes pictures and movies there with CameraCard, opens the
 * gallery with openGallery, then taps cells, buttons and dialog rows, and checks the grids,
 * dialogs, toasts and the files left on the card or copied into CameraCard.downloads(). Work that
 * may finish after a click is awaited, either by polling a condition with MediaFiles.waitFor or by
 * idling the main looper. openGallery has to run first in every test because it sets the gallery
 * controller field that the lifecycle steps use.
 */
package com.rentavo.moment.camera.gallery;

import static com.rentavo.moment.camera.gallery.CameraCard.DAY1;
import static com.rentavo.moment.camera.gallery.CameraCard.DAY2;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavo.moment.R;
import com.rentavo.moment.local.MediaFiles;
import com.rentavo.moment.camera.CameraTestSession;
import com.rentavo.moment.camera.activity.PbImageActivity;
import com.rentavo.moment.camera.activity.PbPhotoActivity;
import com.rentavo.moment.camera.activity.PbVideoActivity;
import com.rentavo.moment.camera.global.App.GlobalInfo;
import com.rentavo.moment.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CameraGalleryTest {
    /**
     * Expected date headers are built by formatting the same timestamps given to CameraCard with
     * this pattern, in the JVM's default time zone.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so files never carry over
     * from one test to the next; its root is the card.
     */
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    /**
     * Kept after openGallery so tests can pause, stop, restart, resume or destroy the same
     * activity later.
     */
    private ActivityController<PbImageActivity> gallery;

    /**
     * Storage is marked mounted and the session opened before the activity is built, so both are
     * already in place when setup runs. The intent's source is whatever activity GlobalInfo
     * reports as current once the session is open.
     */
    private PbImageActivity openGallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraTestSession.open(card.getRoot());
        // setup() takes the activity through create, start, resume and visible before returning.
        gallery = Robolectric.buildActivity(PbImageActivity.class,
                new Intent(GlobalInfo.getInstance().getCurrentActivity(), PbImageActivity.class)).setup();
        final PbImageActivity activity = gallery.get();
        // setup can return before the photo grid has an adapter, so the grid is polled until it
        // has one; reading cells earlier would find an empty grid.
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid(activity, R.id.photo_wall).getAdapter() != null;
            }
        });
        return activity;
    }

    /** Taps the video tab and waits for its grid. */
    private static StickyGridHeadersGridView openVideos(final PbImageActivity activity) throws Exception {
        activity.findViewById(R.id.preview_media).performClick();
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The video grid may not exist yet right after the tab click, so the view is
                // checked for null before its adapter is read.
                return grid(activity, R.id.video_wall) != null && grid(activity, R.id.video_wall).getAdapter() != null;
            }
        });
        return grid(activity, R.id.video_wall);
    }

    /**
     * findViewById gives null when the id is not in the current layout, so callers get null rather
     * than an exception.
     */
    private static StickyGridHeadersGridView grid(PbImageActivity activity, int id) {
        return (StickyGridHeadersGridView) activity.findViewById(id);
    }

    @Test
    public void gridsShowTheCamerasFilesUnderDateHeadersWithThumbnailsAndTapsOpenTheViewers() throws Exception {
        // Pictures on two different days plus one movie: the photo grid should list only the
        // pictures, each under its own header, and the movie should appear only on the video tab.
        CameraCard.picture(card.getRoot(), "IMG_0001.JPG", DAY1, 30, 0);
        CameraCard.picture(card.getRoot(), "IMG_0002.JPG", DAY2, 30, 0);
        CameraCard.movie(card.getRoot(), "MOV_0003.MOV", DAY2, 10);
        PbImageActivity activity = openGallery();
        final StickyGridHeadersGridView photos = grid(activity, R.id.photo_wall);

        // CameraCard.shown lists headers and cell names in grid order, so the expected list
        // alternates: DAY1 header, IMG_0001, DAY2 header, IMG_0002.
        assertEquals(Arrays.asList(day.format(DAY1), "IMG_0001.JPG", day.format(DAY2), "IMG_0002.JPG"),
                CameraCard.shown(photos));
        // The thumbnail loads after the grid fills, so the check polls until the cell holds a
        // BitmapDrawable exactly 40 pixels wide; drawables that are not bitmaps never pass.
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable thumbnail = ((ImageView) MediaFiles.cell(photos, 1).findViewById(R.id.grid_image)).getDrawable();
                return thumbnail instanceof BitmapDrawable && ((BitmapDrawable) thumbnail).getBitmap().getWidth() == 40;
            }
        });

        // Positions count files only, not headers: position 1 is IMG_0002 even though it is the
        // fourth entry that shown returns.
        MediaFiles.click(photos, 1);
        // getNextStartedActivity removes the intent from the shadow's queue, so the later call
        // returns the player's intent and not this one.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PbPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets an index into GlobalInfo's photo list under "curIdx"; the video player
        // uses "curIndex". A missing extra gives -1, and get then throws.
        assertEquals("IMG_0002.JPG", GlobalInfo.getInstance().getPhotoList().get(viewer.getIntExtra("curIdx", -1)).c());

        StickyGridHeadersGridView videos = openVideos(activity);
        assertEquals(Arrays.asList(day.format(DAY2), "MOV_0003.MOV"), CameraCard.shown(videos));
        MediaFiles.click(videos, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PbVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("MOV_0003.MOV", GlobalInfo.getInstance().getVideoList().get(player.getIntExtra("curIndex", -1)).c());
    }

    @Test
    public void selectAllThenDeleteRemovesTheFilesFromTheCameraAndCountsTheFailures() throws Exception {
        // The second picture is 1000 ms after the first, so both fall under the DAY1 header and
        // only the third is under DAY2.
        final File first = CameraCard.picture(card.getRoot(), "IMG_0001.JPG", DAY1, 30, 0);
        File second = CameraCard.picture(card.getRoot(), "IMG_0002.JPG", DAY1 + 1000, 30, 0);
        final File third = CameraCard.picture(card.getRoot(), "IMG_0003.JPG", DAY2, 30, 0);
        PbImageActivity activity = openGallery();
        final StickyGridHeadersGridView photos = grid(activity, R.id.photo_wall);
        CameraCard.shown(photos);
        TextView count = (TextView) activity.findViewById(R.id.tv_number_selected);

        // A long click starts selection: the bottom bar appears and the counter covers all three
        // pictures across both headers.
        MediaFiles.longClick(photos, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.album_bottom).getVisibility());
        assertEquals("1 of 3 selected", count.getText().toString());
        activity.findViewById(R.id.ib_select_all).performClick();
        assertEquals("3 of 3 selected", count.getText().toString());

        // gone from the card behind the gallery's back: its delete fails
        assertTrue(second.delete());
        activity.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The prompt counts the whole selection, 3, including the file already missing from the
        // card.
        assertEquals("Delete 3 file(s) from the camera?",
                ((TextView) confirm.findViewById(R.id.tv_delete_num)).getText().toString());
        confirm.findViewById(R.id.ll_preview_del_sure).performClick();

        // Polling stops once the latest dialog contains failed_info, that is, once the result
        // dialog has replaced the confirmation.
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.failed_info) != null;
            }
        });
        assertEquals("1 file(s) could not be deleted.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.failed_info)).getText().toString());
        // Of 3 selected, 2 are removed and 1 fails; the failed IMG_0002 stays in the grid under
        // its header.
        assertFalse(first.exists() || third.exists());
        assertEquals(Arrays.asList(day.format(DAY1), "IMG_0002.JPG"), CameraCard.shown(photos));
    }

    /** A viewer opened from the grid covers the gallery and the user comes back; then the first cell is deleted. */
    private void deleteTheFirstAfterAViewer(PbImageActivity activity, StickyGridHeadersGridView grid, final File file) throws Exception {
        CameraCard.shown(grid);
        gallery.pause().stop().restart().resume();
        MediaFiles.longClick(grid, 0);
        activity.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_preview_del_sure).performClick();
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !file.exists() && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void afterAViewerTheGalleryStillDeletesAndLeavesOtherKeysToTheSystem() throws Exception {
        File photo = CameraCard.picture(card.getRoot(), "IMG_0001.JPG", DAY1, 30, 0);
        File movie = CameraCard.movie(card.getRoot(), "MOV_0002.MOV", DAY1, 10);
        PbImageActivity activity = openGallery();
        // false means the gallery does not consume volume up, so the key goes on to the system.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        deleteTheFirstAfterAViewer(activity, grid(activity, R.id.photo_wall), photo);
        // Same steps on the video tab. With one picture and one movie deleted, both GlobalInfo
        // lists are empty, so their sizes add up to 0.
        deleteTheFirstAfterAViewer(activity, openVideos(activity), movie);
        assertEquals(0, GlobalInfo.getInstance().getPhotoList().size() + GlobalInfo.getInstance().getVideoList().size());
        // Back and destroy have no assertions; the test fails here only if they throw after the
        // deletes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        gallery.pause().stop().destroy();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits for the downloads' completion dialog; its text. */
    private static String completionText() throws Exception {
        // download_info is looked for only in the latest dialog, so the poll ends when the
        // completion dialog is on top.
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.download_info) != null;
            }
        });
        return text(ShadowDialog.getLatestDialog(), R.id.download_info);
    }

    @Test
    public void downloadChecksFreeSpaceThenCopiesTheFilesWithAProgressListAndACompletionDialog() throws Exception {
        File first = CameraCard.picture(card.getRoot(), "IMG_0001.JPG", DAY1, 30, 0);
        File second = CameraCard.picture(card.getRoot(), "IMG_0002.JPG", DAY2, 30, 3 * 1024 * 1024);
        File movie = CameraCard.movie(card.getRoot(), "MOV_0003.MOV", DAY2, 10);
        PbImageActivity activity = openGallery();
        StickyGridHeadersGridView photos = grid(activity, R.id.photo_wall);
        CameraCard.shown(photos);
        MediaFiles.longClick(photos, 0);
        activity.findViewById(R.id.ib_select_all).performClick();

        // ShadowStatFs uses 4096-byte blocks, so 100 available blocks is 409,600 bytes; with the
        // two selected pictures, one created with 3 * 1024 * 1024 as its last argument, the
        // download is refused with a toast.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
        activity.findViewById(R.id.btn_download).performClick();
        assertEquals("Not enough free space on this device", ShadowToast.getTextOfLatestToast());

        // 10000 available blocks is 40,960,000 bytes, which is enough, so the confirmation dialog
        // appears.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10000, 10000);
        activity.findViewById(R.id.btn_download).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Select all on the photo tab takes only the two pictures; the movie is downloaded
        // separately from the video tab later.
        assertEquals("Download 2 file(s)? It takes about 0 min 3 s.", text(confirm, R.id.tv_download_num));
        confirm.findViewById(R.id.ll_img_download_sure).performClick();
        // Idling runs the work posted by the confirm click, so the progress dialog is showing
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress list has one row per selected file, here 2.
        assertEquals(2, ((ListView) progress.findViewById(R.id.progress2_list)).getAdapter().getCount());

        String done = completionText();
        assertFalse(progress.isShowing());
        assertEquals("Download finished: 2 done, 0 failed.", done);
        // Each download must match its card file byte for byte, and keep the same name inside
        // CameraCard.downloads().
        assertArrayEquals(Files.readAllBytes(first.toPath()),
                Files.readAllBytes(new File(CameraCard.downloads(), "IMG_0001.JPG").toPath()));
        assertArrayEquals(Files.readAllBytes(second.toPath()),
                Files.readAllBytes(new File(CameraCard.downloads(), "IMG_0002.JPG").toPath()));

        // the video tab downloads the recording, which then goes into the phone's media store
        StickyGridHeadersGridView videos = openVideos(activity);
        CameraCard.shown(videos);
        // On the video tab the long click alone selects the one movie; select all is not needed.
        MediaFiles.longClick(videos, 0);
        activity.findViewById(R.id.btn_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_img_download_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download finished: 1 done, 0 failed.", completionText());
        assertArrayEquals(Files.readAllBytes(movie.toPath()),
                Files.readAllBytes(new File(CameraCard.downloads(), "MOV_0003.MOV").toPath()));
    }

    /** Selects every picture and confirms their download; the progress dialog. */
    private static Dialog downloadAll(PbImageActivity activity) throws Exception {
        StickyGridHeadersGridView photos = grid(activity, R.id.photo_wall);
        CameraCard.shown(photos);
        MediaFiles.longClick(photos, 0);
        activity.findViewById(R.id.ib_select_all).performClick();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10000, 10000);
        activity.findViewById(R.id.btn_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_img_download_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cancellingARowAndQuittingStopTheDownloads() throws Exception {
        // Three pictures; the first is created with 32 * 1024 * 1024 as its last argument.
        CameraCard.picture(card.getRoot(), "IMG_0001.JPG", DAY1, 30, 32 * 1024 * 1024);
        CameraCard.picture(card.getRoot(), "IMG_0002.JPG", DAY2, 30, 0);
        CameraCard.picture(card.getRoot(), "IMG_0003.JPG", DAY2 + 1000, 30, 0);
        Dialog progress = downloadAll(openGallery());

        ListView rows = (ListView) progress.findViewById(R.id.progress2_list);
        // The adapter is asked for a fresh view of row 1 and that view's doAction child is
        // clicked; the ListView's own children are not used.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.doAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download cancelled", ShadowToast.getTextOfLatestToast());
        // After one of three rows is cancelled, the counters read 0 downloaded, 2 waiting, 0
        // failed.
        assertEquals("Downloaded 0, waiting 2, failed 0", text(progress, R.id.progress2_message));

        // back asks once; the question can be turned down
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Only dialogs still showing and holding ll_quit_cancel are counted, so exactly 1 means
        // the down and up pair asked the question once.
        int asked = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            asked += dialog.isShowing() && dialog.findViewById(R.id.ll_quit_cancel) != null ? 1 : 0;
        }
        assertEquals(1, asked);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_quit_cancel).performClick();
        assertTrue(progress.isShowing());

        // The cancel button asks again, and this time the answer is confirm: the progress dialog
        // closes and the completion reports one failure. Neither later picture reaches downloads.
        progress.findViewById(R.id.progress2_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_quit_confirm).performClick();
        assertFalse(progress.isShowing());
        assertEquals("Download finished: 0 done, 1 failed.", completionText());
        assertFalse(new File(CameraCard.downloads(), "IMG_0002.JPG").exists());
        assertFalse(new File(CameraCard.downloads(), "IMG_0003.JPG").exists());
    }

    @Test
    public void aQuitTheCameraRefusesKeepsTheDownloadsGoing() throws Exception {
        CameraCard.picture(card.getRoot(), "IMG_0001.JPG", DAY1, 30, 32 * 1024 * 1024);
        CameraCard.picture(card.getRoot(), "IMG_0002.JPG", DAY2, 30, 0);
        Dialog progress = downloadAll(openGallery());
        // The poll waits until the first picture's file appears in downloads, so the camera is
        // released while that transfer is under way.
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(CameraCard.downloads(), "IMG_0001.JPG").exists();
            }
        });
        // the connection drops during the first transfer, so the camera can cancel nothing
        GlobalInfo.getInstance().getCurrentCamera().release();
        progress.findViewById(R.id.progress2_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_quit_confirm).performClick();
        assertEquals("The download could not be cancelled", ShadowToast.getTextOfLatestToast());
        // The refused cancel lets the queue continue: one file finishes and one fails.
        assertEquals("Download finished: 1 done, 1 failed.", completionText());
    }
}
