/*
 * Drives PbPhotoActivity against pictures written to a temporary card folder. openViewer publishes
 * the card's image entries through GlobalInfo and builds the activity while holding the camera
 * lock. The tests swipe the ViewPager and confirm the download and delete dialogs. They poll with
 * MediaFiles.waitFor until a page shows a given picture height, a toast appears or the adapter
 * shrinks. Every test ends in leave, which tears the viewer down and waits for its executor and
 * the main looper, so no work reaches the next test.
 */
package com.rentavo.moment.camera.activity;

import static com.rentavo.moment.camera.gallery.CameraCard.DAY1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.rentavo.moment.R;
import com.rentavo.moment.local.MediaFiles;
import com.rentavo.moment.camera.CameraTestSession;
import com.rentavo.moment.camera.control.PlaybackControl;
import com.rentavo.moment.camera.gallery.CameraCard;
import com.rentavo.moment.camera.global.App.GlobalInfo;
import com.rentavo.moment.view.NumberProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class PbPhotoActivityTest {
    /**
     * Picture heights in pixels; every picture is 40 pixels wide, so shownHeight gives the same
     * number back (20 * 40 / 40 = 20 for SECOND) and a page is known by its picture.
     */
    private static final int FIRST = 10;
    private static final int SECOND = 20;
    private static final int THIRD = 30;

    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    private ActivityController<PbPhotoActivity> viewer;

    /** Opens the viewer at a picture, with the photo list the camera grid publishes. */
    private PbPhotoActivity openViewer(int index) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraTestSession.open(card.getRoot());
        List<d> photos = new ArrayList<d>();
        // Keeps only entries whose e() equals ICH_TYPE_IMAGE, in the listing's order, so the
        // curIdx extra indexes pictures only.
        for (d file : PlaybackControl.getInstance().getFileList(e.ICH_TYPE_ALL)) {
            if (file.e() == e.ICH_TYPE_IMAGE) {
                photos.add(file);
            }
        }
        GlobalInfo.getInstance().setPhotoList(photos);
        Intent intent = new Intent(GlobalInfo.getInstance().getCurrentActivity(), PbPhotoActivity.class);
        intent.putExtra("curIdx", index);
        // The camera answers only once the viewer is on screen, as a camera over Wi-Fi does: a
        // picture that came before its page exists would not be shown.
        Object camera = CameraCard.cameraLock();
        // setup() runs create, start and resume inside the block, so the lock is released only
        // after the pages exist.
        synchronized (camera) {
            viewer = Robolectric.buildActivity(PbPhotoActivity.class, intent).setup();
            return viewer.get();
        }
    }

    /** The height of the picture the page at this position shows, fitted to the page's width; 0 while it has none. */
    private static int shownHeight(ViewPager pager, int position) {
        // Matches a page by its left edge, position * (width + page margin), since a child's index
        // need not equal its page position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            Drawable picture = ((ImageView) page.findViewById(R.id.photo)).getDrawable();
            if (picture instanceof BitmapDrawable && page.getLeft() == position * (pager.getWidth() + pager.getPageMargin())) {
                Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
                // Integer division scales to a 40 pixel width: a bitmap decoded at 80 by 60 gives
                // 60 * 40 / 80 = 30, the same as a 40 by 30 picture.
                return bitmap.getHeight() * 40 / bitmap.getWidth();
            }
        }
        return 0;
    }

    private static ExecutorService executor(PbPhotoActivity activity) throws Exception {
        Field field = PbPhotoActivity.class.getDeclaredField("executor");
        field.setAccessible(true);
        return (ExecutorService) field.get(activity);
    }

    /**
     * Leaves the viewer with back, as a user does, back to the gallery: the viewer stops while the
     * app stays in front, which must not close the app (its exit ends the process). Then waits
     * until its background work has ended and the messages it posted have been handled, so none of
     * them reaches the next test.
     */
    private void leave(PbPhotoActivity activity) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        viewer.pause().stop().destroy();
        // isTerminated turns true only once the executor was shut down and its tasks have
        // finished, so this waits for the teardown to have done both.
        final ExecutorService executor = executor(activity);
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return executor.isTerminated();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForPicture(final ViewPager pager, final int position, final int height) throws Exception {
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownHeight(pager, position) == height;
            }
        });
    }

    /** A cancelled timer takes no more tasks. */
    private static void assertEnded(Timer timer) {
        // A zero-delay no-op task does a still running timer no harm; only the
        // IllegalStateException thrown for a cancelled timer lets the test go on.
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the download's progress timer still runs");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void swipesBetweenTheCamerasPicturesDownloadsOneAndDeletesOne() throws Exception {
        // Three pictures one second apart, heights 10, 20 and 30, with no padding, so downloads
        // are quick.
        CameraCard.picture(card.getRoot(), "IMG_0001.JPG", DAY1, FIRST, 0);
        final File second = CameraCard.picture(card.getRoot(), "IMG_0002.JPG", DAY1 + 1000, SECOND, 0);
        CameraCard.picture(card.getRoot(), "IMG_0003.JPG", DAY1 + 2000, THIRD, 0);
        PbPhotoActivity activity = openViewer(0);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        waitForPicture(pager, 0, FIRST);

        // A smooth swipe to page 1 shows IMG_0002 and makes page 2 its neighbour, so IMG_0003 must
        // load as well.
        pager.setCurrentItem(1, true);
        waitForPicture(pager, 1, SECOND);
        waitForPicture(pager, 2, THIRD);

        activity.findViewById(R.id.photo_download).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // One file is counted, the picture on the current page, and for so small a file the
        // estimate is zero.
        assertEquals("Download 1 file(s)? It takes about 0 min 0 s.",
                ((TextView) download.findViewById(R.id.tv_download_num)).getText().toString());
        download.findViewById(R.id.ll_img_download_sure).performClick();
        // The toast naming the folder is the only sign of success; the copy must then match
        // IMG_0002 on the card byte for byte.
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Downloaded to/Pictures/R-Instant FHD/".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertArrayEquals(Files.readAllBytes(second.toPath()),
                Files.readAllBytes(new File(CameraCard.downloads(), "IMG_0002.JPG").toPath()));
        assertEnded(activity.progressTimer);

        activity.findViewById(R.id.photo_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_preview_del_sure).performClick();
        // The adapter dropping from 3 pages to 2 marks the delete as done; page 1 must then show
        // IMG_0003 at height 30.
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 2;
            }
        });
        assertFalse(second.exists());
        assertEquals(2, GlobalInfo.getInstance().getPhotoList().size());
        waitForPicture(pager, 1, THIRD);
        leave(activity);
    }

    @Test
    public void cancellingADownloadRemovesThePartialFile() throws Exception {
        // 32 * 1024 * 1024 = 33554432 zero bytes after the JPEG keep the transfer running long
        // enough to cancel it.
        CameraCard.picture(card.getRoot(), "IMG_0001.JPG", DAY1, FIRST, 32 * 1024 * 1024);
        PbPhotoActivity activity = openViewer(0);
        waitForPicture((ViewPager) activity.findViewById(R.id.viewpager), 0, FIRST);
        activity.findViewById(R.id.photo_download).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        download.findViewById(R.id.ll_img_download_sure).performClick();
        final NumberProgressBar bar = (NumberProgressBar) download.findViewById(R.id.numberBar_single);
        final File partial = new File(CameraCard.downloads(), "IMG_0001.JPG");
        // Waiting for progress above 0 makes the cancel land after the transfer has begun.
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bar.getProgress() > 0;
            }
        });

        // Idling the main looper first runs what the cancel posted; then the dialog must be closed
        // and the partial copy gone.
        download.findViewById(R.id.ll_img_download_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(download.isShowing());
        assertFalse(partial.exists());

        // cancelled before the camera began to send: the download neither goes on nor reports success
        activity.findViewById(R.id.photo_download).performClick();
        download = ShadowDialog.getLatestDialog();
        // With the lock held the camera cannot answer, so sure and cancel are both clicked before
        // any byte arrives.
        synchronized (CameraCard.cameraLock()) {
            download.findViewById(R.id.ll_img_download_sure).performClick();
            download.findViewById(R.id.ll_img_download_cancel).performClick();
        }
        // get() on an empty task submitted after the download waits until the executor has run it;
        // idling then shows any toast posted meanwhile.
        executor(activity).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("Downloaded to/Pictures/R-Instant FHD/", ShadowToast.getTextOfLatestToast());
        assertEnded(activity.progressTimer);
        leave(activity);
    }

    @Test
    public void aDeleteTakesThePictureItWasConfirmedOnEvenAfterASwipe() throws Exception {
        // Four pictures; pages 1 and 2 hold heights 20 and 30, so the picture on each is known.
        CameraCard.picture(card.getRoot(), "IMG_0001.JPG", DAY1, FIRST, 0);
        File second = CameraCard.picture(card.getRoot(), "IMG_0002.JPG", DAY1 + 1000, SECOND, 0);
        File third = CameraCard.picture(card.getRoot(), "IMG_0003.JPG", DAY1 + 2000, THIRD, 0);
        CameraCard.picture(card.getRoot(), "IMG_0004.JPG", DAY1 + 3000, FIRST, 0);
        final PbPhotoActivity activity = openViewer(0);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        waitForPicture(pager, 1, SECOND);
        // a slow camera: the delete waits behind the fetch of the third picture, and the user swipes on
        synchronized (CameraCard.cameraLock()) {
            // Waiting for one entry in loadQueue makes sure IMG_0003's fetch is pending before the
            // delete is asked for.
            pager.setCurrentItem(1, true);
            MediaFiles.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return activity.loadQueue.size() == 1;
                }
            });
            // The delete is confirmed on page 1, then the pager moves to page 2 while neither
            // request has been answered.
            activity.findViewById(R.id.photo_del).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ll_preview_del_sure).performClick();
            pager.setCurrentItem(2, true);
        }
        // Once released, the camera works through the queue; 3 pages means the delete ran, and it
        // must have taken IMG_0002, not IMG_0003 shown by then.
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 3;
            }
        });
        assertFalse(second.exists());
        assertTrue(third.exists());
        leave(activity);
    }
}
