/*
 * Runs a live camera preview over Wi-Fi inside a fragment: it switches the camera between still,
 * video and timelapse preview streams, takes countdown photos, records open-ended or ten-second
 * clips, and rebuilds the session after a link timeout. onCreateView builds the views and starts
 * PreviewInitThread, which opens the stream off the main thread and then posts to uiHandler to
 * show the matching MJPG or H264 view. The integer cameraMode and the busy flag operationReady are
 * shared by the click handler, CameraEventHandler, timers and worker threads, and most actions
 * check both before doing anything. Camera events are hooked up through the static cameraEvents
 * registry, which is built on eventHandler and takes the same eleven listener ids each time it is
 * filled or emptied.
 */
package com.rentavo.moment.camera.preview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.icatch.wificam.a.b.i;
import com.icatch.wificam.a.b.j;
import com.icatch.wificam.a.b_2;
import com.icatch.wificam.a.g;
import com.rentavo.moment.R;
import com.rentavo.moment.activity.MainActivity;
import com.rentavo.moment.camera.ExtendComponent.ComponentHelper;
import com.rentavo.moment.camera.ExtendComponent.PreviewH264;
import com.rentavo.moment.camera.ExtendComponent.PreviewMjpg;
import com.rentavo.moment.camera.activity.PbImageActivity;
import com.rentavo.moment.camera.control.CameraControl;
import com.rentavo.moment.camera.control.LiveStreamControl;
import com.rentavo.moment.camera.control.CameraSettings;
import com.rentavo.moment.camera.control.CameraStatus;
import com.rentavo.moment.camera.control.PlaybackControl;
import com.rentavo.moment.camera.core.CameraSession;
import com.rentavo.moment.camera.core.TimeFormatter;
import com.rentavo.moment.camera.core.VideoUrlBuilder;
import com.rentavo.moment.camera.global.App.ExitApp;
import com.rentavo.moment.camera.global.App.GlobalInfo;
import com.rentavo.moment.camera.global.event.EventRegistry;
import com.rentavo.moment.camera.media.CaptureThread;
import com.rentavo.moment.camera.settings.ResultState;
import com.rentavo.moment.constants.Constants;
import com.rentavo.moment.flycontrol.FollowController;
import com.rentavo.moment.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@SuppressLint("NewApi")
public class RtPreview extends Fragment implements View.OnClickListener{

    private  WifiManager wifiManager;
    /**
     * Holds the value read from getActiveStreamId, raised to at least 200 before it goes to
     * b_2.a().a(cacheTime, 200). For example, a reading of 120 becomes 200, while 350 is passed on
     * unchanged.
     */
    private int cacheTime;
    private boolean idle;
    private CameraEventHandler eventHandler;
    private Button actionButton;
    private ImageButton modeButton,startButton,sortButton,mediaButton;
    private TextView recordTimeView;
    /**
     * Static, so every instance shares it. It is built on eventHandler in initCameraState and
     * replaced by a fresh registry after a reconnect. The eleven ids added in PreviewInitThread
     * and after a reconnect are the same eleven that openGallery, ReconnectTask and onDestroy
     * remove, so the lists must be changed together.
     */
    public static EventRegistry cameraEvents;

    /**
     * Static and shared by all instances. The touch listener writes them on ACTION_UP, and the
     * public static setters below write them too.
     */
    private static int touchX=0,touchY=0;

    /**
     * Toggled by the sort_video button. The separate sortActive flag is what decides whether a
     * recording stops by itself after ten seconds.
     */
    private boolean sortMode;

    private PlaybackControl playbackControl;

    private FollowController followTracker;

    int screenWidth,screenHeight;

    /**
     * Capture delay in milliseconds, read from getCaptureDelay in startCountdown. A value of 1000
     * or more shows the countdown, and dividing by 1000 gives the seconds on screen.
     */
    private int delayTime;

    private GlobalInfo globalInfo;

    private PreviewMjpg mjpgPreview;
    private PreviewH264 h264Preview;

    private RelativeLayout touchLayout;
    private CameraSettings cameraManager;
    private CameraControl cameraControl;
    private CameraStatus cameraStatus;
    private LiveStreamControl previewController;
    /**
     * Starts at 134, so isPreviewShowing checks the MJPG view until showPreviewView first records
     * the codec the camera reports.
     */
    private int previewType = 134;
    private g connection;
    PreviewInitThread initThread;
    /**
     * Becomes true only when property 55280 is supported and setIntSetting(1) succeeds. When true,
     * startCountdown takes the CaptureThread path instead of calling triggerCapture directly.
     */
    private Boolean timerSupported = false;
    /**
     * Single-thread executor, so CaptureThread jobs submitted by startCountdown run one at a time,
     * in the order they were submitted.
     */
    private ExecutorService executor;
    private Future<Object> pendingTask;
    /**
     * changeCameraMode sets this false on ABNORMAL and true on any other non-FALSE result. A FALSE
     * result leaves it as it was.
     */
    private Boolean cameraReady = true;
    private Timer reconnectTimer;
    private ProgressDialog reconnectDialog;
    private Timer elapsedTimer;
    /**
     * Written on the elapsedTimer thread and read by CameraEventHandler case 4 on the handler's
     * thread when it formats the recording time.
     */
    private int elapsedSeconds = 0;
    /**
     * The code assigns these values: 1 after the still preview stream starts, 3 after the video
     * preview starts or a recording stops, 4 once startMovie succeeds, 2 while a photo is being
     * taken, and 7 or 8 after a timelapse stops. initCameraState picks the starting value.
     */
    public int cameraMode;
    /**
     * Busy flag. Each user action clears it before it starts and sets it again when it ends, so a
     * second tap during an operation is ignored. PreviewInitThread holds it false until its
     * listeners are registered.
     */
    private boolean operationReady = true;
    /**
     * Set when the gallery opens after the stream and listeners have been torn down. onStart sees
     * it and starts a new PreviewInitThread to rebuild both.
     */
    private boolean pendingGallery = false;
    private MediaPlayer focusSound, timerSound, clickSound;
    private ImageButton rotateButton;
    private TextView countdownView = null;
    private TextView hintView = null;
    /**
     * Countdown position in milliseconds, advanced 1000 per displayed tick. startCountdown resets
     * it to 0 before each capture.
     */
    private int countdownStep = 0;
    private Toast toast = null;
    private boolean flag = false;

    private Timer idleTimer;

    //使用handle控制timer倒计时
    final Handler countdownHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Created on the thread that builds the fragment, so the countdown TimerTask's
            // messages update countdownView on that thread's looper and not on the timer thread.
            switch (msg.what)
            {
                // Each tick plays the timer sound, shows (delayTime - countdownStep) / 1000 and
                // advances by 1000, for up to ten ticks. At 10000 the step resets to 0 without
                // showing anything. With delayTime 3000 the ticks at num 0, 1000, 2000 and 3000
                // show 3, 2, 1 and 0.
                case 1:
                    Log.d("倒计时", "delayTime-->"+delayTime+ "count-->" + countdownStep);
                    if (countdownStep == 0) {
                        timerSound.start();
                        countdownView.setText("Compte à rebours..." + (delayTime - countdownStep) / 1000);
                        countdownStep += 1000;
                    } else if (countdownStep == 1000) {
                        timerSound.start();
                        countdownView.setText("Compte à rebours..." + (delayTime - countdownStep) / 1000);
                        countdownStep += 1000;
                    } else if (countdownStep == 2000) {
                        timerSound.start();
                        countdownView.setText("Compte à rebours..." + (delayTime - countdownStep) / 1000);
                        countdownStep += 1000;
                    } else if (countdownStep == 3000) {
                        timerSound.start();
                        countdownView.setText("Compte à rebours..." + (delayTime - countdownStep) / 1000);
                        countdownStep += 1000;
                    } else if (countdownStep == 4000) {
                        timerSound.start();
                        countdownView.setText("Compte à rebours..." + (delayTime - countdownStep) / 1000);
                        countdownStep += 1000;
                    } else if (countdownStep == 5000) {
                        timerSound.start();
                        countdownView.setText("Compte à rebours..." + (delayTime - countdownStep) / 1000);
                        countdownStep += 1000;
                    } else if (countdownStep == 6000) {
                        timerSound.start();
                        countdownView.setText("Compte à rebours..." + (delayTime - countdownStep) / 1000);
                        countdownStep += 1000;
                    } else if (countdownStep == 7000) {
                        timerSound.start();
                        countdownView.setText("Compte à rebours..." + (delayTime - countdownStep) / 1000);
                        countdownStep += 1000;
                    } else if (countdownStep == 8000) {
                        timerSound.start();
                        countdownView.setText("Compte à rebours..." + (delayTime - countdownStep) / 1000);
                        countdownStep += 1000;
                    } else if (countdownStep == 9000) {
                        timerSound.start();
                        countdownView.setText("Compte à rebours..." + (delayTime - countdownStep) / 1000);
                        countdownStep += 1000;
                    } else if (countdownStep == 10000) {
                        countdownStep = 0;
                    }
                    break;
                // Sent when the countdown TimerTask reaches delayTime. In that same run the tick
                // message is sent right after this one, so the last number is written into a view
                // that is already hidden.
                case 2:
                    countdownView.setVisibility(View.GONE);
                    break;
                // A short form that shows at most two values, (delayTime)/1000 and then one second
                // less. Reaching step 2000 resets the step to 0 without updating the text.
                case 3:
                    if (countdownStep == 0) {
                        timerSound.start();
                        countdownView.setText("Compte à rebours..." + (delayTime - countdownStep) / 1000);
                        countdownStep += 1000;
                    } else if (countdownStep == 1000) {
                        timerSound.start();
                        countdownView.setText("Compte à rebours..." + (delayTime - countdownStep) / 1000);
                        countdownStep += 1000;
                    }else if (countdownStep == 2000) {
                        countdownStep = 0;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);

        }
    };
    final Handler handlerMessage=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
        }
    };
    //返回状态信息
    private ResultState changeCameraModeNormal(j mode) {
        Log.d("重连","changeCameraModeNormal");
        // Change camera mode.
        com.icatch.wificam.a.b.h info = new com.icatch.wificam.a.b.h();
        // Used when the camera reports no stream URL, so the stream starts with a
        // default-constructed h. FALSE posts uiHandler 2 (a toast) and returns before cameraReady
        // is touched. ABNORMAL posts 3, which hides both preview views, and clears cameraReady.
        // Every other result sets cameraReady true, and callers show the preview only on NORMAL.
        ResultState ret = ResultState.FALSE;
        ret = previewController.startStream(connection, info, mode);
        if (ret == ResultState.FALSE) {
            uiHandler.obtainMessage(2).sendToTarget();
            return ret;
        }
        if (ret == ResultState.ABNORMAL) {
            uiHandler.obtainMessage(3).sendToTarget();
            cameraReady = false;
        }else{
            cameraReady = true;
        }
        return ret;
    }


    /**
     * Static setter, so it changes the coordinates that every instance shares.
     */
    public static void setTouchX(int touchx) {
        touchX = touchx;
    }

    /**
     * Called first from onCreateView. eventHandler has to exist before initCameraState builds
     * cameraEvents on it. A FollowController passed in earlier through setFollowTracker is handed
     * to the MJPG view here, once that view exists.
     */
    private void initViews(View myView) {
        eventHandler = new CameraEventHandler();
        countdownView=(TextView)myView.findViewById(R.id.show);
        mjpgPreview = (PreviewMjpg) myView.findViewById(R.id.preview_mjpg);
        if(followTracker != null)
            mjpgPreview.setFollowTracker(followTracker);
        h264Preview = (PreviewH264) myView.findViewById(R.id.preview_h264);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        DebugLog.log("zt","findView ====================screenWidth"+screenWidth);
        DebugLog.log("zt","findView ====================screenHeight"+screenHeight);
    }

    /**
     * Strips the prefix and turns each separator into a space, then parses the first token. For
     * example, "MJPG?W=720&H=400&BR=2000000" becomes "720 400 2000000", which gives 720. A URL
     * without a numeric first token makes parseInt throw NumberFormatException.
     */
    private int parseWidth(String url) {
        String[] sArray;
        url = url.replace("MJPG?W=", "");
        url = url.replace("&H=", " ");
        url = url.replace("&BR=", " ");
        url = url.replace("&", " ");
        int width = 640;
        sArray = url.split(" ");
        width = Integer.parseInt(sArray[0]);
        return width;
    }

    /**
     * Chooses how to start the stream from the camera's stream URL. A null URL falls back to
     * changeCameraModeNormal. A URL containing "MJPG" is parsed into width, height and the third
     * number for an h. Anything else is sent as a custom stream. All three paths handle FALSE and
     * ABNORMAL in the same way as changeCameraModeNormal.
     */
    private ResultState changeCameraMode(j mode) {
        Log.d("重连","changeCameraMode");
        ResultState ret = ResultState.FALSE;
        String url = cameraManager.getStreamUrl();
        if (url == null) {
            ret = changeCameraModeNormal(mode);
        } else if (url.contains("MJPG")) {
            // For "MJPG?W=720&H=400&BR=2000000" this builds h(720, 400, 2000000, 50), because
            // parseFrameRate returns the token that follows "&BR=".
            com.icatch.wificam.a.b.h info = new com.icatch.wificam.a.b.h(parseWidth(url),parseHeight(url),parseFrameRate(url), 50);
            ret = previewController.startStream(connection, info, mode);
            if (ret == ResultState.FALSE) {
                uiHandler.obtainMessage(2).sendToTarget();
                return ret;
            }
            if (ret == ResultState.ABNORMAL) {
                cameraReady = false;
                uiHandler.obtainMessage(3).sendToTarget();
            }else{
                cameraReady = true;
            }
        } else {
            // While GlobalInfo.searching is set, the URL is passed through
            // VideoUrlBuilder.buildUrl before it is used.
            if(GlobalInfo.searching){
                url = VideoUrlBuilder.buildUrl(url);
            }
            com.icatch.wificam.a.b.b previewInfo = new com.icatch.wificam.a.b.b(554, url);
            ret = previewController.startCustomStream(connection, previewInfo,
                    mode);
            if (ret == ResultState.FALSE) {
                uiHandler.obtainMessage(2).sendToTarget();
                return ret;
            }
            if (ret == ResultState.ABNORMAL) {
                cameraReady = false;
                uiHandler.obtainMessage(3).sendToTarget();
            }else{
                cameraReady = true;
            }
        }
        return ret;
    }




    /**
     * Static setter that pairs with setTouchX.
     */
    public static void setTouchY(int touchy) {
        touchY = touchy;
    }

    /**
     * Same tokenising as parseWidth, but it returns the second token.
     * "MJPG?W=720&H=400&BR=2000000" gives 400.
     */
    private int parseHeight(String url) {
        String[] sArray;
        url = url.replace("MJPG?W=", "");
        url = url.replace("&H=", " ");
        url = url.replace("&BR=", " ");
        url = url.replace("&", " ");
        int height = 480;
        sArray = url.split(" ");
        height = Integer.parseInt(sArray[1]);
        return height;
    }

    /**
     * Returns the third token after the same replacements, which is the number that followed
     * "&BR=". "MJPG?W=720&H=400&BR=2000000" gives 2000000.
     */
    private int parseFrameRate(String url) {
        String[] sArray;
        url = url.replace("MJPG?W=", "");
        url = url.replace("&H=", " ");
        url = url.replace("&BR=", " ");
        url = url.replace("&", " ");
        int frameRate = 15;
        sArray = url.split(" ");
        frameRate = Integer.parseInt(sArray[2]);
        return frameRate;
    }

    /**
     * Does nothing unless property 55293 is supported, passTime is zero or more, and cameraMode is
     * 4, 5 or 6. An earlier timer is cancelled before the count restarts at passTime.
     */
    private void startElapsedTimer(int passTime) {
        if (CameraSettings.getInstance().isPropertySupported(55293)) {
            if (passTime < 0) {
                return;
            }
            if ((cameraMode != 4) && (cameraMode != 5) && (cameraMode != 6)) {
                return;
            }
            if (elapsedTimer != null) {
                elapsedTimer.cancel();
            }
            elapsedSeconds = passTime;
            elapsedTimer = new Timer(true);

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The task increments before it reports, and it first runs with no delay.
                    // Starting from 0, the first message carries 1, and one more follows each
                    // second.
                    elapsedSeconds += 1;
                    eventHandler.obtainMessage(4, elapsedSeconds, 0).sendToTarget();
                }
            };
            elapsedTimer.schedule(task, 0, 1000);
        }
    }

    /**
     * Must run before initCameraState, which reads cameraManager. The references taken here are
     * replaced again by ReconnectTask after a reconnect.
     */
    private void initCameraManagers() {
        this.cameraManager = CameraSettings.getInstance();
        this.cameraControl = CameraControl.getInstance();
        this.cameraStatus = CameraStatus.getInstance();
        GlobalInfo.getInstance().refreshCameraState();
        this.previewController = LiveStreamControl.getInstance();
        this.playbackControl = PlaybackControl.getInstance();
        this.connection = GlobalInfo.sdkLiveStreamClient;
    }

    private void initCameraState() {


        idle = false;
        ExitApp.getInstance().addActivity(getActivity());
        this.executor = Executors.newSingleThreadExecutor();
        globalInfo = GlobalInfo.getInstance();
        globalInfo.setCurrentActivity(getActivity());
        // A camera with a video entry starts in mode 1 and one without starts in mode 3. The
        // timelapse check that follows overrides either choice with 8 when the timelapse entry is
        // missing.
        Log.d("相机","相机1=="+cameraManager.hasEntry(i.ICH_MODE_VIDEO));
        if(!cameraManager.hasEntry(i.ICH_MODE_VIDEO)){
            Log.d("相机","相机2=="+cameraManager.hasEntry(i.ICH_MODE_VIDEO));
            cameraMode = 3;
        }else {
            Log.d("相机","相机3=="+cameraManager.hasEntry(i.ICH_MODE_VIDEO));
            cameraMode = 1;

        }

        if(!cameraManager.hasEntry(i.ICH_MODE_TIMELAPSE)){

            cameraMode = 8;
        }
        cameraEvents = new EventRegistry(eventHandler);
        // Property 55280 is checked first, and setIntSetting(1) is only attempted when it is
        // supported. Both have to pass to enable the timed capture path.
        if (this.cameraManager.isPropertySupported(55280) && this.cameraManager.setIntSetting(1)) {
            this.timerSupported = true;
        }
        this.cacheTime = this.cameraManager.getActiveStreamId();

        Log.e("1111","-----------cacheTime =" + this.cacheTime);
        // Raises any value below 200 to 200 before the value is handed on.
        if (this.cacheTime < 200) {
            this.cacheTime = 200;
        }
        b_2.a().a(this.cacheTime, 200);

        //预览
        initThread = new PreviewInitThread();
        // Starts PreviewInitThread, so stream setup, settings caching and listener registration
        // all happen off the main thread.
        initThread.start();

    }

    /**
     * Opens the stream for the current mode, caches settings and registers camera event listeners,
     * holding operationReady false the whole time. onStart also starts a new one after the gallery
     * returns. If the mode matches none of the branches, no stream is started, ret stays FALSE and
     * no show message is posted, but the listeners are still registered.
     */
    private class PreviewInitThread extends Thread {
        @Override
        public void run() {
            super.run();
            idle = false;
            operationReady = false;
            ResultState ret = ResultState.FALSE;
            // saveSettings touches SharedPreferences and camera setting objects, so here it runs
            // on this worker thread and not on the main thread.
            saveSettings();
            cameraManager.getFreePhotoCount();
            cameraManager.getFreeRecordSeconds();
            // When cameraStatus.isReady() is true the thread goes to mode 4 and video preview, and
            // it seeds the elapsed timer with the value returned by getWhiteBalance().
            if (cameraStatus.isReady()) {
                cameraMode = 4;
                ret = changeCameraMode(j.ICH_VIDEO_PREVIEW_MODE);
                if (ret == ResultState.FALSE) {
                    return;
                }
                startElapsedTimer(cameraManager.getWhiteBalance());
            } else if (cameraMode == 3) {
                ret = changeCameraMode(j.ICH_VIDEO_PREVIEW_MODE);
                if (ret == ResultState.FALSE) {
                    return;
                }
            } else if (cameraMode == 1) {
                ret = changeCameraMode(j.ICH_STILL_PREVIEW_MODE);
                if (ret == ResultState.FALSE) {
                    return;
                }
            } else if (cameraMode == 6) {
                ret = changeCameraMode(j.ICH_TIMELAPSE_STILL_PREVIEW_MODE);
                if (ret == ResultState.FALSE) {
                    return;
                }
            }
            // Only a NORMAL result posts uiHandler 1, which updates the buttons and shows the
            // preview. ABNORMAL has already hidden both views.
            if (ret == ResultState.NORMAL) {
                uiHandler.obtainMessage(1).sendToTarget();
            }
            // Registers ten regular ids and one custom id on cameraEvents. The removal blocks
            // elsewhere in this class must list the same eleven.
            cameraEvents.addEventListener(17);
            cameraEvents.addEventListener(36);
            cameraEvents.addEventListener(34);
            cameraEvents.addEventListener(33);
            cameraEvents.addEventListener(82);
            cameraEvents.addEventListener(35);
            cameraEvents.addEventListener(1);
            cameraEvents.addEventListener(74);
            cameraEvents.addEventListener(81);
            cameraEvents.addCustomEventListener(20481);
            cameraEvents.addEventListener(99);
            // Set again only after the listeners are in place, so button actions wait until
            // initialisation has finished.
            operationReady = true;
        }
    }




    /**
     * Only acts in modes 1, 3, 7 and 8, and only when a preview is showing and stopStream
     * succeeds. Any other case clears the busy flag and returns. On success it removes the eleven
     * listeners, opens PbImageActivity and sets pendingGallery so that onStart rebuilds the
     * stream.
     */
    private void openGallery() {
        Log.d("图库","0"+operationReady);
        if (!operationReady) {
            Log.d("图库","1");
            return;
        } else {
            Log.d("图库","2");
            operationReady = false;
            if (cameraMode == 1 || cameraMode == 3 || cameraMode == 7 || cameraMode == 8) {
                Log.d("图库","3");
                if (!isPreviewShowing()) {
                    operationReady = true;
                    return;
                }
                Log.d("图库","4");
                if (!stopStream()) {
                    operationReady = true;
                    return;
                }
                // Removes the same ids that PreviewInitThread added. The new PreviewInitThread
                // started from onStart adds them again.
                cameraEvents.removeEventListener(99);
                cameraEvents.removeEventListener(17);
                cameraEvents.removeEventListener(36);
                cameraEvents.removeEventListener(35);
                cameraEvents.removeEventListener(82);
                cameraEvents.removeEventListener(34);
                cameraEvents.removeEventListener(1);
                cameraEvents.removeEventListener(33);
                cameraEvents.removeEventListener(74);
                cameraEvents.removeEventListener(81);
                cameraEvents.removeCustomEventListener(20481);
                Intent intent = new Intent();
                intent.setClass(getActivity(), PbImageActivity.class);
                startActivity(intent);
                operationReady = true;
                pendingGallery = true;
                Log.d("图库","5");
            } else {
                operationReady = true;
            }
        }
    }

    /**
     * Copies the current white balance, image size, video size, burst, timelapse interval and
     * capture delay into default SharedPreferences. Balance and the two sizes are stored as
     * strings, the rest as indexes. A list that is null writes nothing for its key.
     */
    private void saveSettings(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        String[] balanceSettings = GlobalInfo.getInstance().getCurrentCamera().getWhiteBalanceSetting().getDisplayTexts();
        String balanceString = null;
        int len = 0;
        if (balanceSettings != null) {
            len = balanceSettings.length;
            for (int i = 0; i < len; i++) {
                // When several entries match, the last one wins. When none match, a null string or
                // index 0 is stored.
                if (balanceSettings[i].equals(GlobalInfo.getInstance().getCurrentCamera().getWhiteBalanceSetting().getCurrentValue())) {
                    balanceString = balanceSettings[i];
                }
            }
            sharedPreferencesEditor.putString("balanceString",balanceString).apply();
        }

        String[] imageSizeSettings = GlobalInfo.getInstance().getCurrentCamera().getImageSizeSetting().getValueNames();
        String imageSizeString = null;
        len = 0;
        if(imageSizeSettings != null) {
            len = imageSizeSettings.length;
            for (int i = 0; i < len; i++) {
                if(imageSizeSettings[i].equals(GlobalInfo.getInstance().getCurrentCamera().getImageSizeSetting().getCurrentValue())){
                    imageSizeString = imageSizeSettings[i];
                }
            }
            sharedPreferencesEditor.putString("imageSizeString",imageSizeString).apply();
        }

        String[] videoSizeSettings = GlobalInfo.getInstance().getCurrentCamera().getVideoSizeList().getValueNames();
        String videoSizeString = null;
        len = 0;
        if(videoSizeSettings != null) {
            len = videoSizeSettings.length;
            for (int i = 0; i < len; i++) {
                if(videoSizeSettings[i].equals(GlobalInfo.getInstance().getCurrentCamera().getVideoSizeList().getCurrentValue())){
                    videoSizeString = videoSizeSettings[i];
                    DebugLog.log("fen","==============111==========VideoSizeString "+i);
                }
            }
            sharedPreferencesEditor.putString("videoSizeString",videoSizeString).apply();
        }

        // Stores the index of the matching display text rather than the text itself. For example,
        // a match at position 2 stores burst = 2.
        String[] burstSettings = GlobalInfo.getInstance().getCurrentCamera().getBurstSetting().getDisplayTexts();
        int burst = 0;
        len = 0;
        if(burstSettings != null){
            len = burstSettings.length;
            for(int i = 0;i < len;i++){
                if(burstSettings[i].equals(GlobalInfo.getInstance().getCurrentCamera().getBurstSetting().getCurrentValue())){
                    burst = i;
                }
            }
            sharedPreferencesEditor.putInt("burst",burst).apply();
        }

        // Compared against getCurrentInterval(), not getCurrentValue(). The index is stored under
        // "lapseinterval".
        String[] lapseintervalSettings = GlobalInfo.getInstance().getCurrentCamera().getTimeLapseIntervalSetting().getIntervalList();
        int lapseInterval = 0;
        len = 0;
        if(lapseintervalSettings != null){
            len = lapseintervalSettings.length;
            String tmp = GlobalInfo.getInstance().getCurrentCamera().getTimeLapseIntervalSetting().getCurrentInterval();
            for(int i = 0;i < len;i++){
                if(lapseintervalSettings[i].equals(tmp)){
                    lapseInterval = i;
                }
            }
            sharedPreferencesEditor.putInt("lapseinterval",lapseInterval).apply();
        }

        String[] captureDelaySettings = GlobalInfo.getInstance().getCurrentCamera().getCaptureDelaySetting().getDisplayTexts();
        int captureDelay = 0;
        len = 0;
        if(captureDelaySettings != null){
            len = captureDelaySettings.length;
            // The capture delay is matched by getCurrentName() against the display texts, and its
            // index is stored under "captureDelay".
            String tmp = GlobalInfo.getInstance().getCurrentCamera().getCaptureDelaySetting().getCurrentName();
            for(int i = 0;i < len;i++){
                if(captureDelaySettings[i].equals(tmp)){
                    captureDelay = i;
                }
            }
            sharedPreferencesEditor.putInt("captureDelay",captureDelay).apply();
        }
    }

    boolean wasStopped = false;
    /**
     * Reads the stream codec and shows the matching view while hiding the other one. It calls
     * startPreview on the current camera. A codec that is neither value changes no views, but
     * previewType is still updated, and isPreviewShowing then returns false.
     */
    private void showPreviewView() {
        // 134: MJPG stream, 41: H264 stream
        if (previewController.getStreamCodec(connection) == 134) {
            mjpgPreview.setVisibility(View.VISIBLE);
            mjpgPreview.startPreview(globalInfo.getCurrentCamera());
            Log.e("ar——preview", "MJPG");
            if (h264Preview != null) {
                h264Preview.setVisibility(View.GONE);
            }
        } else if (previewController.getStreamCodec(connection) == 41) {
            h264Preview.setVisibility(View.VISIBLE);
            h264Preview.startPreview(globalInfo.getCurrentCamera());
            Log.e("ar——preview", "h264");
            if (mjpgPreview != null) {
                mjpgPreview.setVisibility(View.GONE);
            }
        }
        // Recorded for isPreviewShowing, which checks only the view that matches this codec.
        previewType = previewController.getStreamCodec(connection);
    }




    /**
     * Created on the thread that builds the fragment, so PreviewInitThread and changeCameraMode,
     * which post to it from worker threads, have their view changes applied on that looper.
     */
    private Handler uiHandler = new Handler() {

		@Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // Sets the mode button image for mode 3 or 1 and the start button image for mode
                // 4, then shows the preview and clears wasStopped, because the preview is running
                // again.
                case 1:
                    if (cameraMode == 3) {
                        modeButton.setBackgroundResource(R.mipmap.moment_zhaoxiang);
                    } else if (cameraMode == 1) {
                        modeButton.setBackgroundResource(R.mipmap.moment_videojing);
                    } else if (cameraMode == 4) {
                        startButton.setBackgroundResource(R.mipmap.moment_takephoto);
                    }
                    showPreviewView();
                    wasStopped = false;
                    break;
                case 2:
                    Toast.makeText(getActivity(), R.string.stream_startup_failed, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    mjpgPreview.setVisibility(View.GONE);
                    h264Preview.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Handles timer ticks, the reconnect progress dialog and camera event codes. Because it is
     * created in initViews on the UI thread, runnables posted to it, including the ten-second auto
     * stop and the reconnect restart, also run there.
     */
    private class CameraEventHandler extends Handler {

    	   @Override
           public void handleMessage(Message msg) {
               ResultState result = ResultState.FALSE;
               switch (msg.what) {
                   // Message 1 is also what ReconnectTask sends when preparing or checking the new
                   // session fails, and here it does nothing.
                   case 1:
                   case 4098:
                       break;

                   // Tick from startElapsedTimer. It reads the shared elapsedSeconds field rather
                   // than msg.arg1, and it shows the time only while recording in mode 4 or 5.
                   case 4:
                       if (cameraMode == 4 || cameraMode == 5) {
                           recordTimeView.setVisibility(View.VISIBLE);
                           recordTimeView.setText(TimeFormatter.formatDuration(elapsedSeconds));
                       }
                       break;

                   // Shown when the user picks reconnect. The 30-second watchdog in
                   // showReconnectDialog treats a non-null reconnectDialog as a reconnect that has
                   // not yet succeeded.
                   case 9:
                       reconnectDialog = new ProgressDialog(getActivity());
                       reconnectDialog.setMessage(getString(R.string.message_reconnect));
                       reconnectDialog.setCancelable(false);
                       reconnectDialog.show();
                       break;
                   // Sent at the end of a successful reconnect. Nulling reconnectDialog is what
                   // makes the watchdog skip the failure dialog.
                   case 10:
                       if (reconnectDialog != null) {
                           reconnectDialog.dismiss();
                           reconnectDialog = null;
                       }
                       break;

                   // In mode 4 or 5 it stops the movie, returns to mode 3, cancels the elapsed
                   // timer and refreshes the free recording seconds.
                   case 4099:
                       if (cameraMode == 4 || cameraMode == 5) {
                           cameraControl.stopMovie();
                           cameraMode = 3;
                           if (elapsedTimer != null) {
                               elapsedTimer.cancel();
                           }
                           cameraManager.getFreeRecordSeconds();
                       }
                       break;

                   // Ends a photo taken in mode 2. It restarts the still preview and sets
                   // operationReady again, which the successful takePicture path left false. FALSE
                   // returns at once, leaving cameraMode at 2. Otherwise the mode becomes 1 and
                   // the photo count is refreshed.
                   case 4100:
                       if (cameraMode == 2) {
                           clickSound.start();
                           Toast.makeText(getActivity(), R.string.photo_end, Toast.LENGTH_SHORT).show();
                           ResultState ret = changeCameraMode(j.ICH_STILL_PREVIEW_MODE);
                           operationReady = true;
                           if (ret == ResultState.FALSE) {
                               return;
                           }
                           if (ret == ResultState.NORMAL) {
                               showPreviewView();
                           }
                           cameraMode = 1;
                           cameraManager.getFreePhotoCount();
                       } else if (cameraMode == 6) {
                           cameraManager.getFreePhotoCount();
                       }
                       break;

                   case 4101:
                       break;

                   // Moves mode 3 to mode 4. Mode 7 is matched but nothing changes.
                   case 4103:
                       if (cameraMode == 3) {
                           cameraMode = 4;
                       } else if (cameraMode == 7) {
                       }
                       break;

                   case 4104:
                       showReconnectDialog();
                       break;

                   // Stops the timelapse. Mode 5 goes to 7 and refreshes the free recording
                   // seconds, and mode 6 goes to 8 and refreshes the free photo count.
                   case 4105:
                       if (cameraMode == 5) {
                           cameraControl.stopTimeLapse();
                           cameraMode = 7;
                           cameraManager.getFreeRecordSeconds();
                       } else if (cameraMode == 6) {
                           cameraControl.stopTimeLapse();
                           cameraMode = 8;
                           cameraManager.getFreePhotoCount();
                       }
                       break;

                   // Restarts the elapsed timer from zero, which still only runs in modes 4 to 6
                   // and when property 55293 is supported.
                   case 4107:
                       startElapsedTimer(0);
                       break;

                   default:
                       super.handleMessage(msg);
                       break;
               }
           }
    }




    private boolean resumeFlag = true;
    /**
     * When true, a recording started from video_starts stops itself after ten seconds. The
     * sort_video button sets it, and switching back to still mode clears it.
     */
    private boolean sortActive = false;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // From modes 3, 6 and 8 it tries the still preview, and from mode 1 it tries the video
            // preview. In either case the button images change only if the switch succeeds, and
            // the focus beep plays regardless. Other modes fall through with no change.
            case R.id.ibVideo:
                Log.d("wer", "00000");
                if (operationReady) {
                    operationReady = false;
                    if (cameraMode != 3 && cameraMode != 6 && cameraMode != 8) {
                        if (cameraMode == 1 || cameraMode == 6 || cameraMode == 8) {
                            Log.d("wer", "444");
                            if (switchToVideoPreview()) {
                                Log.d("wer", "55");
                                modeButton.setBackgroundResource(R.mipmap.moment_zhaoxiang);
                                startButton.setVisibility(View.GONE);
                                rotateButton.setVisibility(View.VISIBLE);
                            }
                            focusSound.start();
                        }
                    } else {
                        Log.d("wer", "111");
                        if (switchToStillPreview()) {
                            Log.d("wer", "2222");
                            modeButton.setBackgroundResource(R.mipmap.moment_videojing);
                            startButton.setVisibility(View.VISIBLE);
                            rotateButton.setVisibility(View.GONE);
                            sortActive = false;
                            sortButton.setBackgroundResource(R.mipmap.moment_sort_video_w);
                            Log.d("wer", "333");
                        }
                        focusSound.start();
                    }
                    operationReady = true;
                }
                break;
            case R.id.media:
                openGallery();
                break;
            // Toggles between still preview and a short-clip video preview. Unlike the mode
            // button, it updates the buttons before switching and does not check operationReady or
            // the switch result.
            case R.id.sort_video:
                if (sortMode) {
                    startButton.setVisibility(View.VISIBLE);
                    rotateButton.setVisibility(View.GONE);
                    sortButton.setBackgroundResource(R.mipmap.moment_sort_video_w);
                    sortActive = false;
                    sortMode = false;
                    modeButton.setBackgroundResource(R.mipmap.moment_videojing);
                    switchToStillPreview();
                    break;
                }
                rotateButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
                sortButton.setBackgroundResource(R.mipmap.moment_sort_video);
                sortActive = true;
                sortMode = true;
                switchToVideoPreview();
                modeButton.setBackgroundResource(R.mipmap.moment_zhaoxiang);
                break;
            case R.id.video_start:
                rotateButton.setVisibility(View.GONE);
                timerSound.start();
                if (operationReady) {
                    operationReady = false;
                    if (cameraMode == 1) {
                        // On success the case breaks with operationReady still false.
                        // CameraEventHandler case 4100 sets it back once the photo is done, which
                        // blocks new actions until then.
                        if (takePicture()) {
                            Toast.makeText(getActivity(), R.string.taking_pictures, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    operationReady = true;
                }
                break;
            // In mode 3 it starts recording and the rotating animation. In mode 4 it stops
            // recording. Constants.videoStartFlag is set to one value on start and another on
            // stop.
            case R.id.video_starts:
                startButton.setVisibility(View.GONE);
                timerSound.start();
                if (operationReady) {
                    operationReady = false;
                    if (cameraMode == 3) {
                        if (startRecording()) {
                            if (sortActive) {
                                // short video: stop recording automatically after 10 seconds
                                eventHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (cameraMode == 4) {
                                            if (operationReady) {
                                                operationReady = false;
                                                focusSound.start();
                                                if (!stopRecording()) {
                                                    operationReady = true;
                                                } else {
                                                    recordTimeView.setVisibility(View.GONE);
                                                    cameraMode = 3;
                                                    operationReady = true;
                                                    stopRotateAnimation();
                                                    Constants.videoStartFlag = 1999991;
                                                }
                                            }
                                        } else {
                                            eventHandler.removeCallbacks(this);
                                        }
                                    }
                                }, 10000);
                            }
                            startRotateAnimation();
                            Constants.videoStartFlag = 1100001;
                        }
                        operationReady = true;
                        break;
                    }
                    if (cameraMode == 4) {
                        if (stopRecording()) {
                            stopRotateAnimation();
                            recordTimeView.setVisibility(View.GONE);
                            Constants.videoStartFlag = 1999991;
                        }
                    }
                    operationReady = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the SD card, then free space through isStorageFull, and only then starts the capture.
     * It returns true only when startCountdown was reached.
     */
    public boolean takePicture() {
        boolean bRet = false;
        if (!cameraManager.isSdCardInserted()) {
            Toast.makeText(getActivity(), R.string.sD_card_does_not_exist, Toast.LENGTH_LONG).show();
        } else if (isStorageFull()) {
            idle = false;
            Toast.makeText(getActivity(), R.string.sD_card_is_full, Toast.LENGTH_LONG).show();
        } else {
            startCountdown();
            bRet = true;
        }
        return bRet;
    }

    /**
     * Sets mode 2 for the duration of the capture. With timerSupported it shows the countdown,
     * stops the stream shortly before the delay ends and hands the capture to CaptureThread.
     * Without it, the stream stops and triggerCapture runs right away.
     */
    private void startCountdown() {
        cameraMode = 2;
        if (timerSupported) {
            // Scheduled 500 ms before the delay ends, so the stream is stopped through the current
            // camera's live stream client just before the capture.
            class StopStreamTask extends TimerTask {
                private StopStreamTask() {
                }

                @Override
                public void run() {
                    if (!isPreviewShowing() || previewController.stopStream(GlobalInfo.getInstance().getCurrentCamera().getLiveStreamClient())) {
                    }
                }
            }
            Timer timer = new Timer(true);

            // For example, a delay of 3000 shows "…3", ticks at 0, 1000, 2000 and 3000 ms, and
            // stops the stream at 2500 ms. A delay below 1000 stops the stream at once and shows
            // no countdown.
            delayTime = cameraManager.getCaptureDelay();
            countdownStep = 0;
            if(delayTime >= 1000) {
                countdownView.setVisibility(View.VISIBLE);
                countdownView.setText("Compte à rebours..." + (delayTime / 1000));
                timer.schedule(new TimerTask() {
                    int num = 0;
                    @Override
                    public void run() {

                        // num grows by 1000 per run and is compared for equality, so the hide
                        // message and the cancel happen on the run where num equals delayTime.
                        if (num == delayTime) {
                            countdownHandler.sendEmptyMessage(2);

                            cancel();
                        }
                        // Constants.timerShotFlag picks the display. 54342 sends message 1 with up
                        // to ten ticks, and 23454 sends message 3 with two ticks. Any other value
                        // shows no numbers but still hides the view at the end.
                        if (Constants.timerShotFlag == 54342) {
                            countdownHandler.sendEmptyMessage(1);
                        }
                        if (Constants.timerShotFlag == 23454) {
                            countdownHandler.sendEmptyMessage(3);
                        }
                        num += 1000;
                    }
                }, 0, 1000);
                timer.schedule(new StopStreamTask(), delayTime - 500);
            } else {
                isPreviewShowing();
                previewController.stopStream(GlobalInfo.getInstance().getCurrentCamera().getLiveStreamClient());
            }
            // Both timed paths submit the capture right away. CaptureThread gets eventHandler for
            // its messages, and the single-thread executor keeps captures in order.
            pendingTask = executor.submit(new CaptureThread(getActivity(), eventHandler), null);
        } else {
            isPreviewShowing();
            previewController.stopStream(GlobalInfo.getInstance().getCurrentCamera().getLiveStreamClient());
            CameraControl.getInstance().triggerCapture();
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so the receiver is only active while the
     * fragment is started, and the two calls stay balanced.
     */
    private void registerPreviewReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("stop_preview");
        intentFilter.addAction("show_preview");
        getActivity().registerReceiver(previewReceiver, intentFilter);
    }

    private void unregisterPreviewReceiver() {
        getActivity().unregisterReceiver(previewReceiver);
    }

    /**
     * "stop_preview" and "show_preview" broadcasts call stopPreview and resumePreview. Both of
     * those do nothing while another operation holds operationReady.
     */
    private BroadcastReceiver previewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "stop_preview":
                    stopPreview();
                    break;
                case "show_preview":
                    resumePreview();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Reconnect shows the progress dialog, polls every second after one second with ReconnectTask,
     * and arms a 30-second watchdog. If message 10 has not cleared reconnectDialog by then, the
     * watchdog cancels the polling and offers only an exit that finishes the activity. Choosing
     * exit on the first dialog finishes the activity at once.
     */
    private void showReconnectDialog() {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
            alertDlg.setIcon(R.mipmap.warning).setTitle("ATTENTION").setMessage(R.string.dialog_timeout)
                    .setPositiveButton(R.string.dialog_btn_reconnect, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            eventHandler.obtainMessage(9).sendToTarget();
                            reconnectTimer = new Timer();
                            ReconnectTask task = new ReconnectTask();
                            reconnectTimer.schedule(task, 1000, 1000);
                            eventHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (reconnectDialog != null) {
                                        reconnectTimer.cancel();
                                        reconnectDialog.dismiss();
                                        reconnectDialog = null;
                                        AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
                                        alertDlg.setIcon(R.mipmap.warning).setTitle(R.string.reconnect_failed).setCancelable(false)
                                                .setPositiveButton(getString(R.string.dialog_btn_exit), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        getActivity().finish();
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            }, 30000);
                        }
                    })
                    .setNegativeButton(R.string.dialog_btn_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
    }

    /**
     * Each tick starts a new thread. When the check matches, it cancels the timer, waits 1.5 s,
     * stops the old stream, removes the listeners and releases the old camera. It then builds and
     * checks a new CameraSession, and on failure it sends message 1, which does nothing.
     */
    private class ReconnectTask extends TimerTask {
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    String currentSSID = wifiManager.getConnectionInfo().getSSID();
                    if (GlobalInfo.getInstance().getCurrentIp().equals(currentSSID)) {
                        reconnectTimer.cancel();
                        DebugLog.log("重连","1==");
                        try {
                            DebugLog.log("重连","2==");
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        DebugLog.log("重连","3==");
                        isPreviewShowing();
                        DebugLog.log("重连","4==");
                        stopStream();
                        DebugLog.log("重连","5==");
                        cameraEvents.removeEventListener(17);
                        DebugLog.log("重连","6==");
                        cameraEvents.removeEventListener(36);
                        cameraEvents.removeEventListener(35);
                        cameraEvents.removeEventListener(82);
                        cameraEvents.removeEventListener(34);
                        cameraEvents.removeEventListener(1);
                        cameraEvents.removeEventListener(33);
                        cameraEvents.removeEventListener(74);
                        cameraEvents.removeEventListener(81);
                        cameraEvents.removeCustomEventListener(20481);
                        cameraEvents.removeEventListener(99);
                        DebugLog.log("重连","7==");
                        // The old session is released before the new CameraSession is created.
                        // From here on, the old connection is no longer valid.
                        GlobalInfo.getInstance().getCurrentCamera().release();
                        DebugLog.log("重连","8==");
                        CameraSession newCamera = new CameraSession();
                        DebugLog.log("重连","9==");
                        if (!newCamera.getGlobalState().prepareSession()) {
                            DebugLog.log("重连","10==");
                            eventHandler.obtainMessage(1).sendToTarget();
                        } else {
                            if (!newCamera.getGlobalState().checkConnection()) {
                                DebugLog.log("重连","11==");
                                eventHandler.obtainMessage(1).sendToTarget();
                            } else {
                                // The new session becomes the current camera only after both
                                // prepareSession and checkConnection succeed.
                                GlobalInfo.getInstance().setCurrentCamera(newCamera);
                                DebugLog.log("重连","12==");
                                newCamera.initialize();
                                DebugLog.log("重连","13==");
                                if (CameraSettings.getInstance().isPropertySupported(20497)) {
                                    // Writes the phone's local time to the camera as "yyyyMMdd
                                    // HHmmss" with the space replaced by "T" and ".0" appended.
                                    // setStringSetting is used when property 20497 is supported,
                                    // and setTextSetting is used otherwise when 55299 is.
                                    long dateInSec = System.currentTimeMillis();
                                    Date date = new Date(dateInSec);
                                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss");
                                    String dateString1 = df.format(date);
                                    dateString1 = dateString1.replaceAll(" ", "T") + ".0";
                                    CameraSettings.getInstance().setStringSetting(dateString1);
                                    DebugLog.log("重连","14==");
                                } else if (CameraSettings.getInstance().isPropertySupported(55299)) {
                                    long dateInSec = System.currentTimeMillis();
                                    Date date = new Date(dateInSec);
                                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss");
                                    String dateString1 = df.format(date);
                                    dateString1 = dateString1.replaceAll(" ", "T") + ".0";
                                    CameraSettings.getInstance().setTextSetting(dateString1);
                                }
                                GlobalInfo.getInstance().setCurrentIp(wifiManager.getConnectionInfo().getSSID());
                                GlobalInfo.getInstance().setCurrentActivity(getActivity());
                                DebugLog.log("重连","15==");
                                // Refreshes the connection, settings and stream controller
                                // references, the timer capability and cacheTime so that later
                                // calls go to the new session. The same 200 minimum applies.
                                connection = GlobalInfo.getInstance().getCurrentCamera().getLiveStreamClient();
                                cameraManager = CameraSettings.getInstance();
                                previewController = LiveStreamControl.getInstance();
                                if (cameraManager.isPropertySupported(55280) && cameraManager.setIntSetting(1)) {
                                    timerSupported = true;
                                }
                                cacheTime = cameraManager.getActiveStreamId();
                                if (cacheTime < 200) {
                                    DebugLog.log("重连","17==");
                                    cacheTime = 200;
                                }
                                b_2.a().a(cacheTime, 200);
                                DebugLog.log("重连","18==");
                                //重新设置监听接口
                                DebugLog.log("重连","19==");
                                // Posted to eventHandler so that the stream restart, the view
                                // changes and the registry rebuild run on its looper. Only modes 3
                                // and 1 restart a stream, and FALSE returns before the listeners
                                // are re-added or message 10 is sent.
                                eventHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(cameraMode == 3) {
                                            ResultState ret = changeCameraMode(j.ICH_VIDEO_PREVIEW_MODE);
                                            Log.d("重连","ret111"+ret);
                                            DebugLog.log("重连","20==");
                                            if (ret == ResultState.FALSE) {
                                                return;
                                            }
                                            if (ret == ResultState.NORMAL) {
                                                if(resumeFlag) {
                                                    DebugLog.log("重连","21==");
                                                    showPreviewView();
                                                } else{
                                                    showPreviewView();
                                                }
                                            }
                                        } else if(cameraMode == 1){
                                            ResultState ret = changeCameraMode(j.ICH_STILL_PREVIEW_MODE);
                                            if (ret == ResultState.FALSE) {
                                                return;
                                            }
                                            if (ret == ResultState.NORMAL) {
                                                showPreviewView();
                                            }
                                        }
                                        // A fresh registry replaces the static one. Message 10 is
                                        // sent last, after the eleven listeners are back, and it
                                        // dismisses the progress dialog.
                                        cameraEvents = new EventRegistry(eventHandler);
                                        cameraEvents.addEventListener(17);
                                        cameraEvents.addEventListener(36);
                                        cameraEvents.addEventListener(34);
                                        cameraEvents.addEventListener(33);
                                        cameraEvents.addEventListener(82);
                                        cameraEvents.addEventListener(35);
                                        cameraEvents.addEventListener(1);
                                        cameraEvents.addEventListener(74);
                                        cameraEvents.addEventListener(81);
                                        cameraEvents.addCustomEventListener(20481);
                                        cameraEvents.addEventListener(99);
                                        eventHandler.obtainMessage(10).sendToTarget();
                                        DebugLog.log("重连","22==");
                                    }
                                });
                            }
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        // Order matters: initViews creates eventHandler, initCameraManagers loads cameraManager,
        // and initCameraState needs both before it starts PreviewInitThread.
        View view = inflater.inflate(R.layout.preview, null);
        initViews(view);
        initCameraManagers();
        initCameraState();
        // The sounds are created after the init thread has started. Before any of them is played,
        // the user has to act or a capture or countdown has to run.
        this.focusSound = MediaPlayer.create(getActivity(), R.raw.focusbeep);
        this.timerSound = MediaPlayer.create(getActivity(), R.raw.camera_timer);
        this.clickSound = MediaPlayer.create(getActivity(), R.raw.camera_click);
        touchLayout = (RelativeLayout) view.findViewById(R.id.lina);
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_UP records coordinates. They go to MainActivity only when
                // Constants.rockerState is 4.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("坐标", "坐标===12121=" );
                        System.out.println("---action down-----");

                        break;
                    case MotionEvent.ACTION_MOVE:
                        System.out.println("---action move-----");

                        break;
                    case MotionEvent.ACTION_UP:
                        System.out.println("---action up-----");
                        Log.d("zt","onTouch======1111========="+event.getX()+event.getY() +ComponentHelper.getCurrentState());
                        touchX=(int)event.getX();
                        touchY=(int)event.getY();

                        if (Constants.rockerState==4){
                            Log.d("坐标","坐标====");
                            MainActivity.applyPanFromX(touchX);
                            Log.d("坐标","坐标====1");
                            MainActivity.applyZoomFromY(touchY);
                            Log.d("坐标","坐标====2");
                        }else if (Constants.rockerState==3){
                        }

                        break;
                }

                return true;
            }

        });
        return view;
    }

    /**
     * Stops an active recording, stops the stream, interrupts the init thread if it is still set,
     * removes the eleven listeners and destroys the camera session. After this the static
     * cameraEvents still refers to a registry that has no listeners.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraMode == 4) {
            stopRecording();
        }
        // The result of isPreviewShowing is used only to clear the busy flag. stopStream runs
        // whether or not a preview is showing.
        if (!isPreviewShowing()) {
            operationReady = true;
        }
        stopStream();
        if (initThread != null) {
            initThread.interrupt();
            initThread = null;
        }
        cameraEvents.removeEventListener(17);
        cameraEvents.removeEventListener(36);
        cameraEvents.removeEventListener(35);
        cameraEvents.removeEventListener(82);
        cameraEvents.removeEventListener(34);
        cameraEvents.removeEventListener(1);
        cameraEvents.removeEventListener(33);
        cameraEvents.removeEventListener(74);
        cameraEvents.removeEventListener(81);
        cameraEvents.removeCustomEventListener(20481);
        cameraEvents.removeEventListener(99);
        GlobalInfo.getInstance().getCurrentCamera().getGlobalState().destroySession();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        globalInfo.setCurrentActivity(getActivity());

    }

    /**
     * After the gallery, it starts a new PreviewInitThread to reopen the stream and listeners.
     * After a plain stop where a preview had been running, it only shows the preview view again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (pendingGallery) {
            pendingGallery = false;
            initThread = new PreviewInitThread();
            initThread.start();
        } else if (wasStopped) {
            showPreviewView();
            wasStopped = false;
        }
        registerPreviewReceiver();
    }

    /**
     * wasStopped is set only when a preview was actually showing, so onStart does not start a
     * preview that was never running.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isPreviewShowing()) {
            wasStopped = true;
        }
       unregisterPreviewReceiver();
    }

    /**
     * May be called before or after the view exists. initViews applies a tracker stored earlier,
     * and this method applies it at once when the MJPG view is already built.
     */
    public void setFollowTracker(FollowController followTracker) {
        this.followTracker = followTracker;
        if (mjpgPreview != null) {
            mjpgPreview.setFollowTracker(this.followTracker);
        }
    }

    /**
     * Shows a cancelable dialog with one OK button that just dismisses it.
     */
    public void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Uses the connection field, which ReconnectTask replaces, so after a reconnect this stops the
     * new session's stream.
     */
    public boolean stopStream() {
        return previewController.stopStream(connection);
    }

    /**
     * Asks only the view that matches previewType. For any other codec value it returns false.
     */
    public boolean isPreviewShowing() {
        boolean previewing = false;
        if (previewType == 134) {
            previewing = mjpgPreview.isPreviewing();
        } else if (previewType == 41) {
            previewing = h264Preview.isPreviewing();
        }
        return previewing;
    }

    /**
     * A value below 1 from getFreePhotoCount() counts as full, including 0 and negatives.
     */
    public boolean isStorageFull() {
        if (cameraManager.getFreePhotoCount() < 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * No card and zero or fewer free recording seconds both show the same dialog message.
     * operationReady is set true only on the path that calls startMovie.
     */
    public boolean startRecording() {
        boolean success = false;
        if (!cameraManager.isSdCardInserted()) {
            showMessageDialog(getActivity().getString(R.string.dialog_card_removed));
        } else if (cameraManager.getFreeRecordSeconds() <= 0) {
            showMessageDialog(getActivity().getString(R.string.dialog_card_removed));
        } else {
            success = cameraControl.startMovie();
            if (success) {
                cameraMode = 4;
            }
            operationReady = true;
        }
        return success;
    }

    /**
     * Moves to mode 3 only when stopMovie reports success. On failure the mode stays unchanged.
     */
    public boolean stopRecording() {
        boolean ret = cameraControl.stopMovie();
        if (ret) {
            cameraMode = 3;
        }
        return ret;
    }

    /**
     * Acts only in modes 1, 7 and 8. It needs a showing preview, stops the stream, starts video
     * preview and sets mode 3, showing the view only on NORMAL, then resets the video size. It
     * returns true in every other mode without changing anything.
     */
    public boolean switchToVideoPreview() {
        boolean ret3 = false;
        ResultState ret = ResultState.FALSE;
        if (cameraMode == 1 || cameraMode == 8 || cameraMode == 7) {
            if (!isPreviewShowing()) {
                return ret3;
            }
            stopStream();
            ret = changeCameraMode(j.ICH_VIDEO_PREVIEW_MODE);
            if (ret == ResultState.FALSE) {
                return ret3;
            }
            cameraMode = 3;
            if (ret == ResultState.NORMAL) {
                showPreviewView();
            }
            GlobalInfo.getInstance().getCurrentCamera().resetVideoSize();
        }
        return true;
    }

    /**
     * Acts only in modes 3, 7 and 8, on the same pattern as switchToVideoPreview, ending in mode 1
     * and refreshing the photo count. Its result depends on the final mode: for example, mode 1
     * returns true without a switch, and mode 4 returns false.
     */
    public boolean switchToStillPreview() {
        boolean ret3 = false;
        ResultState ret = ResultState.FALSE;
        if (cameraMode == 3 || cameraMode == 8 || cameraMode == 7) {
            if (!isPreviewShowing()) {
                return ret3;
            }
            stopStream();
            ret = changeCameraMode(j.ICH_STILL_PREVIEW_MODE);
            if (ret == ResultState.FALSE) {
                return ret3;
            }
            cameraMode = 1;
            if (ret == ResultState.NORMAL) {
                showPreviewView();
            }
            cameraManager.getFreePhotoCount();
        }
        if (cameraMode == 4 || cameraMode == 5 || cameraMode == 6) {
            return ret3;//ret3是false
        } else {
            return true;
        }
    }


    /**
     * Stops the stream only in mode 1 or 3 and returns true there. In any other mode, or while
     * busy, it returns false.
     */
    public boolean stopPreview() {
        boolean ret = false;
        if (operationReady) {
            operationReady = false;
            if (cameraMode == 1 || cameraMode == 3) {
                stopStream();
                isPreviewShowing();
                operationReady = true;
                ret = true;
            } else {
                operationReady = true;
            }
        }
        return ret;
    }

    /**
     * Restarts still preview in mode 1 and video preview in mode 3, showing the view only on
     * NORMAL. Other modes just release the busy flag.
     */
    public void resumePreview() {
        if (operationReady) {
            operationReady = false;
            ResultState ret = ResultState.FALSE;
            if (cameraMode == 1) {
                ret = changeCameraMode(j.ICH_STILL_PREVIEW_MODE);
                if (ret == ResultState.NORMAL) {
                    showPreviewView();
                }
            } else if (cameraMode == 3) {
                ret = changeCameraMode(j.ICH_VIDEO_PREVIEW_MODE);
                if (ret == ResultState.NORMAL) {
                    showPreviewView();
                }
            }
            operationReady = true;
        }
    }

    /**
     * Loads the rotate animation with a linear interpolator so the record button spins at an even
     * speed until stopRotateAnimation clears it.
     */
    public void startRotateAnimation(){
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.version_image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            this.rotateButton.startAnimation(operatingAnim);
        }
    }

    public void stopRotateAnimation(){
        this.rotateButton.clearAnimation();
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState)
    {
        // The buttons are looked up in the activity's layout rather than the fragment's view and
        // all report to this fragment's onClick. The idle timer is created as a non-daemon Timer.
        super.onActivityCreated(savedInstanceState);
        //页面的一些组件指定
        this.actionButton = ((Button)getActivity().findViewById(R.id.buttonan));
        //计时组件
        this.recordTimeView = ((TextView)getActivity().findViewById(R.id.tv_record_time));
        //拍照录像的切换
        this.modeButton = ((ImageButton)getActivity().findViewById(R.id.ibVideo));
        this.startButton = ((ImageButton)getActivity().findViewById(R.id.video_start));
        this.sortButton = ((ImageButton)getActivity().findViewById(R.id.sort_video));
        //启动录像
        this.rotateButton = ((ImageButton)getActivity().findViewById(R.id.video_starts));
        //图库
        this.mediaButton = ((ImageButton)getActivity().findViewById(R.id.media));
        this.wifiManager = ((WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE));
        this.modeButton.setOnClickListener(this);
        this.startButton.setOnClickListener(this);
        this.sortButton.setOnClickListener(this);
        this.rotateButton.setOnClickListener(this);
        this.mediaButton.setOnClickListener(this);
        this.idleTimer = new Timer(false);
        this.actionButton.setOnClickListener(this);
    }
}
