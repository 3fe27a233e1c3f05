/*
 * Keeps a small state machine of stopped, playing and paused. play() enters playing, the button
 * tap toggles pause and resume, and a tap while stopped plays again. pollPosition reschedules
 * itself only while playing, so any change to paused or stopped ends the chain by itself. A
 * seek-bar drag removes the pending poll so the thumb is not moved under the finger, and releasing
 * it seeks and resumes polling. Leaving the screen removes the poll and stops the camera's
 * playback.
 */
package com.rentavo.moment.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.l;
import com.rentavo.moment.R;
import com.rentavo.moment.camera.control.VideoPlayback;
import com.rentavo.moment.camera.core.TimeFormatter;
import com.rentavo.moment.camera.global.App.GlobalInfo;

/**
 * Plays one of the camera's videos on the camera. VideoGalleryFragment passes the grid position
 * as "curIndex" into GlobalInfo's video list. Play, pause/resume, seek and the position go
 * through the playback members VideoPlayback wraps; the position is read every half second.
 */
public class PbVideoActivity extends Activity implements View.OnClickListener {
    /**
     * Local view of the camera's playback state; it changes only after the matching playback call
     * succeeds.
     */
    private static final int STOPPED = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    private static final int POLL_MS = 500;

    /**
     * A shared singleton, so stopping it here stops playback for the whole app.
     */
    private VideoPlayback playback = VideoPlayback.getInstance();
    private d file;
    private int state = STOPPED;
    /**
     * Length in whole seconds and also the seek bar's maximum. It stays 0 while unknown, which
     * turns off end-of-video detection.
     */
    private int duration = 0;
    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView timeText;
    private Handler handler = new Handler();
    /**
     * showPosition can switch state to STOPPED at the end, and the check after it then ends the
     * polling chain.
     */
    private Runnable pollPosition = new Runnable() {
        @Override
        public void run() {
            showPosition();
            if (state == PLAYING) {
                handler.postDelayed(this, POLL_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pb_video);
        // A missing extra falls back to the first video in the list.
        int index = getIntent().getIntExtra("curIndex", 0);
        file = GlobalInfo.getInstance().getVideoList().get(index);

        ((TextView) findViewById(R.id.pb_video_name)).setText(file.c());
        timeText = (TextView) findViewById(R.id.pb_video_time);
        playButton = (ImageButton) findViewById(R.id.pb_video_play);
        playButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.pb_video_seek);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stops position updates while dragging, so the bar is not reset under the finger.
                handler.removeCallbacks(pollPosition);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks only after playback has started. The progress is on the same seconds scale
                // as duration, since duration is the bar's maximum.
                if (state != STOPPED) {
                    playback.seek(bar.getProgress());
                }
                if (state == PLAYING) {
                    // Restarts polling after the drag, but only while playing.
                    handler.post(pollPosition);
                }
            }
        });
        play();
    }

    private void play() {
        // On failure the state, duration and bar stay as they were, so the next tap tries again.
        if (!playback.startPlayback(file)) {
            Toast.makeText(this, R.string.pb_video_play_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // the camera gives no length: it follows from the file size and the stream's bit rate
        l format = playback.getVideoFormat();
        // Skips the division when there is no format or e() is not positive. With f() = 3,000,000
        // and e() = 1,200,000, the result is 24,000,000 / 1,200,000 = 20 s.
        if (format != null && format.e() > 0) {
            duration = (int) (file.f() * 8 / format.e());
        }
        // With duration 0 the bar has no range to move over.
        seekBar.setMax(duration);
        state = PLAYING;
        playButton.setImageResource(R.mipmap.video_pause);
        // Posting rather than calling keeps the first read on the handler's queue, and that read
        // schedules the next one.
        handler.post(pollPosition);
    }

    @Override
    public void onClick(View v) {
        if (state == PLAYING) {
            // If the pause call fails, nothing changes and the button keeps showing pause.
            if (playback.pausePlayback()) {
                state = PAUSED;
                playButton.setImageResource(R.mipmap.video_begin);
                handler.removeCallbacks(pollPosition);
                // One read after pausing shows the exact position where playback stopped.
                showPosition();
            }
        } else if (state == PAUSED) {
            // On success the poll chain restarts from here.
            if (playback.resumePlayback()) {
                state = PLAYING;
                playButton.setImageResource(R.mipmap.video_pause);
                handler.post(pollPosition);
            }
        } else {
            play();
        }
    }

    /**
     * The position is read in hundredths of a second and shown in whole seconds.
     */
    private void showPosition() {
        // Integer division truncates, so 1234 hundredths shows as 12 s.
        int seconds = playback.getPosition() / 100;
        // Works only while playing with a known length. Clamping means an overshoot such as 21 of
        // 20 s shows as 20.
        if (state == PLAYING && duration > 0 && seconds >= duration) {
            // at the end the camera stops; the next tap plays from the start
            seconds = duration;
            playback.stopPlayback();
            state = STOPPED;
            playButton.setImageResource(R.mipmap.video_begin);
        }
        seekBar.setProgress(seconds);
        // Shows the current and total time, each formatted by TimeFormatter.
        timeText.setText(TimeFormatter.formatDuration(seconds) + " / " + TimeFormatter.formatDuration(duration));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending poll so no callback touches the views after destruction.
        handler.removeCallbacks(pollPosition);
        // stops the camera's playback
        playback.stopPlayback();
    }
}
