/*
 * Tests of the video player screen, reached the way a user reaches it: album, video tab, tap on
 * the clip, then the player is started from the intent the album fired. ShadowMediaPlayer takes
 * the platform player's place. setUp registers a 65 s duration for the clip's path and a create
 * listener that stores each new player and its shadow in fields, so the fields always name the
 * screen's latest player. Robolectric never creates the surface by itself, so createSurface calls
 * surfaceCreated on every registered callback. The asserts show the player is prepared by then.
 * tearDown presses back before closing the screens, except where a test has cleared screen.
 */
package com.rentavo.moment.local;

import static com.rentavo.moment.local.MediaFiles.DAY1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ksyun.media.shortvideo.demo.EditActivity;
import com.rentavo.moment.R;
import com.rentavo.moment.activity.MediaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {
    /**
     * The player and media fields are filled by the create listener and replaced each time the
     * screen makes a new MediaPlayer.
     */
    private File clip;
    private ShadowMediaPlayer player;
    private MediaPlayer media;
    private PlayVideoActivity screen;

    @After
    public void tearDown() {
        // The user leaves the player with back, which stops its progress timer.
        if (screen != null) {
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        MediaFiles.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        clip = MediaFiles.writeVideo("clip.MOV", DAY1);
        // The host's media player plays a 65 s clip from this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        // Stores every player the screen creates, so after a second surface the fields name the
        // second player.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player = shadow;
                media = mediaPlayer;
            }
        });
    }

    /** Opens the album's video tab, taps the video and starts the player from that intent. */
    private PlayVideoActivity openPlayer() throws Exception {
        final MediaActivity album = MediaFiles.openAlbum().get();
        // Switches the album to its video tab. The video grid may not exist yet, so the wait
        // checks for null before reading the adapter.
        album.findViewById(R.id.btn_local_media).performClick();
        MediaFiles.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return album.findViewById(R.id.gridView_video) != null
                        && MediaFiles.grid(album, R.id.gridView_video).getAdapter() != null;
            }
        });
        // Data position 0 is clip.MOV, the only video on the card.
        MediaFiles.click(MediaFiles.grid(album, R.id.gridView_video), 0);
        Intent intent = shadowOf(album).getNextStartedActivity();
        // Started from the album's own intent, so the player gets exactly the extras the album put
        // in.
        PlayVideoActivity activity = MediaFiles.open(PlayVideoActivity.class, intent).get();
        screen = activity;
        // Without this call the screen never learns of a surface and its player is never set up.
        createSurface(activity);
        return activity;
    }

    /** The surface is made: on opening, and again when the user comes back to the player. */
    private static void createSurface(PlayVideoActivity activity) {
        // The fake holder keeps the callbacks the screen added, so they can be called by hand
        // here.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.sf_local_video)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void startPauseResumeAndSeekWithTimeLabels() throws Exception {
        PlayVideoActivity activity = openPlayer();
        // Preparing happens on surface creation, before any tap.
        assertEquals(ShadowMediaPlayer.State.PREPARED, player.getState());

        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pause).getVisibility());
        // 65000 ms is shown as hours, minutes and seconds: 00:01:05.
        assertEquals("00:01:05", text(activity, R.id.tv_total_time));

        activity.findViewById(R.id.btn_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        // The pause button also resumes: a second press returns to STARTED.
        activity.findViewById(R.id.btn_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_show_progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Tracking starts before the progress change, so the screen handles it as a drag by the
        // user.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        shadowOf(Looper.getMainLooper()).idle();
        // The current-time label follows the drag: progress 30000 ms reads 00:00:30.
        assertEquals("00:00:30", text(activity, R.id.tv_current_time));
        listener.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        // The seek is applied on release. The raw position is the shadow's stored value, without
        // time added for playback, so it equals the 30000 ms target.
        assertEquals(30000, player.getCurrentPositionRaw());
    }

    @Test
    public void tapTogglesControlsAndEditHandsVideoToEditor() throws Exception {
        PlayVideoActivity activity = openPlayer();
        View controls = activity.findViewById(R.id.ll_play_video);

        // Each tap on the video toggles the control bar: the first hides it, the second shows it
        // again.
        activity.findViewById(R.id.sf_local_video).performClick();
        assertEquals(View.GONE, controls.getVisibility());
        activity.findViewById(R.id.sf_local_video).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());

        // The button with id local_video_del starts EditActivity, passing the clip's path under
        // EditActivity.SRC_URL.
        activity.findViewById(R.id.local_video_del).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(clip.getPath(), editor.getStringExtra(EditActivity.SRC_URL));
    }

    @Test
    public void newSurfaceReleasesOldPlayerAndZeroVideoSizeKeepsScreen() throws Exception {
        PlayVideoActivity activity = openPlayer();
        // The first player's shadow is kept because the next createSurface replaces the field.
        ShadowMediaPlayer first = player;
        createSurface(activity);
        // Creating a second surface releases the first player, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        // a file without a video track reports 0 x 0
        activity.onVideoSizeChanged(media, 0, 0);
        // The field now names the second player, which stays PREPARED after the 0 x 0 report; the
        // screen is not closed.
        assertEquals(ShadowMediaPlayer.State.PREPARED, player.getState());
    }

    @Test
    public void unreadableVideoIsNotStarted() throws Exception {
        // Setting this path as data source now throws the IOException, so the player is never
        // prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getPath()), new IOException("unreadable"));
        PlayVideoActivity activity = openPlayer();
        // EMULATE makes calls in a wrong state behave as on a device instead of failing the test
        // at once.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        activity.findViewById(R.id.btn_start).performClick();
        // The player stays IDLE: the start tap does not start it.
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
    }

    @Test
    public void closingWhilePlayingEndsProgressTimer() throws Exception {
        PlayVideoActivity activity = openPlayer();
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Threads that exist before the tap are recorded, so the progress timer can be found
        // afterwards as a new thread with java.util.Timer's default "Timer-" name.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        activity.findViewById(R.id.btn_start).performClick();
        // If no such thread appears, timer stays null and the next call fails the test with a
        // NullPointerException.
        Thread timer = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                timer = thread;
            }
        }
        final List<Throwable> thrown = new ArrayList<Throwable>();
        // Exceptions on the timer thread would not reach the test thread, so they are collected
        // here and checked at the end.
        timer.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                thrown.add(e);
            }
        });

        // the screen is closed without the back key (e.g. by the system)
        screen = null;
        MediaFiles.closeAll();
        // Waits up to 5 s for the timer thread to end after the screens are destroyed.
        timer.join(5000);
        assertFalse(timer.isAlive());
        // Compares by contents: the timer must have ended without throwing.
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    private static String text(PlayVideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
