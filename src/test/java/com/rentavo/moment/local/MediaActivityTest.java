/*
 * Robolectric tests of the local album screen, driven through real files that MediaFiles writes
 * into the folder the album reads. Each test gives its files fixed modified times, opens the album
 * and waits until the photo grid has an adapter, then acts on the grid through MediaFiles helpers
 * that run pending main-looper work afterwards. The tests cover newest-first order under day
 * headers, selection mode with the select-all toggle, delete after the confirm dialog, and the
 * video tab. They also check the intents that open the viewer and the player. Positions given to
 * click, longClick and box count items only: data position 1 is b.jpg, the second item, even
 * though a header comes first. tearDown closes every screen a test opened, so nothing carries into
 * the next test.
 */
package com.rentavo.moment.local;

import static com.rentavo.moment.local.MediaFiles.DAY1;
import static com.rentavo.moment.local.MediaFiles.DAY2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentavo.moment.R;
import com.rentavo.moment.activity.MediaActivity;
import com.rentavo.moment.stickygridheaders.StickyGridHeadersGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
    /**
     * Expected header texts come from this pattern in the JVM's default time zone, so a header
     * matches only if the album formats each file's day the same way.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

    @After
    public void tearDown() {
        // Ends every screen the test opened and runs the work they posted while closing, so static
        // lists and pending callbacks start fresh for the next test.
        MediaFiles.closeAll();
    }

    @Test
    public void albumShowsPicturesNewestFirstUnderDayHeadersAndTapOpensViewer() throws Exception {
        MediaFiles.writePicture("a.jpg", DAY1);
        MediaFiles.writePicture("b.jpg", DAY2);
        // c.png is one minute newer than b.jpg on the same day, so newest-first order must put it
        // above b.jpg under the same header.
        MediaFiles.writePicture("c.png", DAY2 + 60000);
        // A video on the same day as the pictures; the photo grid must leave it out.
        MediaFiles.writeVideo("clip.MOV", DAY2);
        // openAlbum returns only once the photo grid has an adapter, i.e. after loading finished.
        MediaActivity activity = MediaFiles.openAlbum().get();
        StickyGridHeadersGridView grid = MediaFiles.grid(activity, R.id.gridView_photo);

        // Two headers and three items: DAY2's header, c.png, b.jpg, then DAY1's header and a.jpg;
        // clip.MOV does not appear.
        assertEquals(Arrays.asList(day.format(DAY2), "c.png", "b.jpg", day.format(DAY1), "a.jpg"),
                MediaFiles.shown(grid));

        // Data position 1 is b.jpg, because headers are not counted.
        MediaFiles.click(grid, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets an index into the static LocalPhotoFragment.photoPaths list, not a path,
        // so the list must be in grid order for index 1 to name b.jpg.
        assertEquals("b.jpg", new File(LocalPhotoFragment.photoPaths.get(viewer.getIntExtra("position", -1))).getName());
    }

    @Test
    public void longPressSelectsAndSelectAllThenNoneLeavesSelection() throws Exception {
        MediaFiles.writePicture("a.jpg", DAY1);
        MediaFiles.writePicture("b.jpg", DAY2);
        MediaActivity activity = MediaFiles.openAlbum().get();
        StickyGridHeadersGridView grid = MediaFiles.grid(activity, R.id.gridView_photo);
        View bottomBar = activity.findViewById(R.id.local_album_bottom);
        TextView selectAll = (TextView) activity.findViewById(R.id.tv_local_select_all);

        // Long-pressing the first item (b.jpg, the newest) enters selection mode: the bottom bar
        // appears and only that item is checked.
        MediaFiles.longClick(grid, 0);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertTrue(box(grid, 0).isChecked());
        assertFalse(box(grid, 1).isChecked());

        selectAll.performClick();
        // Called for its looper idle, so the grid redraws its boxes before they are read.
        MediaFiles.shown(grid);
        // Once everything is selected, the label offers "select none".
        assertEquals(activity.getString(R.string.select_no), selectAll.getText().toString());
        assertTrue(box(grid, 0).isChecked() && box(grid, 1).isChecked());

        // A second press clears every box and also leaves selection mode, which hides the bottom
        // bar.
        selectAll.performClick();
        MediaFiles.shown(grid);
        assertEquals(activity.getString(R.string.select_all), selectAll.getText().toString());
        assertFalse(box(grid, 0).isChecked() || box(grid, 1).isChecked());
        assertEquals(View.GONE, bottomBar.getVisibility());
    }

    @Test
    public void deleteAfterConfirmRemovesSelectedFilesAndRefreshesGrid() throws Exception {
        final File a = MediaFiles.writePicture("a.jpg", DAY1);
        final File b = MediaFiles.writePicture("b.jpg", DAY2);
        MediaActivity activity = MediaFiles.openAlbum().get();
        final StickyGridHeadersGridView grid = MediaFiles.grid(activity, R.id.gridView_photo);

        // Selects b.jpg, the newest picture and the only one to delete.
        MediaFiles.longClick(grid, 0);
        activity.findViewById(R.id.btn_local_delete).performClick();
        // The confirm dialog is the most recently shown dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.ll_preview_del_sure).performClick();

        // The deletion finishes on another thread, so this loop runs main-looper work until the
        // file is gone and the grid is down to one header and one item.
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !b.exists() && MediaFiles.shown(grid).size() == 2;
            }
        });
        // The unselected picture stays on disk and in the grid.
        assertTrue(a.exists());
        assertEquals(Arrays.asList(day.format(DAY1), "a.jpg"), MediaFiles.shown(grid));
    }

    @Test
    public void batchDeleteChangesAlbumListOnlyWhenDoneAndNextSelectionHasCancel() throws Exception {
        MediaFiles.writePicture("a.jpg", DAY1);
        File b = MediaFiles.writePicture("b.jpg", DAY2);
        MediaActivity activity = MediaFiles.openAlbum().get();
        StickyGridHeadersGridView grid = MediaFiles.grid(activity, R.id.gridView_photo);
        // the delete's background step finishes before the grid is drawn again
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });

        MediaFiles.longClick(grid, 0);
        activity.findViewById(R.id.btn_local_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_preview_del_sure).performClick();
        assertFalse(b.exists());
        // The test expects the static path list to hold two entries right after the delete.
        assertEquals(2, LocalPhotoFragment.photoPaths.size());
        assertEquals(Arrays.asList(day.format(DAY1), "a.jpg"), MediaFiles.shown(grid));

        // Selection mode can be entered again after a delete, and this time the cancel control
        // shows.
        MediaFiles.longClick(grid, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.local_album_cancel).getVisibility());
    }

    @Test
    public void picturesOfTheSameTimeCompareEqual() throws Exception {
        File a = MediaFiles.writePicture("a.jpg", DAY1);
        File b = MediaFiles.writePicture("b.jpg", DAY1);
        // FileModifiedComparator is an inner class, so it needs a LocalPhotoFragment instance to
        // be created. Two files with the same modified time must compare as 0.
        assertEquals(0, new LocalPhotoFragment().new FileModifiedComparator().compare(a, b));
    }

    @Test
    public void videoTabListsVideosAndTapPlaysOne() throws Exception {
        MediaFiles.writePicture("a.jpg", DAY1);
        MediaFiles.writeVideo("old.MOV", DAY1);
        MediaFiles.writeVideo("new.mov", DAY2);
        final MediaActivity activity = MediaFiles.openAlbum().get();

        // Switches to the video tab. Its grid exists only after this, so the wait checks for null
        // before reading the adapter.
        activity.findViewById(R.id.btn_local_media).performClick();
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StickyGridHeadersGridView grid = MediaFiles.grid(activity, R.id.gridView_video);
                return grid != null && grid.getAdapter() != null;
            }
        });
        StickyGridHeadersGridView grid = MediaFiles.grid(activity, R.id.gridView_video);
        // Only videos are listed, newest first, with .MOV and .mov both recognised; a.jpg is left
        // out.
        assertEquals(Arrays.asList(day.format(DAY2), "new.mov", day.format(DAY1), "old.MOV"), MediaFiles.shown(grid));

        // Data position 1 is old.MOV, the second video under the headers.
        MediaFiles.click(grid, 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), player.getComponent().getClassName());
        // As with pictures, the player gets an index into the static LocalVideoFragment.videoPaths
        // list.
        assertEquals("old.MOV", new File(LocalVideoFragment.videoPaths.get(player.getIntExtra("position", -1))).getName());
    }

    /**
     * Works only for cells on screen, because cell maps the data position to a child index of the
     * grid.
     */
    private static CheckBox box(StickyGridHeadersGridView grid, int dataPosition) {
        return (CheckBox) MediaFiles.cell(grid, dataPosition).findViewById(R.id.box_flag);
    }
}
