/*
 * The local picture viewer is opened the way a user reaches it. MediaFiles writes pictures, opens
 * MediaActivity, and a tap on its photo grid yields the intent that starts ImagePagerActivity.
 * Each test then pages, shares, deletes or edits, and checks the started intents, the files and
 * the pager. The album controller is kept in a field so the editor test can cycle it afterwards.
 * MediaFiles.closeAll runs after every test.
 */
package com.rentavo.moment.local;

import static com.rentavo.moment.local.MediaFiles.DAY1;
import static com.rentavo.moment.local.MediaFiles.DAY2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.rentavo.moment.R;
import com.rentavo.moment.PhotoView.PhotoView;
import com.rentavo.moment.activity.MediaActivity;
import com.rentavo.moment.stickygridheaders.StickyGridHeadersGridView;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {
    private ActivityController<MediaActivity> album;

    @After
    public void tearDown() {
        // Runs after each test whether it passed or failed.
        MediaFiles.closeAll();
    }

    /** Opens the album and taps the picture at dataPosition: the viewer starts from that intent. */
    private ImagePagerActivity openViewer(int dataPosition) throws Exception {
        album = MediaFiles.openAlbum();
        StickyGridHeadersGridView grid = MediaFiles.grid(album.get(), R.id.gridView_photo);
        // The grid lists newer pictures first, so with a.jpg on DAY1 and b.jpg on DAY2, position 0
        // is b.jpg.
        MediaFiles.click(grid, dataPosition);
        Intent intent = shadowOf(album.get()).getNextStartedActivity();
        ImagePagerActivity viewer = MediaFiles.open(ImagePagerActivity.class, intent).get();
        // Idling lets the pager create its pages before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    @Test
    public void swipeToNextPictureThenShareSendsIt() throws Exception {
        MediaFiles.writePicture("a.jpg", DAY1);
        MediaFiles.writePicture("b.jpg", DAY2);
        ImagePagerActivity viewer = openViewer(0);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        // the page shows the picture itself (16 x 12), not the square placeholder
        final PhotoView photo = (PhotoView) pager.getChildAt(0).findViewById(R.id.photoView);
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Width and height are cross-multiplied to test a 16:12 shape without integer
                // division: 16x12 gives 192 == 192, while a 12x12 square gives 144 against 192.
                return photo.getDrawable() instanceof GlideBitmapDrawable
                        && photo.getDrawable().getIntrinsicWidth() * 12 == photo.getDrawable().getIntrinsicHeight() * 16;
            }
        });

        // false jumps straight to item 1 without a smooth scroll; item 1 is a.jpg, which is why
        // the share carries a.jpg.
        pager.setCurrentItem(1, false);
        viewer.findViewById(R.id.local_photo_share).performClick();

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the picture is sent
        // as a file Uri in EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(MediaFiles.picturesDir(), "a.jpg")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAfterConfirmRemovesPictureFromFolderAndPager() throws Exception {
        File a = MediaFiles.writePicture("a.jpg", DAY1);
        File b = MediaFiles.writePicture("b.jpg", DAY2);
        ImagePagerActivity viewer = openViewer(0);

        // The viewer shows item 0, b.jpg, so only b.jpg is removed. The pager drops from 2 to 1
        // and stays open because a picture remains.
        viewer.findViewById(R.id.local_photo_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.ll_preview_del_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(b.exists());
        assertTrue(a.exists());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void editorCopyShowsInAlbumOnReturn() throws Exception {
        // As on a device: the public Pictures folder lies in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MediaFiles.writePicture("a.jpg", DAY1);
        ImagePagerActivity viewer = openViewer(0);

        viewer.findViewById(R.id.bianji).performClick();
        // The viewer starts the editor for a result with request code 9.
        ShadowActivity.IntentForResult forResult = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(9, forResult.requestCode);
        Activity editor = MediaFiles.open(EditImageActivity.class, forResult.intent).get();
        // The editor's first Button in view order completes the edit and sets RESULT_OK.
        firstButton(editor.findViewById(android.R.id.content)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Robolectric does not pass results between activities, so the editor's result intent is
        // handed to the viewer by hand.
        shadowOf(viewer).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(viewer.isFinishing());

        // Restarting the album makes it show the folder again. It should list four entries, with
        // an entry starting with "tietu" second and the original a.jpg last, so the editor's copy
        // sorts ahead of it.
        album.pause().stop().restart().resume();
        List<String> shown = MediaFiles.shown(MediaFiles.grid(album.get(), R.id.gridView_photo));
        assertEquals(4, shown.size());
        assertTrue(shown.get(1), shown.get(1).startsWith("tietu"));
        assertEquals("a.jpg", shown.get(shown.size() - 1));
    }

    /**
     * Depth-first search through the view tree; it returns the first Button found, including
     * Button subclasses, or null if there is none.
     */
    private static Button firstButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = firstButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
