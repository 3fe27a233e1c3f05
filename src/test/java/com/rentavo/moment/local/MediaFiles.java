/*
 * Helpers shared by the album and player tests. They write small picture and video files with
 * chosen modified times into the folder the album scans, and they start screens under Robolectric,
 * keeping each controller so closeAll can end them after the test. They also act on the
 * sticky-header grid by data position, which counts items only. toGridPosition turns that into the
 * grid position, which counts headers too. Most helpers run the main looper after acting, so
 * posted work such as redraws and results from background tasks lands before the caller asserts.
 * waitFor adds real time on top, for work that runs on other threads.
 */
package com.rentavo.moment.local;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rentavo.moment.R;
import com.rentavo.moment.activity.MediaActivity;
import com.rentavo.moment.stickygridheaders.StickyGridHeadersGridView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Files the tests write where the album looks, and the user's moves on the album's grids. */
public final class MediaFiles {
    /**
     * Exactly one day apart, so files stamped with them format to different dates and fall under
     * different day headers.
     */
    static final long DAY1 = 1767268800000L; // 2026-01-01 12:00 UTC
    static final long DAY2 = DAY1 + 24 * 3600 * 1000L;

    /** Screens the test opened, closed after it so none of them outlives its test. */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    private MediaFiles() {
    }

    /** Starts a screen from its intent, as the system does. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible; the
        // controller is stored so closeAll can end it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    static void closeAll() {
        // Walks from the newest controller back, so a screen started from another one (the player
        // started from the album) is closed first.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = opened.get(i);
            // Screens already destroyed are skipped, so each controller goes through pause, stop
            // and destroy at most once.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        // Runs callbacks posted during destruction now, instead of letting them run in the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File picturesDir() {
        // The album's pictures folder, under Robolectric's external storage root.
        return new File(Environment.getExternalStorageDirectory(), "Pictures/R-Instant FHD");
    }

    static File writePicture(String name, long modified) throws IOException {
        File dir = picturesDir();
        dir.mkdirs();
        File file = new File(dir, name);
        // The content is always a small red JPEG, whatever extension the name has, so c.png holds
        // JPEG data under a .png name.
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The time is set after the stream is closed; the album sorts and groups files by it.
        file.setLastModified(modified);
        return file;
    }

    static File writeVideo(String name, long modified) throws IOException {
        File dir = picturesDir();
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // The file holds only these few bytes. The player tests register a duration for the path
        // with ShadowMediaPlayer instead of relying on the content.
        out.write(new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p', 'q', 't', ' ', ' '});
        out.close();
        file.setLastModified(modified);
        return file;
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10 s wall-clock deadline. Each round runs main-looper work, checks the condition, then
        // sleeps 10 ms so other threads can make progress. On timeout it throws an AssertionError,
        // which fails the calling test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met");
            }
            Thread.sleep(10);
        }
    }

    /** Opens the album from its intent and waits for its grid. */
    static ActivityController<MediaActivity> openAlbum() throws Exception {
        // No intent: the album is opened without extras.
        final ActivityController<MediaActivity> controller = open(MediaActivity.class, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The photo grid view exists from creation on; the adapter is set only when
                // loading has finished.
                return grid(controller.get(), R.id.gridView_photo).getAdapter() != null;
            }
        });
        return controller;
    }

    static StickyGridHeadersGridView grid(MediaActivity activity, int id) {
        return (StickyGridHeadersGridView) activity.findViewById(id);
    }

    /** What the grid shows, top to bottom: header texts and the file names of the items. */
    static List<String> shown(StickyGridHeadersGridView grid) {
        // Runs pending work first, so the children read below reflect the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            TextView header = (TextView) child.findViewById(R.id.header);
            // A child's grid position is the first visible position plus its index; the items are
            // path strings, reduced to their file names below. Only children on screen are read.
            Object item = grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            // A child that contains a header view is counted as a header, whatever the adapter
            // gives for its position.
            if (header != null) {
                cells.add(header.getText().toString());
            } else if (item != null) {
                cells.add(new File((String) item).getName());
            }
        }
        return cells;
    }

    public static View cell(StickyGridHeadersGridView grid, int dataPosition) {
        // The child index is the grid position minus the first visible position. For a cell off
        // screen the index is out of range, and ViewGroup.getChildAt then returns null.
        return grid.getChildAt(grid.toGridPosition(dataPosition) - grid.getFirstVisiblePosition());
    }

    public static void click(StickyGridHeadersGridView grid, int dataPosition) {
        int position = grid.toGridPosition(dataPosition);
        // Calls the grid's item click listener with the cell, its grid position and its id, as a
        // tap would.
        grid.performItemClick(cell(grid, dataPosition), position, grid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void longClick(StickyGridHeadersGridView grid, int dataPosition) {
        int position = grid.toGridPosition(dataPosition);
        // Calls the long-click listener directly, with the grid position rather than the data
        // position, instead of going through touch events.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, dataPosition), position,
                grid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
