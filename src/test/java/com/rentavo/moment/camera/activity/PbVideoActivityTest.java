/*
 * Plays a movie from a temporary card in PbVideoActivity. Two movies are written, and the video
 * entries of the listing are published through GlobalInfo. The activity then opens at index 1. The
 * test clicks play, seeks and waits, checking the seek bar, the time label and d(), e() and a() on
 * the object getVideoPlaybackClient returned.
 */
package com.rentavo.moment.camera.activity;

import static com.rentavo.moment.camera.gallery.CameraCard.DAY1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.icatch.wificam.a.l;
import com.rentavo.moment.R;
import com.rentavo.moment.camera.CameraTestSession;
import com.rentavo.moment.camera.control.PlaybackControl;
import com.rentavo.moment.camera.core.TimeFormatter;
import com.rentavo.moment.camera.gallery.CameraCard;
import com.rentavo.moment.camera.global.App.GlobalInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PbVideoActivityTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    @Test
    public void playsPausesSeeksAndResumesTheCamerasVideo() throws Exception {
        // Only the second movie is opened; its 50 frames at 5 a second give the seek bar maximum
        // of 10 asserted below.
        CameraCard.movie(card.getRoot(), "MOV_0001.MOV", DAY1, 25);
        CameraCard.movie(card.getRoot(), "MOV_0002.MOV", DAY1 + 1000, 50);
        l camera = CameraTestSession.open(card.getRoot()).getVideoPlaybackClient();
        List<d> videos = new ArrayList<d>();
        for (d file : PlaybackControl.getInstance().getFileList(e.ICH_TYPE_ALL)) {
            if (file.e() == e.ICH_TYPE_VIDEO) {
                videos.add(file);
            }
        }
        GlobalInfo.getInstance().setVideoList(videos);
        Intent intent = new Intent(GlobalInfo.getInstance().getCurrentActivity(), PbVideoActivity.class);
        // Index 1 of the filtered video list is MOV_0002.MOV.
        intent.putExtra("curIndex", 1);
        ActivityController<PbVideoActivity> controller = Robolectric.buildActivity(PbVideoActivity.class, intent).setup();
        PbVideoActivity activity = controller.get();
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.pb_video_seek);
        TextView time = (TextView) activity.findViewById(R.id.pb_video_time);

        assertEquals("MOV_0002.MOV", ((TextView) activity.findViewById(R.id.pb_video_name)).getText().toString());
        assertEquals(10, seekBar.getMax());
        assertFalse(camera.d());

        activity.findViewById(R.id.pb_video_play).performClick();
        assertTrue(camera.d());

        // Seeks as a drag would, start tracking, set 6, stop tracking, after which e() must read
        // 6.0.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(6);
        seek.onStopTrackingTouch(seekBar);
        assertEquals(6.0, camera.e(), 0.0);

        activity.findViewById(R.id.pb_video_play).performClick();
        assertFalse(camera.d());
        // About a second of real time plus 500 ms of looper time must move the bar from 6 to at
        // least 7 but not to 10, and the label shows that position over 00:00:10.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int position = seekBar.getProgress();
        assertTrue(position >= 7 && position < 10);
        assertEquals(TimeFormatter.formatDuration(position) + " / 00:00:10", time.getText().toString());

        // Destroying the activity must leave a() false.
        controller.destroy();
        assertFalse(camera.a());
    }
}
