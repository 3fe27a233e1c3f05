/*
 * Plays one local video, picked by the intent's "position" index into
 * LocalVideoFragment.videoPaths, full screen on a SurfaceView. Each surfaceCreated builds and
 * prepares a MediaPlayer and records its duration; the start button hides itself, clears the
 * thumbnail background and calls togglePlayPause, whose first play prepares again and starts a
 * Timer that copies the position into the seek bar. The playing, playComplete and isUserSeeking
 * flags are shared by the buttons, the completion listener, the seek bar and the lifecycle
 * callbacks. onCreate also passes fetched auth info to AuthInfoManager and checks it, and a tap on
 * the surface shows or hides the controls.
 */
package com.rentavo.moment.local;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentavo.moment.R;
import com.rentavo.moment.camera.core.TimeFormatter;
import com.rentavo.moment.flycontrol.AuthInfoFetcher;
import com.ksyun.media.shortvideo.demo.EditActivity;
import com.ksyun.media.shortvideo.utils.AuthInfoManager;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PlayVideoActivity extends Activity implements View.OnClickListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    private MediaPlayer mediaPlayer;
    private ImageButton pauseButton;
    private String path;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private SeekBar progressSeekBar;
    private TextView currentTimeTextView;
    /**
     * Index into LocalVideoFragment.videoPaths read from the intent; it defaults to 0.
     */
    private int position;
    /**
     * Static so the static titleHandler can reach it; each onCreate points it at the newest
     * activity's view.
     */
    private static TextView titleTextView;
    private TextView totalTimeTextView;
    private int screenWidth;
    private int screenHeight;
    private LinearLayout controlLinearLayout;
    private Timer progressTimer;
    private boolean playing = false;
    /**
     * Length in milliseconds from the last successful prepare in surfaceCreated; 0 until then.
     * togglePlayPause uses it without reading it again.
     */
    private int duration = 0;
    private int currentTime = 0;
    private static Animation showAnimation;
    private static Animation hideAnimation;
    /**
     * Whether the control bar was last shown or hidden; a surface tap reads it to pick the
     * opposite.
     */
    private boolean isShowControl = true;
    private TimerTask progressTimerTask;
    /**
     * True while the user drags the seek bar; the timer task leaves the bar alone meanwhile.
     */
    private boolean isUserSeeking = false;
    /**
     * Set true once togglePlayPause has prepared the player and started the timer; while false,
     * the next play runs that set-up first.
     */
    private boolean playComplete = false;
    /**
     * Last size reported by onVideoSizeChanged; resetVideoSize zeroes it on pause and destroy.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Display size in pixels, read again at each size change and used to fit the video.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 定义全屏参数
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // 设置Window Flag
        getWindow().setFlags(flag, flag);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The window is already full screen and kept awake, so the display doesn't dim during
        // playback.
        setContentView(R.layout.activity_local_video);
        // 获取Intent中的id
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        position = this.getIntent().getIntExtra("position", 0);
        // Throws IndexOutOfBoundsException if the position is outside videoPaths.
        path = LocalVideoFragment.videoPaths.get(position);
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.image_show_title);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.image_hide_title);

        // fillAfter keeps each animation's end state once it finishes instead of snapping back.
        showAnimation.setFillAfter(true);
        hideAnimation.setFillAfter(true);

        controlLinearLayout = (LinearLayout) findViewById(R.id.ll_play_video);
        pauseButton = (ImageButton) findViewById(R.id.btn_pause);
        startButton = (ImageButton) findViewById(R.id.btn_start);
        deleteButton = (ImageButton) findViewById(R.id.local_video_del);
        surfaceView = (SurfaceView) findViewById(R.id.sf_local_video);
        currentTimeTextView = (TextView) findViewById(R.id.tv_current_time);
        titleTextView = (TextView) findViewById(R.id.tv_video);
        totalTimeTextView = (TextView) findViewById(R.id.tv_total_time);
        progressSeekBar = (SeekBar) findViewById(R.id.sb_show_progress);
        // Stays disabled until togglePlayPause starts playback and sets the max to the duration.
        progressSeekBar.setEnabled(false);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // 设置大小
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        pauseButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        surfaceView.setOnClickListener(this);

        // sdk压缩封面
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        // The full-screen thumbnail is the surface background until the start button clears it.
        Drawable drawable = new BitmapDrawable(bitmap);
        surfaceView.setBackground(drawable);
        Log.d("路径", "oncreate==" + path);
        //鉴权
        AuthInfoFetcher authInfoFetcher = new AuthInfoFetcher();
        final Map<Integer, Map<String, Object>> stringMapMap = authInfoFetcher.fetch();
        Log.d("鉴权", "stringMapMap=" + stringMapMap);
        // 只取第一个条目
        final Map<String, Object> authInfoMap = (Map<String, Object>) stringMapMap.get(stringMapMap.entrySet().iterator().next().getKey());
        // The cast unboxes RetCode, which must be an Integer; the auth info is only set and
        // checked when it equals 0.
        if ((int) authInfoMap.get("RetCode") == 0) {

            String authDate = (String) authInfoMap.get("x-amz-date");
            String auth = (String) authInfoMap.get("Authorization");
            //1）从服务端获取X-Amz-Date和Authorization
            AuthInfoManager.getInstance().setAuthInfo(auth, authDate);
            //2）加载鉴权结果监听对象
            AuthInfoManager.getInstance().addAuthResultListener(new AuthInfoManager.CheckAuthResultListener() {

                @Override
                public void onAuthResult(int i) {
                    // The callback only logs the result and the auth state, and nothing here waits
                    // on it.
                    Log.d("onAuthResult", "i=" + i);
                    Log.d("SDK鉴权结果==", AuthInfoManager.getInstance().getAuthState() + "=");
                }
            });
            //3）执行鉴权
            AuthInfoManager.getInstance().checkAuth();
        }

        // The title starts hidden; titleHandler message 1 shows it.
        titleTextView.setVisibility(View.GONE);
    }

    //重置视频宽高
    private void resetVideoSize() {
        videoWidth = 0;
        videoHeight = 0;
    }

    //隐藏可见
    private void hideControllerAnyway() {

        // The hide animation plays only if the bar is visible, but the flag is cleared either way.
        if (controlLinearLayout.getVisibility() == View.VISIBLE) {
            controlLinearLayout.startAnimation(hideAnimation);
            controlLinearLayout.setVisibility(View.GONE);
        }
        isShowControl = false;
    }

    //设置可见
    private void showControllerAnyway() {
        // 如果是隐藏的 则动画显示
        if (controlLinearLayout.getVisibility() == View.GONE) {
            controlLinearLayout.startAnimation(showAnimation);
            controlLinearLayout.setVisibility(View.VISIBLE);
        }
        isShowControl = true;
    }

    /**
     * Static handler: message what 1 shows the title, 2 hides it, and any other value changes
     * nothing.
     */
    public static Handler titleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    titleTextView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    titleTextView.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }

    };


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoHeight = height;
        videoWidth = width;
        // 0 x 0 means no video track or an unknown size: there is nothing to fit to the screen.
        if (width == 0 || height == 0) {
            return;
        }

        //根据宽高 设置横竖屏模式

        int orientation = 1;
        if (mediaPlayer.getVideoWidth() > mediaPlayer.getVideoHeight()) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            if (getRequestedOrientation() != orientation) {
                setRequestedOrientation(orientation);
            }
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            if (getRequestedOrientation() != orientation) {
                setRequestedOrientation(orientation);
            }

        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        //上下两边加padding
        if (width > height) {
            // Landscape video fills the width and is centred with equal top and bottom margins: on
            // a 1080x1920 screen a 1920x1080 video gives realHeight 1080*1080/1920 = 607 and
            // margin (1920-607)/2 = 656.
            int realHeight = mScreenWidth * height / width;
            int margin = (mScreenHeight - realHeight) / 2;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, margin, 0, margin);
            Log.e("margin width > height", margin + "");
            surfaceView.setLayoutParams(params);
        } else {
            int realWidth = mScreenHeight * width / height;
            int margin = (mScreenWidth - realWidth) / 2;
            Log.e("margin width < height", margin + "");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, 0, margin, 0);
            surfaceView.setLayoutParams(params);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * Runs each time the surface is created, and each run releases the previous player and builds
     * a new one. prepare() is synchronous. On failure the error is printed, duration keeps its previous
     * value and the next start sets the player up again.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        //初始化mediaplayer
        mediaPlayer = new MediaPlayer();
        //设置显示宽高变化监听
        mediaPlayer.setOnVideoSizeChangedListener(this);
        //设置播放音频
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //设置surfaceholder
        mediaPlayer.setDisplay(surfaceHolder);
        // Set on each new player, since every surfaceCreated replaces the previous one.
        mediaPlayer.setOnCompletionListener(new VideoCompletionListener());
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            stopTimerAndTimerTask();
            playComplete = false;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * On completion the screen returns to its pre-start look: seek bar at 0 and disabled, play
     * icon, controls shown, start button visible and pause button hidden.
     */
    private final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playing = false;
                }
            }
            //开头位置
            mediaPlayer.seekTo(0);
            //按钮显示播放按钮图标
            pauseButton.setBackgroundResource(R.mipmap.video_begin);
            //滚动条重置到开头
            progressSeekBar.setProgress(0);
            progressSeekBar.setEnabled(false);
            playing = false;
            //显示操作条
            showControllerAnyway();
            //开始图标 设置显示
            if (startButton.getVisibility() == View.GONE)
                startButton.setVisibility(View.VISIBLE);
            if (pauseButton.getVisibility() == View.VISIBLE)
                pauseButton.setVisibility(View.GONE);

        }
    }

    private ImageButton startButton;
    private ImageButton deleteButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pause:
                togglePlayPause();
                break;
            case R.id.btn_start:
                // The start button swaps itself for the pause button and removes the thumbnail
                // background, so it no longer covers the surface.
                if (startButton.getVisibility() == View.VISIBLE) {
                    startButton.setVisibility(View.GONE);
                }
                if (pauseButton.getVisibility() == View.GONE) {
                    pauseButton.setVisibility(View.VISIBLE);
                }

                surfaceView.setBackground(null);
                togglePlayPause();
                break;
            //跳到编辑页
            case R.id.local_video_del:
                // This button opens EditActivity for the current path; nothing is deleted here.
                Log.d("路径", "local_video_del==" + path);
                EditActivity.startActivity(PlayVideoActivity.this, path);
                break;
            case R.id.sf_local_video:
                // 点击时 隐藏或者显示
                if (isShowControl) {
                    hideControllerAnyway();
                } else {
                    showControllerAnyway();
                }
                break;
        }
    }

    //设置停止定时器和任务
    private void stopTimerAndTimerTask() {
        // Cancels and nulls both, so a second call, or a call before any timer exists, does
        // nothing.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
    }

    //暂停或者播放设置
    public void togglePlayPause() {
        // Three cases: a player that isn't playing starts, after set-up if needed; a playing one
        // pauses; with no player and nothing playing, nothing happens.
        if (mediaPlayer != null && !playing) {
            pauseButton.setBackgroundResource(R.mipmap.video_pause);
            //未播放状态下
            if (!playComplete) {
                // The first play resets and prepares the player again from path; any exception
                // returns before start, so playing stays false.
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                    return;
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                    return;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return;
                }
                // duration is in ms, so 95000 becomes 95 seconds for the label, while the seek bar
                // max stays in ms and uses the same unit as the player positions.
                totalTimeTextView.setText(TimeFormatter.formatDuration(duration / 1000));
                progressSeekBar.setMax(duration);
                progressTimer = new Timer();
                // Runs on the Timer's own thread every 10 ms from the start, and skips updates
                // during a drag so the thumb isn't pulled back under the finger.
                progressTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (isUserSeeking)
                            return;
                        currentTime = mediaPlayer.getCurrentPosition();
                        progressSeekBar.setProgress(currentTime);
                    }
                };
                progressTimer.schedule(progressTimerTask, 0, 10);
                // Marks set-up as done, so a later resume after a pause only calls start().
                playComplete = true;
            }

            mediaPlayer.start();
            playing = true;
            progressSeekBar.setEnabled(true);
        } else if (playing) {
            //暂停
            pauseButton.setBackgroundResource(R.mipmap.video_begin);
            mediaPlayer.pause();
            playing = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the timer before stopping the player, so the task no longer reads its
        // position, then finishes; the key still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopTimerAndTimerTask();
            mediaPlayer.stop();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Pauses playback when the activity leaves the foreground and clears the stored video
        // size.
        super.onPause();
        mediaPlayer.pause();
        resetVideoSize();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled first, so it no longer reads the released player's position.
        // stop() is called only while playing; release() always runs.
        stopTimerAndTimerTask();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        resetVideoSize();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player was paused in onPause, so playing is cleared and the pause button shows the
        // play icon; the next tap resumes through start().
        playing = false;
        if (pauseButton.getVisibility() == View.VISIBLE) {
            pauseButton.setBackgroundResource(R.mipmap.video_begin);
        }
    }


    /**
     * Touch start sets isUserSeeking, moves update the time label, and release seeks and clears
     * the flag.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {


        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserSeeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Fires for timer updates and for drags alike; progress is in ms, so 65400 shows as 65
            // seconds.
            currentTimeTextView.setText(TimeFormatter.formatDuration(progress / 1000));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int moveTime = seekBar.getProgress();
            // Seeks only while playing; a drag made while paused moves the bar and label but not
            // the player position.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(moveTime);
            }
            currentTimeTextView.setText(TimeFormatter.formatDuration(seekBar
                    .getProgress() / 1000));
            //设置为不是用户拖动
            isUserSeeking = false;
        }

    }

}
