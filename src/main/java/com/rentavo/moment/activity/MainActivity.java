/*
 * Drives the main flight screen: it binds the on-screen controls, turns touches into an eight-slot
 * RC channel array that rcRunnable sends to the drone every 20 ms, and mirrors telemetry
 * broadcasts in the altitude, distance, GPS, battery and mode indicators. rcChannels is the shared
 * state, written by the touch handlers, follow tracking, the takeoff sequence, the gimbal threads
 * and the altitude thread. Takeoff arms, starts the stream, sends an upward velocity and may start
 * a thread that holds slot 2 up until altitude reaches 1.3. Two timers started in onCreate watch
 * link liveness and Wi-Fi strength. The static handlers depend on the static views that bindViews
 * assigns.
 */
package com.rentavo.moment.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.R;
import com.rentavo.moment.STDroidPlannerApp;
import com.rentavo.moment.SimToo_MAVLink.Coord3D;
import com.rentavo.moment.SimToo_MAVLink.GeoPoint;
import com.rentavo.moment.camera.control.CameraSettings;
import com.rentavo.moment.camera.core.CameraSession;
import com.rentavo.moment.camera.global.App.GlobalInfo;
import com.rentavo.moment.camera.preview.RtPreview;
import com.rentavo.moment.command.ArmCommand;
import com.rentavo.moment.protocol.CalibrationController;
import com.rentavo.moment.command.CompanionCommand;
import com.rentavo.moment.command.CompassCommand;
import com.rentavo.moment.command.FlightCommand;
import com.rentavo.moment.command.MavCommand;
import com.rentavo.moment.command.ModeCommand;
import com.rentavo.moment.command.ParamCommand;
import com.rentavo.moment.command.RcOverrideCommand;
import com.rentavo.moment.command.VelocityCommand;
import com.rentavo.moment.constants.Constants;
import com.rentavo.moment.flycontrol.FollowController;
import com.rentavo.moment.flycontrol.FollowMode;
import com.rentavo.moment.flycontrol.FollowRectView;
import com.rentavo.moment.util.PrefsStore;
import com.rentavo.moment.util.RoundingUtil;
import com.rentavo.moment.view.ConfirmDialog;
import com.rentavo.moment.view.GenConfirmDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks and touches for its own views, receives point and rectangle selections from
 * FollowRectView and tracking results from FollowController, and overrides the inherited
 * onConnected, onDisconnected and onFailsafe hooks to start, stop or retry the RC stream and
 * takeoff.
 */
public class MainActivity extends SuperUI implements View.OnClickListener, View.OnTouchListener,
		FollowRectView.RectSelectListener, FollowController.TrackCallback {

    /**
     * Sixteen directional images in two groups that onTouch maps onto RC slots. Up, down, left,
     * right and their ib counterparts drive slots 2, 1 and 3. The ibUps family and the ups family
     * drive slots 2, 1 and 0.
     */
    private ImageView upImage, downImage, leftImage, rightImage, upsImage, downsImage, leftsImage, rightsImage, ibUpImage, ibDownImage, ibLeftImage, ibRightImage,
    	ibUpsImage, ibDownsImage, ibLeftsImage, ibRightsImage;
    private TextView batteryText, simtooWarningText, tvShow, tvShows, tvShowSd, altitudeText, gpsCountText, modeText;
    /**
     * Static so that the static uiHandler can show, hide and clear it from messages posted by the
     * watchdog timer.
     */
    private static TextView wifiWarningText;
    private ImageView adjustUpImage, adjustDownImage, batteryImage, settingImage;
    private static ImageView wifiImage;
    private ImageButton circleButton, videoStartButton, adjustButton, mediaButton, videoButton, logosButton, takeoffButton, landButton,
    	surroundsButton;
    /**
     * Static so that modeHandler, which is created in the static initializer, can change their
     * backgrounds.
     */
    private static ImageButton arrowButton, lianpaiButton, dingshiButton;
    private static ImageView locksImage;
	private RelativeLayout yunControlLayout, sdLayout, followMeLayout, lowBattLayout, wifiLayout;
    private static RelativeLayout rlRockerA, rlRockerJ;
    private TextView distanceText;
    private TextView followValueText;
    private TextView upperBodyText;
    private TextView customText, lowBattText, sdCardText, wifiText;
    private TextView hodpText, hodpsText;
    private Button compassButton;
    private CameraSettings cameraManager;
    private WifiInfo wifiInfo = null;
    private WifiManager wifiManager = null;
    /**
     * Filled in the static initializer. onCreate registers broadcastReceiver with it through the
     * application's addReceiver.
     */
    private static final IntentFilter broadcastFilter = new IntentFilter();

    /**
     * Static because the static handlers and showWifiLost send commands through it. onCreate
     * assigns it before anything else runs, and initDrone assigns it again.
     */
    private static DroneApi drone;
    private STDroidPlannerApp app;
    /**
     * Taken from the application in onCreate. It runs rcRunnable, the delayed takeoff steps and
     * the delayed pan reset, so it must be assigned before startRcOutputs is first called.
     */
    private static Handler rcHandler;
    /**
     * Receives the RSSI bucket (1 to 4) that wifiTimer posts. It is created in onCreate on the UI
     * thread, so its icon and toast work lands there.
     */
    private static Handler wifiHandler;
    private static LocationManager locationService;

    /**
     * Package-visible static flags for burst and timer shooting. The buttons turn them on and off,
     * and modeHandler messages 3 and 4 can clear them from outside this class.
     */
    static boolean lianpaiActive;
    static boolean dingshiActive;
    /**
     * Pixel size of the default display, read in onCreate. applyPanFromX and applyZoomFromY
     * measure touch positions against the centre these give.
     */
    private static int screenWidth, screenHeight;
    public static int pollCount = 0;

	private SharedPreferences prefs;
    private static boolean rockerEnabled = true;
	private boolean upReleased = true;

	public static float speedRatio = 0f;

	private int[] rcInit = new int[2];
	private int rcMode = 1;
    private int yawDefault = 180;

	/**
	 * The eight RC values rcRunnable sends as one block every 20 ms. At rest slots 0 to 6 hold
	 * 1500 and slot 7 holds 1000. Slot 0 is written by the lefts/rights buttons, slot 1 by the
	 * pitch value of follow tracking and the up/down arrows, slot 2 by the vertical buttons and
	 * the altitude thread, slot 3 by roll, pan and left/right, and slot 7 by throttleValue and
	 * applyZoomFromY.
	 */
	public static int[] rcChannels = new int[8];

	/**
	 * Latest Wi-Fi RSSI from WifiManager. wifiTimer reads it every 100 ms and buckets it for
	 * wifiHandler.
	 */
	private int lastRssi;

	/**
	 * Position captured when STATE_ARMING reports armed and cleared on disarm. updateDistance
	 * measures from it, and shows 0 while it is null.
	 */
	private GeoPoint startPosition;
	/**
	 * Latest position from a GPS_POSITION broadcast. It is assigned there just before
	 * updateDistance reads it.
	 */
	private GeoPoint currentPosition;

	private float altitude;
	private float distanceValue;

	int pendingCount = 0;
	boolean stopRequested = false;

	/**
	 * Default shared preferences, read for the key rocker (default 1). Values 0 and 1 select the
	 * rlRockerA panel and 2 selects rlRockerJ. It must be set before any click handler reads it.
	 */
	private SharedPreferences rockerPrefs;

	/**
	 * All three hold the same mode intent extra, default 0.
	 */
	private int modeExtra;
	private int modeExtraB;
	private int modeExtraC;

    /**
     * Two groups of four held-button flags. While any flag in a group is set, ACTION_DOWN on
     * another button of that group is ignored, so only one direction per group is held at a time.
     * The last two track the gimbal buttons.
     */
    private boolean upPressed, downPressed, leftPressed, rightPressed,
    		upsPressed, downsPressed, leftsPressed, rightsPressed, adjustUpPressed, adjustDownPressed;
    /**
     * Loop condition of AdjustUpThread and AdjustDownThread. ACTION_DOWN on a gimbal button sets
     * it and release clears it, which ends the running thread.
     */
    public boolean gimbalActive;
    public boolean gimbalUpRunning;
    public boolean gimbalDownRunning;
    boolean controlActive;

    /**
     * Records whether the selected rocker panel was visible when the gimbal panel opened, so that
     * closing the gimbal panel brings it back only in that case.
     */
    private boolean wasRockerShown;

    private Vibrator vibrator;
    /**
     * Short beep created in onCreate from a raw resource. It plays when burst or timer shooting is
     * switched on.
     */
    private MediaPlayer shutterSound;
    private boolean videoOn;

    /**
     * True until the first five plausible battery readings have been collected and the starting
     * level chosen from them.
     */
    private boolean firstBatteryReadings = true;
    private int batterySamples = 0;
	/**
	 * Gates rcRunnable. When it is false, the runnable neither sends nor reposts itself. bindViews
	 * loads it from the rockers preference (1 true, 2 false, other values leave it unchanged), but
	 * startRcOutputs and the end of onCreate set it true again.
	 */
	private boolean rockersEnabled = true;
	/**
	 * Shared by the video_starts button and the arrow and surrounds handlers. A press on any of
	 * them flips the value the others see next.
	 */
	boolean arrowToggle;

	/**
	 * Raw and rounded coordinates and accuracy from the last location fix. The coordinates are
	 * rounded to six decimals and the accuracy to two.
	 */
	private double rawLongitude;
	private double rawLatitude;
	private float longitudeF;
	private float latitudeF;
	private double accuracy;

	private FollowRectView followRectView;

	/**
	 * Repeating timer that makes the follow button blink. startFollowBlink creates it and
	 * stopFollowing cancels it.
	 */
	Timer followTimer;

	private int stepIndex = 1;

  	/**
  	 * Created in bindViews with this activity as its callback and handed to the preview fragment.
  	 * Its tracking results return through onTrackValueUpdate, onObjDetected, onObjTracked,
  	 * onObjNotDetected and onTrackLost.
  	 */
  	private FollowController followController;
  	/**
  	 * Loop flag for altitudeRunnable. Takeoff sets it true just before starting the thread, and
  	 * the runnable clears it once altitude reaches 1.3.
  	 */
  	private boolean altRunning = true;
    public CameraSession cameraController;
    private Thread altThread;

	public static Handler modeHandler;
	public static Handler loiterHandler;
    private static Handler loiterDelayHandler;

    private MediaListThread storageThread;
    private StartPhotoThread photoThread;
    AdjustDownThread adjustDownThread;
    AdjustUpThread adjustUpThread;

    public LocationManager locationManager;

    /**
     * For each of these three buttons, true means the next press opens a confirm dialog. After the
     * dialog has been shown, the next press takes the alternate action instead. A disarm broadcast
     * sets all three back to true.
     */
    private boolean landArmed = true;
    private boolean circleArmed = true;
    private boolean surroundsArmed = true;

	private boolean flagA = true;

	private boolean timerFlag = false;
	private Timer sensorTimer = null;
	private Timer wifiTimer;
	/**
	 * Two-second watchdog ticks since the last battery or signal broadcast. The broadcast resets
	 * it to 0, as does linkState 2233 on each tick.
	 */
	private int timerTick;
	private boolean trackingLost = false;
	private boolean followEnabled;

	/**
	 * The first five plausible battery percentages. The most repeated of them seeds batteryLevel.
	 */
	private static int[] batteryStack = new int[5];
	/**
	 * The displayed battery percentage. 0 means no level has been chosen yet, and updateBattery
	 * then shows a full icon with --%.
	 */
	int batteryLevel = 0;
	int batterySampleCount = 0;

	/**
	 * Slot 7 value moved in steps of 5 by the gimbal threads, between 1000 and 1800. Landing, RTL
	 * and the 15 percent battery trigger drop it back to 1000.
	 */
	int throttleValue = 1000;

	private DecimalFormat decimalFormat = new DecimalFormat("0.000");
	/**
	 * Number of upcoming follow updates that are forced to centre slots 1 and 3, whatever pitch
	 * and roll they carry.
	 */
	private int lockCounter = 0;

	/**
	 * Static handler built with the no-argument constructor, so it binds to the looper of the
	 * thread that initialises the class. This lets the watchdog TimerTask hand UI work to it.
	 * Message 1 shows the warning text, 2 hides it, 3 runs showWifiLost, 4 runs hideWifiLost, and
	 * 5 hides the warning and empties its text.
	 */
	static final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				wifiWarningText.setVisibility(View.VISIBLE);
				break;

			case 2:
				wifiWarningText.setVisibility(View.GONE);
				break;

			case 3:
				showWifiLost();
				break;

			case 4:
				hideWifiLost();
				break;
			case 5:
				wifiWarningText.setVisibility(View.GONE);
				wifiWarningText.setText("");
				break;
			default:
			}
			super.handleMessage(msg);
		}
	};

    static {
		// The actions broadcastReceiver responds to. Calibration actions lead to
		// checkCalibrationDone, and battery and signal updates double as the link's sign of life.
		broadcastFilter.addAction("com.simtoo.simtoodrone.CALIBRATION_MAG_STARTED");
		broadcastFilter.addAction("com.simtoo.simtoodrone.CALIBRATION_MAG_ESTIMATION");
		broadcastFilter.addAction("com.simtoo.simtoodrone.CALIBRATION_MAG_COMPLETED");
		broadcastFilter.addAction("com.simtoo.simtoodrone.CALIBRATION_IMU");
		broadcastFilter.addAction("com.simtoo.simtoodrone.HEARTBEAT_TIMEOUT");
		broadcastFilter.addAction("com.simtoo.simtoodrone.CALIBRATION_IMU_TIMEOUT");
        broadcastFilter.addAction("com.simtoo.simtoodrone.GPS_COUNT");
        broadcastFilter.addAction("com.simtoo.simtoodrone.GPS_POSITION");
        broadcastFilter.addAction("com.simtoo.simtoodrone.GPS_FIX");
        broadcastFilter.addAction("com.simtoo.simtoodrone.STATE_CONNECTED");
        broadcastFilter.addAction("com.simtoo.simtoodrone.STATE_DISCONNECTED");
        broadcastFilter.addAction("com.simtoo.simtoodrone.HOME_UPDATED");
        broadcastFilter.addAction("com.simtoo.simtoodrone.BATTERY_UPDATED");
        broadcastFilter.addAction("com.simtoo.simtoodrone.SIGNAL_UPDATED");
        broadcastFilter.addAction("com.simtoo.simtoodrone.STATE_UPDATED");
        broadcastFilter.addAction("com.simtoo.simtoodrone.STATE_VEHICLE_MODE");
        broadcastFilter.addAction("com.simtoo.simtoodrone.SPEED_UPDATED");
        broadcastFilter.addAction("com.simtoo.simtoodrone.STATE_ARMING");
		broadcastFilter.addAction("com.simtoo.simtoodrone.HEARTBEAT_TIMEOUT");
		broadcastFilter.addAction("com.simtoo.simtoodrone.HEARTBEAT_RESTORED");

		// Public and static so that other classes can post to it. Message 1 shows panel A and 2
		// shows panel J, 3 ends burst shooting, 4 ends timer shooting, and 5 and 6 hide and show
		// the lock image. Every case touches static views, so messages must not arrive before
		// bindViews has run.
		modeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					rlRockerA.setVisibility(View.VISIBLE);
					rlRockerJ.setVisibility(View.GONE);
					arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
					break;
				case 2:
					rlRockerJ.setVisibility(View.VISIBLE);
					rlRockerA.setVisibility(View.GONE);
					arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
					break;
				case 3:
					Log.d("lianpai", "lianpai1111" + lianpaiActive);
					lianpaiActive = false;
					Log.d("lianpai", "lianpai2222" + lianpaiActive);
					lianpaiButton.setBackgroundResource(R.mipmap.moment_lianpai_w);
					// Writes 0 to the camera's photo control, the same value the lianpai button
					// writes when it switches burst shooting off.
					GlobalInfo.getInstance().getCurrentCamera().getPhotoControl().setValue(0);
					break;
				case 4:
					dingshiActive = false;
					// Writes 0 to the camera timer, the same value the dingshi button writes when
					// it switches timer shooting off.
					GlobalInfo.getInstance().getCurrentCamera().getTimer().setValue(0);
					dingshiButton.setBackgroundResource(R.mipmap.moment_yanshi_w);
					break;
				case 5:
					locksImage.setVisibility(View.GONE);
					break;
				case 6:
					locksImage.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Message 1 switches the drone to GUANGLIU_LOITER through the static drone reference,
		// which onCreate must already have assigned.
		loiterHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					ModeCommand.setMode(drone, FlightCommand.Action.GUANGLIU_LOITER);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Message 0 switches to GUANGLIU_LOITER. startFollowing also uses this handler to run a
		// delayed Runnable. A posted Runnable does not pass through handleMessage, so that post
		// sends no mode change.
		loiterDelayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					ModeCommand.setMode(drone, FlightCommand.Action.GUANGLIU_LOITER);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Sends each telemetry broadcast to the matching update method. Every branch reads the static
	 * drone, so the receiver depends on onCreate having set it before registration.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d("\u5931\u8054\u5fc3\u8df3\u5305", "6767" + action);
			if ("com.simtoo.simtoodrone.GPS_COUNT".equals(action)) {
				updateGpsCount();
				Log.d("Hdop", "Hdops====" + drone.getTelemetryHandler().getHdop() + "GPSs" + drone.getTelemetryHandler().getGpsCount());
			} else if ("com.simtoo.simtoodrone.SPEED_UPDATED".equals(action)) {
				updateSpeed();
				updateStatusCode();
			} else if ("com.simtoo.simtoodrone.GPS_POSITION".equals(action)) {
                currentPosition = drone.getTelemetryHandler().getPosition();
                // Distance is refreshed only while HDOP lies in (0, 1.2]. With an HDOP of 1.5, or
                // 0 before a fix, the last distance stays on screen.
                if (drone.getTelemetryHandler().getHdop() > 0 && drone.getTelemetryHandler().getHdop() <= 1.2) {
                	updateDistance();
                }
        	} else if ("com.simtoo.simtoodrone.BATTERY_UPDATED".equals(action) || "com.simtoo.simtoodrone.SIGNAL_UPDATED".equals(action)) {
        		// A battery or signal update counts as proof that the link is alive. Besides
        		// refreshing the battery and mode, it zeroes timerTick so the watchdog starts
        		// counting again, and it hides the link-lost notice.
        		updateBattery();
        		// While the satellite count is still 0, the GPS text is also refreshed on every
        		// battery or signal update, not only on GPS_COUNT.
        		if (drone.getTelemetryHandler().getGpsCount() == 0) {
    				updateGpsCount();
    			}
        		// Writes the same heartbeat flag value that each watchdog tick writes.
        		Constants.heartbeatFlag = 3910;
            	timerFlag = true;
    			timerTick = 0;
    			updateModeText();
    			hideWifiLost();
        	} else if ("com.simtoo.simtoodrone.STATE_ARMING".equals(action)) {
        		// On arming, the current position becomes the origin for the distance readout and
        		// the land button replaces takeoff.
        		if (drone.getStatusHandler().isArmed()) {
                    Log.d("\u89e3\u9501", "\u89e3\u9501====");
                    startPosition = drone.getTelemetryHandler().getPosition();
                	takeoffButton.setVisibility(View.GONE);
                	landButton.setVisibility(View.VISIBLE);
                } else {
                	takeoffButton.setVisibility(View.VISIBLE);
                	landButton.setVisibility(View.GONE);
                	// On disarm, CompanionCommand is sent only if more than one satellite is
                	// counted. After that, the origin is dropped and the three confirm flags and
                	// their icons are reset, so the next flight starts from the dialog state.
                	if (drone.getTelemetryHandler().getGpsCount() > 1) {
                		CompanionCommand.execute(drone);
                		hideWifiLost();
                	}
                	startPosition = null;
                	circleArmed = true;
                	landArmed = true;
                	surroundsArmed = true;
                	landButton.setBackgroundResource(R.mipmap.moment_lands);
                	circleButton.setBackgroundResource(R.mipmap.moment_land_w);
                	surroundsButton.setBackgroundResource(R.mipmap.moment_follow_w);
                	takeoffButton.setBackgroundResource(R.mipmap.moment_takeoff_w);
               }
        	} else if ("com.simtoo.simtoodrone.HEARTBEAT_TIMEOUT".equals(action)) {
            Log.d("\u5931\u8054", "1");
            Log.d("\u5931\u8054", "2");
        } else if ("com.simtoo.simtoodrone.HEARTBEAT_RESTORED".equals(action)) {
            Log.d("\u5931\u8054\u5fc3\u8df3\u5305", "3");
            Log.d("\u5931\u8054\u5fc3\u8df3\u5305", "4");
        } else if ("com.simtoo.simtoodrone.CALIBRATION_MAG_STARTED".equals(action)
				|| "com.simtoo.simtoodrone.CALIBRATION_MAG_ESTIMATION".equals(action)
				|| "com.simtoo.simtoodrone.CALIBRATION_MAG_COMPLETED".equals(action)
				|| "com.simtoo.simtoodrone.CALIBRATION_IMU".equals(action)
				|| "com.simtoo.simtoodrone.HEARTBEAT_TIMEOUT".equals(action)
				|| "com.simtoo.simtoodrone.CALIBRATION_IMU_TIMEOUT".equals(action))
    {
    	// Calibration actions check whether calibration succeeded while a takeoff is pending, and
    	// if so retry the takeoff.
    	checkCalibrationDone();

    } else if ("com.simtoo.simtoodrone.STATE_DISCONNECTED".equals(action)) {

    	}
		}
	};

	/**
	 * Posts message 5, which hides the warning text and empties it.
	 */
	private final Runnable clearWarningRunnable = new Runnable() {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(5);
		}
	};

	/**
	 * Runs on rcHandler's thread. It reposts itself before sending, so the 20 ms cadence continues
	 * even when the send throws, and the catch only prints the exception. Once rockersEnabled is
	 * false it stops reposting, and only startRcOutputs starts it again.
	 */
	private Runnable rcRunnable = new Runnable() {
        @Override
        public void run() {
            try {
            	Log.d("\u6447\u6746", "rockers==" + rockersEnabled);

            	if (rockersEnabled) {
            		rcHandler.postDelayed(this, 20);

            		// climbing is not allowed above 10 m
            		if (altitude >= 10f && rcChannels[2] > 1500) {
                		rcChannels[2] = 1500;
                	}

                	Log.d("MavLinkRC", "MavLinkRC==");
                	// All eight slots are sent on every tick, so whatever another thread last
                	// wrote to rcChannels reaches the drone within about 20 ms.
                	RcOverrideCommand.sendRcChannels(drone, rcChannels);
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

	/**
	 * Runs on its own thread, started 5 s into a takeoff when HDOP is good. It loops without
	 * sleeping. While altitude is 1.2 or below it holds slot 2 at 1700. When altitude reaches 1.3
	 * it centres slot 2 and clears altRunning, which ends the loop. Between 1.2 and 1.3 it leaves
	 * slot 2 unchanged.
	 */
	public Runnable altitudeRunnable = new Runnable() {
		@Override
        public void run() {
            while (altRunning) {
                       if (altitude <= 1.2) {
						Log.d("\u4f4e\u901f", "0");
                            rcChannels[2] = 1700;
						Log.d("\u4f4e\u901f", "1");
                       } else if (altitude >= 1.3) {
						Log.d("\u4f4e\u901f", "2");
                         rcChannels[2] = 1500;
						   Log.d("\u4f4e\u901f", "3");
						  altRunning = false;
					}
            }
        }
    };

	/**
	 * Logs GPS engine events. On a satellite status change it reads a fresh GpsStatus snapshot and
	 * walks up to maxSatellites + 1 entries of its satellite list.
	 */
	GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				Log.i("GPS Services", "\u5b9a\u4f4d\u542f\u52a8");
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				Log.i("GPS Services", "\u5b9a\u4f4d\u7ed3\u675f");
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Log.i("GPS Services", "\u7b2c\u4e00\u6b21\u5b9a\u4f4d");
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Log.i("GPS Services", "\u536b\u661f\u72b6\u6001\u6539\u53d8");
				GpsStatus gpsStatus = locationManager.getGpsStatus(null);
				int maxSatellites = gpsStatus.getMaxSatellites();
				Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
				for (int index = 0; iters.hasNext() && index <= maxSatellites; index++) {
					GpsSatellite gpsSatellite = iters.next();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stores each fix's coordinates and accuracy in the location fields and passes the fix to
	 * handleLocation.
	 */
	private LocationListener gpsLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			handleLocation(location);
			Log.i("GPS Services", "\u7ecf\u5ea6\uff1a" + location.getLongitude());
			Log.i("GPS Services", "\u7eac\u5ea6\uff1a" + location.getLatitude());
			Log.i("GPS Services", "\u7cbe\u5ea6\uff1a" + location.getAccuracy());
			rawLongitude = location.getLongitude();
			rawLatitude = location.getLatitude();

			// new BigDecimal(double) keeps the exact binary value, and setScale with HALF_UP then
			// rounds it. For example, a longitude of 2.29450349 becomes 2.294503 and an accuracy
			// of 4.567 becomes 4.57, before the float cast.
			BigDecimal lonDecimal = new BigDecimal(location.getLongitude());
			longitudeF = (float) lonDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
			BigDecimal latDecimal = new BigDecimal(location.getLatitude());
			latitudeF = (float) latDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
			BigDecimal accDecimal = new BigDecimal(location.getAccuracy());
			accuracy = accDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		}

		@Override
		public void onProviderDisabled(String provider) {
			// A disabled provider is passed on as a null location.
			handleLocation(null);
		}

		@Override
		public void onProviderEnabled(String provider) {
			// On API 23 and above, when neither fine nor coarse location is granted, both are
			// requested with request code 0 and no location is read. If either is granted, or on
			// older releases, the provider's last known location is passed on, and it may be null.
			if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
			} else {
				Location location = locationManager.getLastKnownLocation(provider);
				handleLocation(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				Log.i("GPS Services", "\u5f53\u524dGPS\u72b6\u6001\u4e3a\u670d\u52a1\u533a\u5916\u72b6\u6001");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.i("GPS Services", "\u5f53\u524dGPS\u72b6\u6001\u4e3a\u6682\u505c\u670d\u52a1\u72b6\u6001");
				break;
			case LocationProvider.AVAILABLE:
				Log.i("GPS Services", "\u5f53\u524dGPS\u72b6\u6001\u4e3a\u53ef\u89c1\u72b6\u6001");
				break;
			default:
				break;
			}
		}
	};

    /**
     * Takes the application object and reassigns drone from its getDroneApi, after onCreate has
     * already set drone through STDroidPlannerApp.getApp().
     */
    private void initDrone() {
        app = (STDroidPlannerApp) getApplication();
        drone = app.getDroneApi();
    }

	/**
	 * altitude takes the rounded getAltitude value from the parameter handler. It feeds the takeoff
	 * check, the 10 cap and the altitude thread.
	 */
	private void updateSpeed() {
		altitude = RoundingUtil.roundToOneDecimal(drone.getParameterHandler().getAltitude());
        Log.d("alt", "updateSpeedMsg===" + altitude);
		altitudeText.setText(altitude + " M");
		// Arming state also drives the takeoff and land buttons here, so they follow the drone on
		// every speed update as well as on STATE_ARMING broadcasts.
		if (drone.getStatusHandler().isArmed()) {
            Log.d("\u89e3\u9501", "\u89e3\u9501====");
			takeoffButton.setVisibility(View.GONE);
			landButton.setVisibility(View.VISIBLE);
			RoundingUtil.roundToOneDecimal(drone.getParameterHandler().getVerticalSpeed());
			RoundingUtil.roundToOneDecimal(drone.getParameterHandler().getGroundSpeed());
	    } else {
	    	takeoffButton.setVisibility(View.VISIBLE);
	    	landButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Publishes 7 while the drone reports flying and 8 otherwise in Constants.statusCode, for code
	 * outside this class to read. It is refreshed on every speed update.
	 */
	private void updateStatusCode() {
		if (drone.getStatusHandler().isFlying()) {
			Constants.statusCode = 7;
		} else {
			Constants.statusCode = 8;
		}
	}

	/**
	 * Computes the straight-line distance from the arming position with Location.distanceBetween
	 * on the WGS84 ellipsoid and rounds it to one decimal. Two points about 100 m apart read 100.0
	 * M. It needs currentPosition to be set, which the GPS_POSITION branch does just before
	 * calling it.
	 */
	private void updateDistance() {
		if (startPosition != null) {
			float[] results = new float[1];
			Location.distanceBetween(startPosition.getLatitude(), startPosition.getLongitude(),
					currentPosition.getLatitude(), currentPosition.getLongitude(), results);
			distanceValue = RoundingUtil.roundToOneDecimal(results[0]);
			distanceText.setText(distanceValue + " M");
		} else {
			distanceText.setText("0 M");
		}
	}

	/**
	 * Maps the drone's mode name to a French label by substring, taking the first match in this
	 * order. A name that matches none of them leaves the previous label on screen.
	 */
	private void updateModeText() {
		String modeName = drone.getStatusHandler().getCurrentMode().getName();
		if (modeName.contains("Stabilize")) {
			modeText.setText("STABILISATION");
		} else if (modeName.contains("Alt Hold")) {
			modeText.setText("MAINTIEN D'ALTITUDE");
		} else if (modeName.contains("Loiter")) {
			modeText.setText("VOL STATIONNAIRE");
		} else if (modeName.contains("RTL")) {
			modeText.setText("RETOUR");
		} else if (modeName.contains("Land")) {
			modeText.setText("ATTERRIR");
		} else if (modeName.contains("PosHold")) {
			modeText.setText("GPS");
		} else if (modeName.contains("Guang")) {
			modeText.setText("Maintien");
		}
	}

	/**
	 * Filters out implausible readings, seeds the level from the first five plausible ones, and
	 * then accepts a reading only if it is within 2 of the current level. With a level of 50,
	 * readings from 48 to 52 are taken and a 47 or a 53 is dropped. Levels of 15 and 25 trigger
	 * actions.
	 */
	private void updateBattery() {
		// Before a level has been chosen, the icon shows full and the text shows --%, whatever the
		// reading.
		if (batteryLevel == 0) {
			batteryImage.setBackgroundResource(R.mipmap.battery_full);
			batteryText.setText("--%");
		}
		int remaining = drone.getBattery().getBatteryRemain();
		double voltage = drone.getBattery().getBatteryVoltage();
		double current = drone.getBattery().getBatteryCurrent();
		// only plausible readings are taken into account
		if (voltage <= 9.0 && voltage >= 6.0 && current >= 0.5 && current <= 25.0 && remaining >= 0 && remaining <= 100) {
			if (firstBatteryReadings) {
				if (batterySampleCount < 5) {
					batteryStack[batterySampleCount] = remaining;
					batterySampleCount++;
				} else {
					firstBatteryReadings = false;
					// start with the value repeated most among the first readings
					int bestCount = 0;
					// Each entry counts its equal entries to its right. Because the comparison is
					// >=, a tie goes to the later entry. For example, with 60, 61, 60, 61, 62,
					// entry 0 counts 1 and gives 60, entry 1 also counts 1 and replaces it with
					// 61, and the rest count 0, so the level starts at 61.
					for (int i = 0; i < batteryStack.length; i++) {
						int count = 0;
						for (int j = i + 1; j < batteryStack.length; j++) {
							if (batteryStack[i] == batteryStack[j]) {
								count++;
							}
						}
						if (count >= bestCount) {
							batteryLevel = batteryStack[i];
							bestCount = count;
						}
					}
				}
			} else if (batteryLevel + 2 >= remaining && batteryLevel - 2 <= remaining) {
				batteryLevel = remaining;
				// Only an accepted level of exactly 15 forces a landing. It clears follow state
				// and the preview touch point, vibrates for 1 s, drops slot 7 to 1000 if raised,
				// and sends ROTOR_LAND. An accepted step from 16 to 14 passes over this value.
				if (batteryLevel == 15) {
					Constants.followState = 2;
					RtPreview.setTouchX(0);
					RtPreview.setTouchY(0);
					vibrator.vibrate(1000L);
					if (throttleValue > 1000) {
						throttleValue = 1000;
						rcChannels[7] = throttleValue;
					}
					ModeCommand.setMode(drone, FlightCommand.Action.ROTOR_LAND);
				}
				// Icon bands: 80 and above is full, 40 to 79 is high, 26 to 39 is medium, and
				// below 25 is low with a blinking warning. Exactly 25 matches none of the first
				// four tests and reaches the last one, which does the same as the low branch and
				// adds a log line.
				if (batteryLevel >= 80) {
					lowBattLayout.setVisibility(View.GONE);
					batteryImage.setBackgroundResource(R.mipmap.battery_full);
				} else if (batteryLevel < 80 && batteryLevel >= 40) {
					lowBattLayout.setVisibility(View.GONE);
					batteryImage.setBackgroundResource(R.mipmap.battery_high);
				} else if (batteryLevel < 40 && batteryLevel > 25) {
					lowBattLayout.setVisibility(View.GONE);
					batteryImage.setBackgroundResource(R.mipmap.battery_medium);
				} else if (batteryLevel < 25) {
					// -65536 is the packed ARGB value of opaque red, and the -1 used below is
					// opaque white.
					batteryText.setTextColor(-65536);
					lowBattLayout.setVisibility(View.VISIBLE);
					blinkView(lowBattText);
					batteryImage.setBackgroundResource(R.mipmap.battery_low);
				} else if (batteryLevel <= 25) {
					Log.d("\u7535\u6c60", "111" + batteryLevel);
					batteryText.setTextColor(-65536);
					lowBattLayout.setVisibility(View.VISIBLE);
					blinkView(lowBattText);
					batteryImage.setBackgroundResource(R.mipmap.battery_low);
				}
				// A level of exactly 25 vibrates for 1 s on every accepted reading that stays at
				// 25, not only once.
				if (batteryLevel == 25) {
					Log.d("\u7535\u6c60", "222");
					vibrator.vibrate(1000L);
					batteryText.setTextColor(-65536);
				} else if (batteryLevel < 25) {
					batteryText.setTextColor(-65536);
				} else {
					batteryText.setTextColor(-1);
				}
				batteryText.setText(String.valueOf(batteryLevel) + "%");
			}
		}
	}

    /**
     * Relies on bindViews having assigned every view it uses. It registers clicks for the buttons
     * and the two follow mode labels, and touches for the sixteen directional images and the two
     * gimbal images. It also looks up followRectView, so nothing may use that view before this
     * call.
     */
    private void setClickListeners() {
        videoButton.setOnClickListener(this);
    	arrowButton.setOnClickListener(this);
    	rlRockerJ.setOnClickListener(this);
        rlRockerA.setOnClickListener(this);
        yunControlLayout.setOnClickListener(this);
    	adjustButton.setOnClickListener(this);
    	mediaButton.setOnClickListener(this);
    	logosButton.setOnClickListener(this);
    	lianpaiButton.setOnClickListener(this);
    	dingshiButton.setOnClickListener(this);
    	settingImage.setOnClickListener(this);
        videoStartButton.setOnClickListener(this);
    	landButton.setOnClickListener(this);
    	circleButton.setOnClickListener(this);
    	upImage.setOnTouchListener(this);
        downImage.setOnTouchListener(this);
        leftImage.setOnTouchListener(this);
        rightImage.setOnTouchListener(this);

        upsImage.setOnTouchListener(this);
        downsImage.setOnTouchListener(this);
        leftsImage.setOnTouchListener(this);
        rightsImage.setOnTouchListener(this);

        ibUpImage.setOnTouchListener(this);
        ibDownImage.setOnTouchListener(this);
        ibLeftImage.setOnTouchListener(this);
        ibRightImage.setOnTouchListener(this);

        ibUpsImage.setOnTouchListener(this);
        ibDownsImage.setOnTouchListener(this);
        ibLeftsImage.setOnTouchListener(this);
        ibRightsImage.setOnTouchListener(this);
        adjustUpImage.setOnTouchListener(this);
        adjustDownImage.setOnTouchListener(this);
        takeoffButton.setOnClickListener(this);
        surroundsButton.setOnClickListener(this);
        compassButton.setOnClickListener(this);

        // followRectView is assigned here rather than in bindViews. Its point and rectangle
        // selections come back through onPointSelected and onRectSelected.
        followRectView = (FollowRectView) findViewById(R.id.follow_rect_view);
        followRectView.setOnFollowRectListener(this);
        upperBodyText.setOnClickListener(this);
        customText.setOnClickListener(this);
    }

	/**
	 * Reads the rockers preference, looks up views and creates followController. The SD warning
	 * check needs cameraManager, so the two must stay in this order. It ends by handing
	 * followController to the preview fragment, which must already be in the layout.
	 */
	private void bindViews() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (prefs.getInt("rockers", 1) == 1) {
        	rockersEnabled = true;
        } else if (prefs.getInt("rockers", 1) == 2) {
        	rockersEnabled = false;
        }

    	lowBattText = (TextView) findViewById(R.id.tv_low_batt);
    	hodpText = (TextView) findViewById(R.id.tvhodp);
    	modeText = (TextView) findViewById(R.id.tv_mode);
        hodpsText = (TextView) findViewById(R.id.tvhodps);
        sdCardText = (TextView) findViewById(R.id.tvsdcar);
        wifiText = (TextView) findViewById(R.id.tvwifi);
        sdLayout = (RelativeLayout) findViewById(R.id.tvSD);
        followMeLayout = (RelativeLayout) findViewById(R.id.rl_follow_me);
        lowBattLayout = (RelativeLayout) findViewById(R.id.low_batt);
        wifiLayout = (RelativeLayout) findViewById(R.id.tvWifi);

        cameraManager = CameraSettings.getInstance();
        // Shows the blinking SD notice when the camera reports fewer than one free photo.
        if (isSdCardMissing()) {
            sdLayout.setVisibility(View.VISIBLE);
            blinkView(sdCardText);
        }

        compassButton = (Button) findViewById(R.id.button);
    	upImage = (ImageView) findViewById(R.id.Up);
    	locksImage = (ImageView) findViewById(R.id.locks);
    	downImage = (ImageView) findViewById(R.id.down);
    	leftImage = (ImageView) findViewById(R.id.left);
    	rightImage = (ImageView) findViewById(R.id.right);

    	upsImage = (ImageView) findViewById(R.id.ups);
    	downsImage = (ImageView) findViewById(R.id.downs);
    	leftsImage = (ImageView) findViewById(R.id.lefts);
    	rightsImage = (ImageView) findViewById(R.id.rights);

    	ibUpImage = (ImageView) findViewById(R.id.ibUp);
    	ibDownImage = (ImageView) findViewById(R.id.ibDown);
    	ibLeftImage = (ImageView) findViewById(R.id.ibleft);
    	ibRightImage = (ImageView) findViewById(R.id.ibright);

    	ibUpsImage = (ImageView) findViewById(R.id.ibUps);
    	ibDownsImage = (ImageView) findViewById(R.id.ibDowns);
    	ibLeftsImage = (ImageView) findViewById(R.id.ibLefts);
    	ibRightsImage = (ImageView) findViewById(R.id.ibRights);

    	batteryText = (TextView) findViewById(R.id.tv_battery);
    	batteryImage = (ImageView) findViewById(R.id.battery);
    	simtooWarningText = (TextView) findViewById(R.id.tv_simtoomap_warning);
    	wifiWarningText = (TextView) findViewById(R.id.tv_shilian);
    	tvShow = (TextView) findViewById(R.id.tvshow);
    	tvShows = (TextView) findViewById(R.id.tvshows);
    	tvShowSd = (TextView) findViewById(R.id.tvshowssd);
    	adjustUpImage = (ImageView) findViewById(R.id.ib_adjust_up);
    	adjustDownImage = (ImageView) findViewById(R.id.ib_adjust_down);
    	circleButton = (ImageButton) findViewById(R.id.circle);
    	arrowButton = (ImageButton) findViewById(R.id.arrow);
    	videoStartButton = (ImageButton) findViewById(R.id.video_starts);
    	adjustButton = (ImageButton) findViewById(R.id.adjust);
    	mediaButton = (ImageButton) findViewById(R.id.media);
    	videoButton = (ImageButton) findViewById(R.id.ibVideo);
    	settingImage = (ImageView) findViewById(R.id.setting);
    	logosButton = (ImageButton) findViewById(R.id.logos);
    	dingshiButton = (ImageButton) findViewById(R.id.dingshi);
    	lianpaiButton = (ImageButton) findViewById(R.id.lianpai);
    	rlRockerJ = (RelativeLayout) findViewById(R.id.rlRocker_j);
    	rlRockerA = (RelativeLayout) findViewById(R.id.rlRocker_a);
    	yunControlLayout = (RelativeLayout) findViewById(R.id.yunControl);
    	landButton = (ImageButton) findViewById(R.id.land);
    	gpsCountText = (TextView) findViewById(R.id.tv_gpsNumber);
    	altitudeText = (TextView) findViewById(R.id.tv_altitude);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        takeoffButton = (ImageButton) findViewById(R.id.takeoff);
        surroundsButton = (ImageButton) findViewById(R.id.surrounds);
        followValueText = (TextView) findViewById(R.id.tv_follow_value);
    	upperBodyText = (TextView) findViewById(R.id.tv_upper_body);
    	customText = (TextView) findViewById(R.id.tv_custon);

    	// followController takes this activity as its context and as its TrackCallback, so
    	// tracking results come back to the callback methods of this class.
    	followController = new FollowController(this);
		followController.setCallback(this);
    	((RtPreview) getFragmentManager().findFragmentById(R.id.preview)).setFollowTracker(followController);
	}

	/**
	 * Resets calibration and all RC slots before anything else. If the altitude reading is below
	 * 0.3, only a toast is shown. Otherwise the drone is armed only when HDOP lies in (0, 1].
	 * Then, whether or not it armed, the RC stream starts 100 ms later, an upward velocity of 1.5
	 * follows 100 ms after that, and with good HDOP the altitude thread starts 5 s later.
	 */
	private void startTakeoff() {
		CalibrationController.resetCalibration(drone);
		initRcOutputs();
		Log.d("alt", "alt===" + altitude);
        // For example, a reading of 0.2 shows the toast and sends nothing further. A reading of
        // 0.3 or more goes on to the takeoff sequence.
        if (altitude < 0.3) {
    		Toast.makeText(this,
        			"The aircraft data is out of order. Please restart the plane",
        			Toast.LENGTH_LONG).show();
        } else if (altitude >= 0.3) {
        if (drone.getTelemetryHandler().getHdop() <= 1 && drone.getTelemetryHandler().getHdop() > 0) {
        	ArmCommand.setArmed(drone, true);
        }
        rcHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                	startRcOutputs();
                    // Created inside a runnable that rcHandler runs, so this Handler binds to the
                    // same looper and the steps stay on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	VelocityCommand.sendVelocity(drone, new Coord3D(0, 0, 1.5));
            				Log.d("\u8d77\u98de", "00000");

                        	// HDOP is checked again at this point, so a fix that has degraded
                        	// since arming skips the altitude thread.
                        	if (drone.getTelemetryHandler().getHdop() <= 1 && drone.getTelemetryHandler().getHdop() > 0) {
                        		Log.d("\u8d77\u98de", "1111111111");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                altRunning = true;
                                altThread = new Thread(altitudeRunnable, "alt");
                                altThread.start();
                                }
                        			}, 5000);
                        	}
							Log.d("qiyaji", "Alt disparity999");
							// Returns every slot to neutral right after the velocity command. Slot
							// 2 then stays centred until the altitude thread, 5 s later, pushes it
							// to 1700.
							resetRcChannels();
							Log.d("qiyaji", "Alt disparity10");

                        }
                    }, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }
    }

	/**
	 * Same arm, stream, velocity and altitude-thread sequence as startTakeoff, but without the
	 * calibration reset and the 0.3 altitude check. checkCalibrationDone calls it once calibration
	 * succeeds while a takeoff is pending.
	 */
	private void retryTakeoff() {
		Log.d("qiyaji", "Bad Velocity4");
		initRcOutputs();
		if (drone.getTelemetryHandler().getHdop() <= 1 && drone.getTelemetryHandler().getHdop() > 0) {
				ArmCommand.setArmed(drone, true);
		}
		Log.d("qiyaji", "Bad Velocity5");
		Log.d("qiyaji", "Bad Velocity6");
		rcHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("qiyaji", "Bad Velocity8");
					startRcOutputs();
					Log.d("qiyaji", "Bad Velocity9");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d("qiyaji", "Bad Velocity10");
							VelocityCommand.sendVelocity(drone, new Coord3D(0, 0, 1.5));
							Log.d("qiyaji", "Bad Velocity11");
							if (drone.getTelemetryHandler().getHdop() <= 1 && drone.getTelemetryHandler().getHdop() > 0) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										altRunning = true;
										altThread = new Thread(altitudeRunnable, "alt");
										altThread.start();
									}
								}, 5000);
							}
							Log.d("qiyaji", "Bad Velocity12");
							resetRcChannels();
							Log.d("qiyaji", "Bad Velocity13");
						}
					}, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}

	/**
	 * Shows the satellite count on the first line and HDOP on the second.
	 */
	private void updateGpsCount() {
		gpsCountText.setText(drone.getTelemetryHandler().getGpsCount() + "\n" + drone.getTelemetryHandler().getHdop());
	}

	/**
	 * Besides showing the notice, each call reconnects the link if it is down and resends the command. Watchdog
	 * ticks 3 and 7 both land here.
	 */
	private static void showWifiLost() {
        Log.d("\u5f00\u4e2a", "222");
		Log.d("\u5931\u8054", "00");
		Log.d("\u5931\u8054", "1111111");
		drone.getLink().connect();
		MavCommand.sendCommand(drone, (byte) 0x01, (byte) 0x01, 0, 1);
		Log.d("\u5931\u8054", "222");
		Log.d("\u5954\u8dd1\u5427", "121");
		wifiImage.setImageResource(R.mipmap.no_wifi);
		Log.d("\u5954\u8dd1\u5427", "122");
		wifiWarningText.setVisibility(View.VISIBLE);
		Log.d("\u5954\u8dd1\u5427", "123");
		Log.d("\u5931\u8054", "333");
	}

	/**
	 * Hides only the warning text. The no_wifi icon set by showWifiLost stays until wifiHandler's
	 * next sample replaces it.
	 */
	private static void hideWifiLost() {
        Log.d("\u5f00\u4e2a", "3333");
		Log.d("\u5931\u8054\u5fc3\u8df3\u5305", "11111111222233333");
		wifiWarningText.setVisibility(View.GONE);
	}

	/**
	 * Retries only when the calibration status text contains Calibration successful and
	 * takeoffFlag holds 999999, the value the takeoff confirmation writes.
	 */
	private void checkCalibrationDone() {
		if (drone.getCalibrationHandler().getStatus().contains("Calibration successful") && Constants.takeoffFlag == 999999) {
			Log.d("qiyaji", "3");
			retryTakeoff();
		}
	}

	/**
	 * Each call replaces followTimer with a new Timer, whose task fires at once and then every 2.4
	 * s. It hops to the UI thread because the animator must start there.
	 */
	private void startFollowBlink() {
		followTimer = new Timer();
		TimerTask blinkTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						blinkFollowButton();
					}
				});
			}
		};
		followTimer.schedule(blinkTask, 0L, 2400L);
	}

	private void blinkFollowButton() {
		// The fade out and back lasts 2.5 s against the timer's 2.4 s period, so each blink starts
		// 0.1 s before the previous one ends.
		ObjectAnimator animator = ObjectAnimator.ofFloat(surroundsButton, "alpha", new float[] {1.0F, 0.0F, 1.0F});
		AnimatorSet set = new AnimatorSet();
		set.play(animator);
		set.setDuration(2500L);
		set.start();
	}

	/**
	 * Cancels the blink timer, stops tracking, and leaves the rectangle view empty, not selectable
	 * and disabled, with the follow value text hidden.
	 */
	private void stopFollowing() {
		if (followTimer != null) {
			followTimer.cancel();
		}
		followController.stop();
		followRectView.setUnTrackedRect(null);
		followRectView.setSelectable(false);
		followRectView.setEnabled(false);
		followValueText.setVisibility(View.GONE);
	}

	private void handleLocation(Location location) {
	}

	/**
	 * Fades the view to transparent over 1 s and back, repeating forever, so a full blink takes 2
	 * s. Because it is set rather than started, it begins when the view is next drawn.
	 */
	private void blinkView(TextView view) {
		Animation animation = new AlphaAnimation(1.0F, 0.0F);
		animation.setDuration(1000L);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		view.setAnimation(animation);
	}

	/**
	 * Starts blinking and tracking in the given mode and clears old candidate rectangles. Only
	 * CUSTOM lets the user draw a target, and that is enabled 500 ms later, provided the
	 * controller is still running then. Any other mode turns selection off.
	 */
	private void startFollowing(FollowMode mode) {
		startFollowBlink();
		followController.setMode(mode);
		followController.start();
		followRectView.setUnTrackedRect(null);
		followRectView.setEnabled(true);
		if (mode == FollowMode.CUSTOM) {
			loiterDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d("\u8ddf\u968f", "startFollow1");
					if (followController.isRunning()) {
						Log.d("\u8ddf\u968f", "startFollow2");
						Log.d("\u8ddf\u968f", "7");
						Log.d("\u8ddf\u968f", "startFollow3");
						followRectView.setSelectable(true);
						Log.d("\u8ddf\u968f", "startFollow4");
					}
				}
			}, 500L);
		} else {
			Log.d("\u8ddf\u968f", "startFollow5");
			followRectView.setSelectable(false);
		}
	}

	/**
	 * Yaws toward a touch by holding slot 3 off centre for a time derived from the distance to
	 * screen centre, then centring it again. With a width of 1920 and x at 1500, the offset is
	 * 540, 540 / 250 is 2, and slot 3 holds 1650 for 2000 ms. Within 20 px of centre nothing is
	 * deflected.
	 */
	public static void applyPanFromX(int x) {
		Log.d("\u5750\u6807", "\u5750\u6807====3");
		int delay = 0;
		Log.d("\u5750\u6807", "\u5750\u6807====4");
		if (x > screenWidth / 2 + 20) {
			Log.d("\u5750\u6807", "\u5750\u6807====5");
			rcChannels[3] = 1650;

			// Integer division runs before the multiplication, so the delay moves in whole
			// seconds, and an offset under 250 px gives 0 ms, which centres the slot again almost
			// at once.
			delay = (x - screenWidth / 2) / 250 * 1000;
			Log.d("\u5750\u6807", "\u5750\u6807====6");
		} else if (x < screenWidth / 2 - 20) {
			rcChannels[3] = 1350;
			delay = (screenWidth / 2 - x) / 250 * 1000;
			Log.d("\u5750\u6807", "\u5750\u6807====7");
		}
		// The reset is posted in every case, so slot 3 is set to 1500 when it fires, whatever
		// other code has written there since.
		rcHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				rcChannels[3] = 1500;
				Log.d("\u5750\u6807", "\u5750\u6807====3");
			}
		}, delay);
	}

	/**
	 * Moves slot 7 by a share of 900 scaled by the touch height ratio: 0.9 of it downward for
	 * touches above the centre band and 0.2 of it upward for touches below. Results are clamped to
	 * 1000 and 1800. Within 150 px of centre nothing changes. throttleValue is not updated, so the
	 * gimbal threads later write their own value over this.
	 */
	public static void applyZoomFromY(int y) {
		if (y < screenHeight / 2 - 150)
		{
			// Top region, as a worked case: with a height of 1080, y = 200 subtracts 200 / 1080 ×
			// 810 = 150, so 1600 becomes 1450. A result below 1000 is held at 1000.
			if (rcChannels[7]
			        - ((double) y / (double) screenHeight) * 900
			        * 0.9
			        < 1000)
			{
				rcChannels[7] = 1000;
			} else
			{
				rcChannels[7] = (int) (rcChannels[7]
			        - ((double) y / (double) screenHeight) * 900
			        * 0.9);
			}
		} else if (y > screenHeight / 2 + 150) {
			// Bottom region, as a worked case: with a height of 1080, y = 1000 adds 1000 / 1080 ×
			// 180 ≈ 166.7, so 1000 becomes 1166 after the int cast. A result above 1800 is held at
			// 1800.
			if (rcChannels[7]
			    + ((double) y / (double) screenHeight) * 900
			    * 0.2
			    > 1800) {
				rcChannels[7] = 1800;
			} else {
				rcChannels[7] = (int) (rcChannels[7]
			    + ((double) y / (double) screenHeight) * 900
			    * 0.2);
			}
		}
	}

	/**
	 * Applies at most one follow axis at a time: pitch goes to slot 1 and roll to slot 3. When
	 * both are off centre, roll wins. A command on one axis while the other slot is still
	 * deflected centres both and locks them for 5 updates. So with slot 1 at 1600, a roll of 1400
	 * centres both, the next five calls stay centred, and the call after that applies the roll.
	 */
	public void setFollowControlValue(int pitch, int roll, float areaAvr, float trackSpeed) {

	    Log.d("GPS Services", "setFollowControlValue: P:" + pitch + " R:" + roll);

	    // after a conflicting command both channels stay centred for a few updates
	    if (lockCounter > 0) {
	        Log.d("GPS Services", "setFollowControlValue: locked " + lockCounter);
	        rcChannels[1] = 1500;
	        rcChannels[3] = 1500;
	        lockCounter--;
	    } else if (pitch == 1500 && roll == 1500) {
	        rcChannels[1] = pitch;
	        rcChannels[3] = roll;
	    } else if (roll != 1500) {
	        if (rcChannels[1] != 1500) {
	            lockCounter = 5;
	            rcChannels[1] = 1500;
	            rcChannels[3] = 1500;
	        } else {
	            rcChannels[1] = 1500;
	            rcChannels[3] = roll;
	           }
	    } else if (pitch != 1500) {
	        if (rcChannels[3] != 1500) {
	            lockCounter = 5;
	            rcChannels[1] = 1500;
	            rcChannels[3] = 1500;
	        } else {
	            rcChannels[1] = pitch;
	            rcChannels[3] = 1500;

	           // Even an accepted pitch is cancelled, with both slots centred and a 15-update
	           // lock, when areaAvr is below 1 while the track speed exceeds 0.05, or above 1
	           // while it is below -0.05. For example, areaAvr 0.8 with speed 0.1 is cancelled.
	           if (areaAvr < 1 && trackSpeed > 0.05f) {
	               lockCounter = 15;
	               rcChannels[1] = 1500;
	               rcChannels[3] = 1500;
	           } else if (areaAvr > 1 && trackSpeed < -0.05f) {
	               lockCounter = 15;
	               rcChannels[1] = 1500;
	               rcChannels[3] = 1500;
	           }
	        }
	    }
	}

	@Override
	public void onTrackValueUpdate(int psr, int roll, int pitch, float areaAvr) {
        Log.v("onTrackValueUpdate", "onTrackValueUpdate psr = " + psr + " roll = [" + roll + "], pitch = [" + pitch + "], areaAvr = [" + areaAvr + "]");

        if (followController.isRunning() || followController.isTracking()) {
            setFollowControlValue(pitch, roll, areaAvr, followController.getTrackSpeed());
        }
    }

	@Override
	public void onPointSelected(PointF point) {
	    Log.d("GPS Services", "onRectClick [" + point.x + ", " + point.y + "]");
		if (followController.isRunning()) {
			Log.d("\u56de\u8c03", "4");
			followController.selectPoint(point);
		}
	}

	@Override
	public void onRectSelected(RectF rect) {
		Log.d("\u56de\u8c03", "onRectSelect=main" + rect);
		if (rect.width() > 0.1f && rect.height() > 0.1f) {
			followRectView.setSelectable(false);
			Log.d("\u56de\u8c03", "5");
			followController.selectRect(rect);
		}
	}

	@Override
	protected void onFailsafe(String text) {
		Log.d("onWarningChanged", "warning" + text);
		if (text.contains("Alt disparity")) {
			ArmCommand.setArmed(drone, false);
			if (Constants.takeoffFlag == 999999) {
				startTakeoff();
			}
		}
	}

	@Override
	public void onObjDetected(List<RectF> trackedObjects) {
		Log.v("GPS Services", "onObjDetected: count = " + trackedObjects.size());
		followRectView.setUnTrackedRect(trackedObjects);
	}

	@Override
	public void onObjTracked(RectF trackedObject) {
		Log.v("GPS Services", "onObjTracked");
		followRectView.setTrackedRect(trackedObject);
	}

    /**
     * Puts slots 0 to 6 at 1500 and slot 7 at 1000, the same values resetRcChannels writes.
     */
    public void initRcOutputs() {
    	Log.d("initRcOutputs", "initRcOutputs===");
        for (int i = 0; i < rcChannels.length; i++) {
           if (i == 7) {
        	   rcChannels[i] = 1000;
           } else {
        	   rcChannels[i] = 1500;
           }
        }
    }

	/**
	 * Each call posts another copy of rcRunnable. stopRcOutputs uses removeCallbacks, which drops
	 * every pending post of that runnable.
	 */
	public void startRcOutputs() {
		rcHandler.postDelayed(rcRunnable, 20);
		rockersEnabled = true;
		Log.d("\u6447\u6746", "rockers==" + "startRcOutputs" + rockersEnabled);
	}

	public void stopRcOutputs() {
		rcHandler.removeCallbacks(rcRunnable);
	}

	@Override
	protected void onConnected() {
	    initRcOutputs();
	    startRcOutputs();
	    rockersEnabled = true;
	    Log.d("\u6447\u6746", "rockers==" + "onDroneConnected" + rockersEnabled);
	}

	@Override
	protected void onDisconnected() {
		stopRcOutputs();
	}

	@Override
	public void onObjNotDetected() {
		Log.v("GPS Services", "onObjNotDetected");
		followRectView.setUnTrackedRect(null);
	}

	@Override
	public void onClick(View view) {
	Log.d("lianpai", "lianpai333333333333" + lianpaiActive);
		switch (view.getId()) {

		// Toggles the gimbal panel. Opening it hides the selected rocker panel and records in
		// wasRockerShown whether that panel was visible. Closing it restores the panel only if it
		// was visible, and keeps it hidden otherwise.
		case R.id.adjust:
			switch (rockerPrefs.getInt("rocker", 1)) {
			case 0:
				if (yunControlLayout.getVisibility() == View.GONE) {
					if (rlRockerA.getVisibility() == View.VISIBLE) {
						rlRockerA.setVisibility(View.GONE);
						arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
						wasRockerShown = true;
					} else if (rlRockerA.getVisibility() == View.GONE) {
						wasRockerShown = false;
					}
					yunControlLayout.setVisibility(View.VISIBLE);
					adjustButton.setBackgroundResource(R.mipmap.moment_duoji);
				} else if (yunControlLayout.getVisibility() == View.VISIBLE) {

					yunControlLayout.setVisibility(View.GONE);
					adjustButton.setBackgroundResource(R.mipmap.moment_duoji_w);
					if (wasRockerShown) {
						if (rlRockerA.getVisibility() == View.GONE) {
							rlRockerA.setVisibility(View.VISIBLE);
							arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
						}
					} else {
						if (rlRockerA.getVisibility() == View.VISIBLE) {
							rlRockerA.setVisibility(View.GONE);
							arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
						}
					}
				}
			break;
			case 1:
				if (yunControlLayout.getVisibility() == View.GONE) {
					if (rlRockerA.getVisibility() == View.VISIBLE) {
						rlRockerA.setVisibility(View.GONE);
						arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
						wasRockerShown = true;
					} else if (rlRockerA.getVisibility() == View.GONE) {
						wasRockerShown = false;
					}
					yunControlLayout.setVisibility(View.VISIBLE);
					adjustButton.setBackgroundResource(R.mipmap.moment_duoji);
				} else if (yunControlLayout.getVisibility() == View.VISIBLE) {

					yunControlLayout.setVisibility(View.GONE);
					adjustButton.setBackgroundResource(R.mipmap.moment_duoji_w);
					if (wasRockerShown) {
						if (rlRockerA.getVisibility() == View.GONE) {
							rlRockerA.setVisibility(View.VISIBLE);
							arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
						}
					} else {
						if (rlRockerA.getVisibility() == View.VISIBLE) {
							rlRockerA.setVisibility(View.GONE);
							arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
						}
					}
				}
			break;
			case 2:
				if (yunControlLayout.getVisibility() == View.GONE) {
					if (rlRockerJ.getVisibility() == View.VISIBLE) {
						rlRockerJ.setVisibility(View.GONE);
						arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
						wasRockerShown = true;
					} else if (rlRockerJ.getVisibility() == View.GONE) {
						wasRockerShown = false;
					}
					yunControlLayout.setVisibility(View.VISIBLE);
					adjustButton.setBackgroundResource(R.mipmap.moment_duoji);
				} else if (yunControlLayout.getVisibility() == View.VISIBLE) {

					yunControlLayout.setVisibility(View.GONE);
					adjustButton.setBackgroundResource(R.mipmap.moment_duoji_w);
					if (wasRockerShown) {
						if (rlRockerJ.getVisibility() == View.GONE) {
							rlRockerJ.setVisibility(View.VISIBLE);
							arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
						}
					} else {
						if (rlRockerJ.getVisibility() == View.VISIBLE) {
							rlRockerJ.setVisibility(View.GONE);
							arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
						}
					}
				}
			break;
			}
			break;
			// Sends a compass orientation parameter with the value 10.0 through CompassCommand.
			case R.id.button:
 	           CompassCommand.send(drone, new ParamCommand("COMPASS_ORIENT", Double.valueOf(10.0)));
         break;

 		// Only swaps the icon and flips videoOn. No camera command is sent here.
 		case R.id.ibVideo:
 			if (videoOn) {
 				videoButton.setBackgroundResource(R.mipmap.moment_videojing);
 				videoOn = false;
 			} else {
 				videoButton.setBackgroundResource(R.mipmap.moment_zhaoxiang);
 				videoOn = true;
 			}
			break;

 			// Flips arrowToggle. The off-to-on direction also sets videoStartFlag to 1100001,
 			// which the surrounds handler checks before it opens its dialog.
 			case R.id.video_starts:
 			if (arrowToggle) {
 					videoStartButton.setBackgroundResource(R.mipmap.moment_takephoto_w);

 			} else {
 				    videoStartButton.setBackgroundResource(R.mipmap.moment_takephoto);
 				    Constants.videoStartFlag = 1100001;

 			}
 			arrowToggle = !arrowToggle;

 			break;

		// Shows or hides the selected rocker panel, and does nothing while the gimbal panel is
		// open. In case 0 the current visibility decides the direction and arrowToggle is just
		// flipped. In cases 1 and 2, arrowToggle alone decides, and the other panel is hidden
		// first.
		case R.id.arrow:
			switch (rockerPrefs.getInt("rocker", 1)) {
			case 0:
				if (yunControlLayout.getVisibility() == View.GONE) {
			if (arrowToggle) {
					if (rlRockerA.getVisibility() == View.GONE) {
						rlRockerA.setVisibility(View.VISIBLE);
						arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
						Constants.rockerState = 3;
					} else {
						rlRockerA.setVisibility(View.GONE);
						arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
						Constants.rockerState = 4;
					}
				arrowToggle = false;
			} else {
				 if (rlRockerA.getVisibility() == View.VISIBLE) {
						rlRockerA.setVisibility(View.GONE);
						arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
						Constants.rockerState = 4;
					} else {
						rlRockerA.setVisibility(View.VISIBLE);
						arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
						Constants.rockerState = 3;
					}
				arrowToggle = true;
			}
				}
			break;
			case 1:
				rlRockerJ.setVisibility(View.GONE);
				if (yunControlLayout.getVisibility() == View.GONE) {
					if (arrowToggle) {
						rlRockerA.setVisibility(View.GONE);
						arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
						arrowToggle = false;
						Constants.rockerState = 4;
					} else {
						rlRockerA.setVisibility(View.VISIBLE);
						arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
						arrowToggle = true;
						Constants.rockerState = 3;
					}
				}

			break;
			case 2:
				rlRockerA.setVisibility(View.GONE);
				if (yunControlLayout.getVisibility() == View.GONE) {
				if (arrowToggle) {
					rlRockerJ.setVisibility(View.GONE);
					arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
					arrowToggle = false;
					Constants.rockerState = 4;
				} else {
					rlRockerJ.setVisibility(View.VISIBLE);
					arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
					arrowToggle = true;
					Constants.rockerState = 3;
				}
			}
			break;

			}
			break;
		// The first press opens the RTL dialog and clears circleArmed at once, before any answer.
		// Confirming switches to ROTOR_RTL only with HDOP in (0, 1] and otherwise shows a toast,
		// while cancelling re-arms the button. For example, with HDOP 1.5, confirming shows the
		// toast and the next press switches to POSHOLD. The next press uses POSHOLD with HDOP in
		// (0, 2] and GUANGLIU_LOITER otherwise.
		case R.id.circle:
			if (circleArmed) {
           		new ConfirmDialog(MainActivity.this).setup()
        			.setTitle("Conseil")
        			.setIcon(R.mipmap.moment_land)
        			.setMessage(R.string.rtl)
        			.setPositiveButton(R.string.ensure, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (drone.getTelemetryHandler().getHdop() <= 1 && drone.getTelemetryHandler().getHdop() > 0) {
                				ModeCommand.setMode(drone, FlightCommand.Action.ROTOR_RTL);
                    			circleButton.setBackgroundResource(R.mipmap.moment_land);
							// The slot 7 value is dropped to 1000 only when it was raised. It also
							// goes into rcChannels directly, so the next 20 ms tick sends it.
							if (throttleValue > 1000) {
								throttleValue = 1000;
								rcChannels[7] = throttleValue;}} else {
									Toast.makeText(MainActivity.this, "Pr\u00e9cision GPS insuffisante Retour Impossible", Toast.LENGTH_LONG).show();
								}
						}
					}).setNegativeButton(R.string.cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							circleArmed = true;
						}
					}).show();
           		circleArmed = false; } else {
					if (drone.getTelemetryHandler().getHdop() <= 2 && drone.getTelemetryHandler().getHdop() > 0) {
					ModeCommand.setMode(drone, FlightCommand.Action.ROTOR_POSHOLD);
					} else {
					ModeCommand.setMode(drone, FlightCommand.Action.GUANGLIU_LOITER);
					}
					circleButton.setBackgroundResource(R.mipmap.moment_land_w);
					circleArmed = true;
				}
                  break;

		// Same two-press pattern as the circle button. Confirming clears follow state and the
		// preview touch point, resets the follow icon, sends ROTOR_LAND and lowers slot 7. Showing
		// the dialog also re-arms the surrounds button.
		case R.id.land:
			if (landArmed) {
				new ConfirmDialog(MainActivity.this).setup()
					.setTitle("Conseil")
					.setIcon(R.mipmap.moment_land_b)
					.setMessage(R.string.land)
					.setPositiveButton(R.string.ensure, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Constants.followState = 2;
							RtPreview.setTouchX(0);
							RtPreview.setTouchY(0);
							surroundsButton.setBackgroundResource(R.mipmap.moment_follow_w);
							ModeCommand.setMode(drone, FlightCommand.Action.ROTOR_LAND);
							if (throttleValue > 1000) {
								throttleValue = 1000;
								rcChannels[7] = throttleValue;}
							landButton.setBackgroundResource(R.mipmap.moment_land_b);
							takeoffButton.setBackgroundResource(R.mipmap.moment_takeoff_w);
							}
					}).setNegativeButton(R.string.cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							landArmed = true;
						}
					}).show();
				landArmed = false;
				surroundsArmed = true;} else {
					if (drone.getTelemetryHandler().getHdop() <= 2 && drone.getTelemetryHandler().getHdop() > 0) {
						ModeCommand.setMode(drone, FlightCommand.Action.ROTOR_POSHOLD);
						} else {
						ModeCommand.setMode(drone, FlightCommand.Action.GUANGLIU_LOITER);
						}
					landButton.setBackgroundResource(R.mipmap.moment_lands);
					landArmed = true;
				}
			break;
		case R.id.media:
			Intent picture = new Intent(MainActivity.this, MediaActivity.class);
			startActivity(picture);

			break;
		case R.id.setting:
			Intent setting = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(setting);

			break;
		// finish does not stop the activity at once. Clearing rockersEnabled afterwards still
		// stops rcRunnable at its next tick.
		case R.id.logos:
			new ConfirmDialog(MainActivity.this).setup()
				.setTitle("Conseil")
				.setIcon(R.mipmap.moment_backs)
				.setMessage(R.string.logos)
				.setPositiveButton(R.string.confirm_exit, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						finish();
						rockersEnabled = false;
				        Log.d("\u6447\u6746", "rockers==\u9000\u51fa\u754c\u9762" + rockersEnabled);
					}
				}).setNegativeButton(R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			break;
		// Confirming shows the selected rocker panel if both it and the gimbal panel are hidden.
		// It then sets takeoffFlag to 999999, which onFailsafe and checkCalibrationDone test
		// before retrying, and runs startTakeoff.
		case R.id.takeoff:
			new ConfirmDialog(MainActivity.this).setup()
			.setTitle("Conseil")
			.setIcon(R.mipmap.moment_takeoff)
			.setMessage(R.string.takeoff)
			.setPositiveButton(R.string.ensure, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takeoffButton.setBackgroundResource(R.mipmap.moment_takeoff);
					landButton.setBackgroundResource(R.mipmap.moment_lands);
					switch (rockerPrefs.getInt("rocker", 1)) {
					case 0:
						if (yunControlLayout.getVisibility() == View.GONE
								&& rlRockerA.getVisibility() == View.GONE) {
							rlRockerA.setVisibility(View.VISIBLE);
							arrowButton
									.setBackgroundResource(R.mipmap.moment_caozuo);
							Constants.rockerState = 3;
						}
						break;
					case 1:
						rlRockerJ.setVisibility(View.GONE);
						if (yunControlLayout.getVisibility() == View.GONE
								&& rlRockerA.getVisibility() == View.GONE) {
							rlRockerA.setVisibility(View.VISIBLE);
							arrowButton
									.setBackgroundResource(R.mipmap.moment_caozuo);
							Constants.rockerState = 3;
						}
						break;
					case 2:
						rlRockerA.setVisibility(View.GONE);
						if (yunControlLayout.getVisibility() == View.GONE
								&& rlRockerJ.getVisibility() == View.GONE) {
							rlRockerJ.setVisibility(View.VISIBLE);
							arrowButton
									.setBackgroundResource(R.mipmap.moment_caozuo);
							Constants.rockerState = 3;
						}
						break;
					}
					Constants.takeoffFlag = 999999;

					startTakeoff();

				}
			})
			.setNegativeButton(R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takeoffButton.setBackgroundResource(R.mipmap.moment_takeoff_w);
				}
			})
			.show();

			break;
		// Timer shooting and burst shooting exclude each other on the buttons. Turning the timer
		// on clears the burst flag and icon, plays the beep, and starts StartPhotoThread to write
		// the camera timer off the UI thread. Turning it off writes 0 directly.
		case R.id.dingshi:
			if (dingshiActive) {

				dingshiButton.setBackgroundResource(R.mipmap.moment_yanshi_w);
				GlobalInfo.getInstance().getCurrentCamera().getTimer().setValue(0);
				dingshiButton.setBackgroundResource(R.mipmap.moment_yanshi_w);
 				dingshiActive = false;
			} else {
				lianpaiButton.setBackgroundResource(R.mipmap.moment_lianpai_w);
				shutterSound.start();
				photoThread = new StartPhotoThread();
				photoThread.start();
				dingshiButton.setBackgroundResource(R.mipmap.moment_yanshi);
				dingshiActive = true;
				lianpaiActive = false;
				Constants.timerShotFlag = 54342;
			}
			break;
		// Burst shooting writes 1 to the camera's photo control to turn on and 0 to turn off.
		// Turning it on also clears the timer flag and icon.
		case R.id.lianpai:
			if (lianpaiActive) {
				lianpaiButton.setBackgroundResource(R.mipmap.moment_lianpai_w);
				GlobalInfo.getInstance().getCurrentCamera().getPhotoControl().setValue(0);
				lianpaiButton.setBackgroundResource(R.mipmap.moment_lianpai_w);
				lianpaiActive = false;
			} else {
				dingshiButton.setBackgroundResource(R.mipmap.moment_yanshi_w);
				shutterSound.start();
				GlobalInfo.getInstance().getCurrentCamera().getPhotoControl().setValue(1);
				lianpaiButton.setBackgroundResource(R.mipmap.moment_lianpai);
				lianpaiActive = true;
				dingshiActive = false;
			}
			break;
		// Follow mode toggle. Before any dialog, an active video flag is handed back to the video
		// button through performClick, and stop_preview is broadcast. Unlike circle and land,
		// surroundsArmed is cleared only when the dialog is confirmed, so cancelling leaves it
		// ready for another try.
		case R.id.surrounds:
				if (Constants.videoStartFlag == 1100001) {
					Log.d("gensui", "2");
					videoStartButton.performClick();}

				MainActivity.this.sendBroadcast(new Intent("stop_preview"));

				if (surroundsArmed) {
				new GenConfirmDialog(MainActivity.this).setup()
	    			.setTitle("Conseil")
	    			.setIcon(R.mipmap.moment_follow)
	    			.setMessage(R.string.gen)
	    			.setPositiveButton(R.string.ensures, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// On confirmation, each branch hides the rocker panel while writing
							// rockerState 3, the same value the show branches elsewhere write, and
							// flips arrowToggle.
							switch (rockerPrefs.getInt("rocker", 1)) {
							case 0:
								if (yunControlLayout.getVisibility() == View.GONE) {
									if (arrowToggle) {
										if (rlRockerA.getVisibility() == View.VISIBLE) {
											rlRockerA.setVisibility(View.GONE);
											arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
											Constants.rockerState = 3;
										} else {
											rlRockerA.setVisibility(View.GONE);
											arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
											Constants.rockerState = 3;
										}
										arrowToggle = false;
									} else {
										if (rlRockerA.getVisibility() == View.VISIBLE) {
											rlRockerA.setVisibility(View.GONE);
											arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
											Constants.rockerState = 3;
										} else {
											rlRockerA.setVisibility(View.GONE);
											arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
											Constants.rockerState = 3;
										}
										arrowToggle = true;
									}
								}
							break;
							case 1:
								rlRockerJ.setVisibility(View.GONE);
								if (yunControlLayout.getVisibility() == View.GONE) {
									if (arrowToggle) {
										rlRockerA.setVisibility(View.GONE);
										arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
										arrowToggle = false;
										Constants.rockerState = 3;
									} else {
										rlRockerA.setVisibility(View.GONE);
										arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
										arrowToggle = true;
									}
								}
							break;
							case 2:
								rlRockerA.setVisibility(View.GONE);
								if (yunControlLayout.getVisibility() == View.GONE) {
								if (arrowToggle) {
									rlRockerJ.setVisibility(View.GONE);
									arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
									Constants.rockerState = 3;
									arrowToggle = false;
								} else {
									rlRockerJ.setVisibility(View.GONE);
									arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
									arrowToggle = true;
									Constants.rockerState = 3;
								}
								}
								break;
							}
							Log.d("weqi", "222222223333\u786e\u5b9a-----" + Constants.videoStartFlag);
							// Selects the last video size on a worker thread, then broadcasts
							// show_preview and opens the follow mode chooser. If tracking is
							// already running it is stopped and the rectangle view hidden, and
							// otherwise the view is shown.
							storageThread = new MediaListThread();
							storageThread.start();

							 Intent intent = new Intent("show_preview");
							 MainActivity.this.sendBroadcast(intent);

	    	    			Constants.followState = 1;
	    	    		    yunControlLayout.setVisibility(View.GONE);
	    	    		    adjustButton.setBackgroundResource(R.mipmap.moment_duoji_w);
	    	    		    surroundsButton.setBackgroundResource(R.mipmap.moment_follow);
	    	    			followEnabled = true;
	    	            	followMeLayout.setVisibility(View.VISIBLE);
	    	    			if (followController.isRunning()) {
	    	    				stopFollowing();
	    	    				followRectView.setVisibility(View.GONE);
	    	    			} else {
	    	    				followRectView.setVisibility(View.VISIBLE);
	    	    			}
	    					surroundsArmed = false;
						}

					}).setNegativeButton(R.string.cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							surroundsArmed = true;
							 Intent intent = new Intent("show_preview");
							 MainActivity.this.sendBroadcast(intent);
						}
					}).show();

				} else {

					// A second press brings back the selected rocker panel if both it and the
					// gimbal panel are hidden. It then stops tracking, sets followState to 2,
					// re-arms the button and broadcasts show_preview.
					switch (rockerPrefs.getInt("rocker", 1)) {
					case 0:
						if (yunControlLayout.getVisibility() == View.GONE) {
							if (rlRockerA.getVisibility() == View.GONE) {
								rlRockerA.setVisibility(View.VISIBLE);
								arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
								Constants.rockerState = 3;
							}
						}
						break;
					case 1:
						rlRockerJ.setVisibility(View.GONE);
						if (yunControlLayout.getVisibility() == View.GONE) {
							if (rlRockerA.getVisibility() == View.GONE) {
								rlRockerA.setVisibility(View.VISIBLE);
								arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
								Constants.rockerState = 3;
							}
						}
						break;
					case 2:
						rlRockerA.setVisibility(View.GONE);
						if (yunControlLayout.getVisibility() == View.GONE) {
						if (rlRockerJ.getVisibility() == View.GONE) {
							rlRockerJ.setVisibility(View.VISIBLE);
							arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
							Constants.rockerState = 3;
						}
						}
						break;
					}
					Log.d("weqi", "222222223333\u53d6\u6d88-----" + Constants.videoStartFlag);
					stopFollowing();
					followRectView.setVisibility(View.GONE);
					Constants.followState = 2;
					surroundsButton.setBackgroundResource(R.mipmap.moment_follow_w);
					surroundsArmed = true;
					Intent intent = new Intent("show_preview");
					MainActivity.this.sendBroadcast(intent);
				}
			break;
		// Starts tracking in CUSTOM mode, where the user picks the target. Selection is enabled
		// half a second later.
		case R.id.tv_custon:
			followRectView.setVisibility(View.VISIBLE);
			startFollowing(FollowMode.CUSTOM);
			followMeLayout.setVisibility(View.GONE);
			break;
		// Starts tracking in UPPER_BODY mode, where drawing a target rectangle stays off.
		case R.id.tv_upper_body:
			followRectView.setVisibility(View.VISIBLE);
			startFollowing(FollowMode.UPPER_BODY);
			followMeLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("\u56de\u8c03", "\u56de\u8c03==" + savedInstanceState);
        STDroidPlannerApp.getApp().addReceiver(broadcastReceiver, broadcastFilter);
        drone = STDroidPlannerApp.getApp().getDroneApi();
        CompassCommand.send(drone);
        MavCommand.sendCommand(drone, (byte) 0x01, (byte) 0x01, 0, 1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        locationService = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        modeExtra = getIntent().getIntExtra("mode", 0);
        modeExtraB = getIntent().getIntExtra("mode", 0);
        modeExtraC = getIntent().getIntExtra("mode", 0);

        bindViews();
        setClickListeners();
        initDrone();
        initRcOutputs();
        Constants.rockerState = 4;
        // rcHandler has to be in place before startRcOutputs runs further down, because that
        // method posts to it.
        rcHandler = STDroidPlannerApp.getApp().getHandler();
        wifiImage = (ImageView) findViewById(R.id.wifi_image);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		rcInit[0] = 1500;
		rcInit[1] = 1500;

		// link watchdog: reports the link as lost when no battery/signal update arrives in time
		sensorTimer = new Timer();
		// Every 2 s on the timer thread, linkState 2233 keeps the count at 0. Otherwise a count of
		// 3 or 7 posts showWifiLost, and a count of 0 posts hideWifiLost. With no battery or
		// signal broadcast after a reset, the notice is hidden on the next tick and raised on the
		// fourth and the eighth, then nothing more is posted until the next reset.
		sensorTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				Constants.heartbeatFlag = 3910;
				timerFlag = false;

				if (Constants.linkState == 2233) {
					timerTick = 0;
				} else if (timerTick == 3) {
					uiHandler.sendEmptyMessage(3);
				} else if (timerTick == 7) {
					uiHandler.sendEmptyMessage(3);
				} else if (timerTick == 0) {
					timerFlag = false;
					uiHandler.sendEmptyMessage(4);
				}
				timerTick = timerTick + 1;
			}

		}, 2000, 2000);

		wifiTimer = new Timer();
		// Samples every 100 ms after a 50 ms delay. While the mode name contains Stabilize, it
		// also resends the command. RSSI from -60 to 0 posts 1, -80 to -61 posts 2, -90 to -81
		// posts 3, and any other value from -95 up, positive readings included, posts 4. Below -95
		// nothing is posted.
		wifiTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				if (drone.getStatusHandler().getCurrentMode().getName().contains("Stabilize")) {
				MavCommand.sendCommand(drone, (byte) 0x01, (byte) 0x01, 0, 1);}
					wifiInfo = wifiManager.getConnectionInfo();
					lastRssi = wifiInfo.getRssi();

					if (lastRssi <= 0 && lastRssi >= -60) {
						Message msg = new Message();
						msg.what = 1;
						wifiHandler.sendMessage(msg);
					} else if (lastRssi < -60 && lastRssi >= -80) {
						Message msg = new Message();
						msg.what = 2;
						wifiHandler.sendMessage(msg);
					} else if (lastRssi < -80 && lastRssi >= -90) {
						Message msg = new Message();
						msg.what = 3;
						wifiHandler.sendMessage(msg);
					} else if (lastRssi >= -95) {
						Message msg = new Message();
						msg.what = 4;
						wifiHandler.sendMessage(msg);
					}
				}

		}, 50, 100);

		// Maps each RSSI bucket to an icon. Weak signal (3) shows the blinking Wi-Fi notice, and
		// medium or strong signal hides it. No signal (4) swaps the icon and queues a short toast
		// on every sample, up to ten a second, leaving the notice as it was.
		wifiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
			case 1:

				// A strong signal reconnects the link if it is down and resends the command on every sample, up to
				// ten times a second.
				drone.getLink().connect();
   				MavCommand.sendCommand(drone, (byte) 0x01, (byte) 0x01, 0, 1);
				wifiImage.setImageResource(R.mipmap.wifi_full);
				wifiLayout.setVisibility(View.GONE);
				break;

			case 2:
				wifiImage.setImageResource(R.mipmap.wifi_mid);
				wifiLayout.setVisibility(View.GONE);
				break;

			case 3:
				wifiImage.setImageResource(R.mipmap.wifi_low);
				wifiLayout.setVisibility(View.VISIBLE);
				blinkView(wifiText);

				break;

			case 4:
				wifiImage.setImageResource(R.mipmap.no_wifi);
				Toast.makeText(MainActivity.this, R.string.no_signal, Toast.LENGTH_SHORT).show();
				break;
			}
				}
		};

		// Default shared preferences read under the key rocker by the click handlers to choose
		// between the two rocker panels.
		rockerPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        	// The link is connected before the stream starts, so the first rcRunnable tick has a
        	// link to send on.
        	drone.getLink().connect();
			startRcOutputs();

			// Display size in pixels for the pan and zoom helpers, which measure touches against
			// half these values.
			DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            shutterSound = MediaPlayer.create(MainActivity.this, R.raw.focusbeep);
            // The camera's photo control and timer start at 0, the values the burst and timer
            // buttons write when they are off.
            GlobalInfo.getInstance().getCurrentCamera().getPhotoControl().setValue(0);
     		GlobalInfo.getInstance().getCurrentCamera().getTimer().setValue(0);

			// Build.VERSION.SDK is the API level as a string. Levels 21 and above show the follow
			// button, and lower levels hide it.
			if (Integer.parseInt(Build.VERSION.SDK) > 20) {
				surroundsButton.setVisibility(View.VISIBLE);
				} else {
				surroundsButton.setVisibility(View.GONE);
			}

        rockersEnabled = true;

		}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
		drone.getLink().connect();
    	STDroidPlannerApp.getApp().removeReceiver(broadcastReceiver);
    	rockersEnabled = false;

    	stopRcOutputs();

        if (cameraController != null) {
            cameraController.isReady();
            cameraController = null;
        }
      Log.d("\u6447\u6746", "rockers==" + "onDestroy" + rockersEnabled);

       stopTimers();

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			new ConfirmDialog(MainActivity.this).setup()
				.setTitle("Conseil")
				.setIcon(R.mipmap.moment_backs)
				.setMessage(R.string.logos)
				.setPositiveButton(R.string.confirm_exit, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("weqi", "22222222333555553\u8fd4\u56de-----" + Constants.videoStartFlag);
						finish();
        				rockersEnabled = false;
				        Log.d("\u6447\u6746", "rockers==keydown" + rockersEnabled);
    				}
			}).setNegativeButton(R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
    			}
			}).show();
		}
		if (ret) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
        followController.stop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {

		case R.id.Up:
		{
			float width = upImage.getMeasuredWidth();
			float height = upImage.getMeasuredHeight();

			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upPressed || downPressed || leftPressed || rightPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		// The climb value is written only below 10 m, and the same 1750 is used in all
	        		// three modes. At 10 m or above, a press only changes the icon and the held
	        		// flag.
	        		if (mode1 == 1 && altitude < 10f) {
	        			rcChannels[2] = 1750;
	        		}
	        		if (mode1 == 2 && altitude < 10f) {
	        			rcChannels[2] = 1750;
	        		}
	        		if (mode1 == 3 && altitude < 10f) {
	        			rcChannels[2] = 1750;
	        		}
					upImage.setImageResource(R.mipmap.moment_up);
		    		upPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (upPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[2] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[2] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[2] = 1500;
		        		}
						upImage.setImageResource(R.mipmap.up_b);

		        		upPressed = false;
		        		upReleased = true;
		    		}
		    		break;

		    	case MotionEvent.ACTION_MOVE:

		    		float x = event.getX();
		    		float y = event.getY();

		    		// Coordinates are relative to the view. Leaving its bounds releases the
		    		// button, and moving back in does not press it again, so the finger must lift
		    		// and touch down anew.
		    		if (x > width || x < 0 || y > height || y < 0) {

		        		if (upPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[2] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[2] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[2] = 1500;
			        		}
							upImage.setImageResource(R.mipmap.up_b);
			        		upPressed = false;
		        		}
		    		}
					break;
		    }
		}
		break;

		case R.id.down:
		{
			float width = downImage.getMeasuredWidth();
			float height = downImage.getMeasuredHeight();
			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upPressed || downPressed || leftPressed || rightPressed) {
		    			return true;
		    		}
		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		// The descent value 1250 is the same in all three modes and has no altitude
	        		// condition.
	        		if (mode1 == 1) {
	        			rcChannels[2] = 1250;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[2] = 1250;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[2] = 1250;
	        		}
					downImage.setImageResource(R.mipmap.moment_down);
		    		downPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (downPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[2] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[2] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[2] = 1500;
		        		}
						downImage.setImageResource(R.mipmap.down_b);

		        		downPressed = false;
		    		}

		    		break;

		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {

		        		if (downPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[2] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[2] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[2] = 1500;
			        		}
							downImage.setImageResource(R.mipmap.down_b);
			        		downPressed = false;
		        		}
					}

		}
		}
		break;
		case R.id.left:
		{
			float width = leftImage.getMeasuredWidth();
			float height = leftImage.getMeasuredHeight();
			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upPressed || downPressed || leftPressed || rightPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		// The three modes deflect slot 3 by 100, 250 or 350 from centre. right below
	        		// mirrors these as 1600, 1750 and 1850.
	        		if (mode1 == 1) {
	        			rcChannels[3] = 1400;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[3] = 1250;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[3] = 1150;
	        		}
					leftImage.setImageResource(R.mipmap.moment_left);
		    		leftPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (leftPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[3] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[3] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[3] = 1500;
		        		}
						leftImage.setImageResource(R.mipmap.left_b);

		        		leftPressed = false;
		    		}
		    		break;
		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {
		        		if (leftPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[3] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[3] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[3] = 1500;
			        		}
							leftImage.setImageResource(R.mipmap.left_b);
			        		leftPressed = false;
		        		}
		    		}
					break;

		    }
		}
		break;

	 	case R.id.right:
	 	{
			float width = rightImage.getMeasuredWidth();
			float height = rightImage.getMeasuredHeight();
			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upPressed || downPressed || leftPressed || rightPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		if (mode1 == 1) {
	        			rcChannels[3] = 1600;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[3] = 1750;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[3] = 1850;
	        		}
					rightImage.setImageResource(R.mipmap.moment_right);
		    		rightPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (rightPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[3] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[3] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[3] = 1500;
		        		}
						rightImage.setImageResource(R.mipmap.right_b);

		        		rightPressed = false;
		    		}

		    		break;
		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {
		        		if (rightPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[3] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[3] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[3] = 1500;
			        		}
							rightImage.setImageResource(R.mipmap.right_b);
			        		rightPressed = false;
		        		}
		    		}
					break;
		    }
	 	}
		break;

		case R.id.ibUp:
		{
			float width = ibUpImage.getMeasuredWidth();
			float height = ibUpImage.getMeasuredHeight();
			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upPressed || downPressed || leftPressed || rightPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);

		    		if (mode1 == 1) {
		    			// Slot 1 gets 1350, 1250 or 1150 by mode, and ibDown mirrors these upward.
		    			// This image shares upPressed with the Up image, so the two block each
		    			// other.
		    			rcChannels[1] = 1350;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[1] = 1250;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[1] = 1150;
	        		}
	    			ibUpImage.setImageResource(R.mipmap.moment_ups);

		    		upPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (upPressed) {
	        			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[1] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[1] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[1] = 1500;
		        		}
	    				ibUpImage.setImageResource(R.mipmap.ups_b);

		        		upPressed = false;
		    		}
		    		break;

		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {
		        		if (upPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[1] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[1] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[1] = 1500;
			        		}
							ibUpImage.setImageResource(R.mipmap.ups_b);
			        		upPressed = false;
			        		// Returns at once after releasing. This has the same result as
			        		// breaking out, since the method returns true at its end.
			        		return true;
		        		}
		    		}
					break;
		    }
		}
		break;

		case R.id.ibDown:
		{
			float width = ibDownImage.getMeasuredWidth();
			float height = ibDownImage.getMeasuredHeight();

			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upPressed || downPressed || leftPressed || rightPressed) {
		    			return true;
		    		}
		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		if (mode1 == 1) {
	        			// Slot 1 gets 1650, 1750 or 1850 by mode, the mirror of ibUp.
	        			rcChannels[1] = 1650;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[1] = 1750;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[1] = 1850;
	        		}
					ibDownImage.setImageResource(R.mipmap.moment_downs);
		    		downPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (downPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[1] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[1] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[1] = 1500;
		        		}
						ibDownImage.setImageResource(R.mipmap.downs_b);

		        		downPressed = false;
		    		}

		    		break;

		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {

		        		if (downPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[1] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[1] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[1] = 1500;
			        		}
							ibDownImage.setImageResource(R.mipmap.downs_b);
			        		downPressed = false;
		        		}
					}

		}
		}
		break;
		case R.id.ibleft:
		{
			float width = ibLeftImage.getMeasuredWidth();
			float height = ibLeftImage.getMeasuredHeight();
			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upPressed || downPressed || leftPressed || rightPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		// Same slot 3 values as the left image, and it shares leftPressed with it, so
	        		// the two cannot be held together.
	        		if (mode1 == 1) {
	        			rcChannels[3] = 1400;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[3] = 1250;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[3] = 1150;
	        		}
					ibLeftImage.setImageResource(R.mipmap.moment_left);
		    		leftPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (leftPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[3] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[3] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[3] = 1500;
		        		}
						ibLeftImage.setImageResource(R.mipmap.left_b);

		        		leftPressed = false;
		    		}
		    		break;
		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {
		        		if (leftPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[3] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[3] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[3] = 1500;
			        		}
							ibLeftImage.setImageResource(R.mipmap.left_b);
			        		leftPressed = false;
		        		}
		    		}
					break;
		    }
		}
		break;
		case R.id.ibright:
		{
			float width = ibRightImage.getMeasuredWidth();
			float height = ibRightImage.getMeasuredHeight();

			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upPressed || downPressed || leftPressed || rightPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		// Same slot 3 values as the right image, sharing rightPressed with it.
	        		if (mode1 == 1) {
	        			rcChannels[3] = 1600;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[3] = 1750;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[3] = 1850;
	        		}
					ibRightImage.setImageResource(R.mipmap.moment_right);
		    		rightPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (rightPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[3] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[3] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[3] = 1500;
		        		}
						ibRightImage.setImageResource(R.mipmap.right_b);

		        		rightPressed = false;
		    		}
		    		break;
		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {
		        		if (rightPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[3] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[3] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[3] = 1500;
			        		}
							ibRightImage.setImageResource(R.mipmap.right_b);
			        		rightPressed = false;
		        		}
		    		}
					break;
		    }
		}
		break;
		case R.id.ibUps:
		{
			float width = ibUpsImage.getMeasuredWidth();
			float height = ibUpsImage.getMeasuredHeight();

			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upsPressed || downsPressed || leftsPressed || rightsPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		// Unlike the Up image, this climb has no altitude check of its own. Only the
	        		// cap in rcRunnable limits it at 10 m and above.
	        		if (mode1 == 1) {
	        			rcChannels[2] = 1750;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[2] = 1750;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[2] = 1750;
	        		}
					ibUpsImage.setImageResource(R.mipmap.moment_up);
		    		upsPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (upsPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[2] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[2] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[2] = 1500;
		        		}
						ibUpsImage.setImageResource(R.mipmap.up_b);

		        		upsPressed = false;
		    		}
		    		break;
		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {
		        		if (upsPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[2] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[2] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[2] = 1500;
			        		}
							ibUpsImage.setImageResource(R.mipmap.up_b);
			        		upsPressed = false;
		        		}
		    		}
					break;
		    }
		}
		break;
		case R.id.ibDowns:
		{
			float width = ibDownsImage.getMeasuredWidth();
			float height = ibDownsImage.getMeasuredHeight();
			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upsPressed || downsPressed || leftsPressed || rightsPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		// Same 1250 descent on slot 2 as the down image, but gated by the second
	        		// group's flags.
	        		if (mode1 == 1) {
	        			rcChannels[2] = 1250;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[2] = 1250;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[2] = 1250;
	        		}
					ibDownsImage.setImageResource(R.mipmap.moment_down);
		    		downsPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (downsPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[2] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[2] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[2] = 1500;
		        		}
						ibDownsImage.setImageResource(R.mipmap.down_b);

		        		downsPressed = false;
		    		}
		    		break;

		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {
		        		if (downsPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[2] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[2] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[2] = 1500;
			        		}
							ibDownsImage.setImageResource(R.mipmap.down_b);
			        		downsPressed = false;
		        		}
		    		}
					break;
		    }
		}
		break;
		case R.id.ibLefts:
		{
			float width = ibLeftsImage.getMeasuredWidth();
			float height = ibLeftsImage.getMeasuredHeight();
			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upsPressed || downsPressed || leftsPressed || rightsPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		// Slot 0 gets 1350, 1250 or 1150 by mode, and the ibRights image mirrors these
	        		// upward.
	        		if (mode1 == 1) {
	        			rcChannels[0] = 1350;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[0] = 1250;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[0] = 1150;
	        		}
					ibLeftsImage.setImageResource(R.mipmap.moment_lefts);
		    		leftsPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (leftsPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[0] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[0] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[0] = 1500;
		        		}
						ibLeftsImage.setImageResource(R.mipmap.lefts_b);

		        		leftsPressed = false;
		    		}
		    		break;

		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {
		        		if (leftsPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[0] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[0] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[0] = 1500;
			        		}
							ibLeftsImage.setImageResource(R.mipmap.lefts_b);
			        		leftsPressed = false;
		        		}
		    		}
					break;

		    }
		}
		break;
		case R.id.ibRights:
		{
			float width = ibRightsImage.getMeasuredWidth();
			float height = ibRightsImage.getMeasuredHeight();

			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upsPressed || downsPressed || leftsPressed || rightsPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		// Slot 0 gets 1650, 1750 or 1850 by mode, the mirror of ibLefts.
	        		if (mode1 == 1) {
	        			rcChannels[0] = 1650;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[0] = 1750;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[0] = 1850;
	        		}
					ibRightsImage.setImageResource(R.mipmap.moment_rights);
		    		rightsPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (rightsPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[0] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[0] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[0] = 1500;
		        		}
						ibRightsImage.setImageResource(R.mipmap.rights_b);

		        		rightsPressed = false;
		    		}
		    		break;
		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {
		        		if (rightsPressed) {

		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[0] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[0] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[0] = 1500;
			        		}

							ibRightsImage.setImageResource(R.mipmap.rights_b);
			        		rightsPressed = false;
		        		}
		    		}
					break;
		    }
		}
		break;

		case R.id.ups:
		{
			float width = upsImage.getMeasuredWidth();
			float height = upsImage.getMeasuredHeight();

			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upsPressed || downsPressed || leftsPressed || rightsPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		// Same slot 1 values as ibUp, but held under the second group's upsPressed
	        		// flag, so this and ibUp can be pressed together.
	        		if (mode1 == 1) {
	        			rcChannels[1] = 1350;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[1] = 1250;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[1] = 1150;
	        		}
					upsImage.setImageResource(R.mipmap.moment_ups);
		    		upsPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (upsPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[1] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[1] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[1] = 1500;
		        		}
						upsImage.setImageResource(R.mipmap.ups_b);

		        		upsPressed = false;
		    		}
		    		break;
		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {
		        		if (upsPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[1] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[1] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[1] = 1500;
			        		}
							upsImage.setImageResource(R.mipmap.ups_b);
			        		upsPressed = false;
		        		}
		    		}
					break;
		    }
		}
		break;

		case R.id.downs:
		{
			float width = downsImage.getMeasuredWidth();
			float height = downsImage.getMeasuredHeight();
			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upsPressed || downsPressed || leftsPressed || rightsPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		// Same slot 1 values as ibDown, under the second group's downsPressed flag.
	        		if (mode1 == 1) {
	        			rcChannels[1] = 1650;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[1] = 1750;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[1] = 1850;
	        		}
					downsImage.setImageResource(R.mipmap.moment_downs);
		    		downsPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (downsPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[1] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[1] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[1] = 1500;
		        		}
						downsImage.setImageResource(R.mipmap.downs_b);

		        		downsPressed = false;
		    		}

		    		break;

		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {
		        		if (downsPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[1] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[1] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[1] = 1500;
			        		}
							downsImage.setImageResource(R.mipmap.downs_b);
			        		downsPressed = false;
		        		}
		    		}
					break;
		    }
		}
		break;

		case R.id.lefts:
		{
			float width = leftsImage.getMeasuredWidth();
			float height = leftsImage.getMeasuredHeight();
			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upsPressed || downsPressed || leftsPressed || rightsPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		// Same slot 0 values as ibLefts, sharing leftsPressed with it.
	        		if (mode1 == 1) {
	        			rcChannels[0] = 1350;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[0] = 1250;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[0] = 1150;
	        		}
					leftsImage.setImageResource(R.mipmap.moment_lefts);
		    		leftsPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (leftsPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[0] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[0] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[0] = 1500;
		        		}
						leftsImage.setImageResource(R.mipmap.lefts_b);

		        		leftsPressed = false;
		    		}
		    		break;

		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {
		        		if (leftsPressed) {
		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[0] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[0] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[0] = 1500;
			        		}
							leftsImage.setImageResource(R.mipmap.lefts_b);
			        		leftsPressed = false;
		        		}
		    		}
					break;

		    }
		}
		break;

	 	case R.id.rights:
	 	{
			float width = rightsImage.getMeasuredWidth();
			float height = rightsImage.getMeasuredHeight();

			switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (upsPressed || downsPressed || leftsPressed || rightsPressed) {
		    			return true;
		    		}

		    		int mode1 = PrefsStore.loadInt(this, "modes", 1);
	        		// Same slot 0 values as ibRights, sharing rightsPressed with it.
	        		if (mode1 == 1) {
	        			rcChannels[0] = 1650;
	        		}
	        		if (mode1 == 2) {
	        			rcChannels[0] = 1750;
	        		}
	        		if (mode1 == 3) {
	        			rcChannels[0] = 1850;
	        		}
					rightsImage.setImageResource(R.mipmap.moment_rights);
		    		rightsPressed = true;
		    		break;

		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (rightsPressed) {
		    			int mode = PrefsStore.loadInt(this, "modes", 1);
		        		if (mode == 1) {
		        			rcChannels[0] = 1500;
		        		}
		        		if (mode == 2) {
		        			rcChannels[0] = 1500;
		        		}
		        		if (mode == 3) {
		        			rcChannels[0] = 1500;
		        		}
						rightsImage.setImageResource(R.mipmap.rights_b);

		        		rightsPressed = false;
		    		}
		    		break;
		    	case MotionEvent.ACTION_MOVE:
		    		float x = event.getX();
		    		float y = event.getY();

		    		if (x > width || x < 0 || y > height || y < 0) {
		        		if (rightsPressed) {

		        			int mode = PrefsStore.loadInt(this, "modes", 1);
			        		if (mode == 1) {
			        			rcChannels[0] = 1500;
			        		}
			        		if (mode == 2) {
			        			rcChannels[0] = 1500;
			        		}
			        		if (mode == 3) {
			        			rcChannels[0] = 1500;
			        		}
							rightsImage.setImageResource(R.mipmap.rights_b);
			        		rightsPressed = false;
		        		}
		    		}
					break;
		    }
	 	}
		break;

	 	// Pressing starts a new AdjustUpThread that lowers slot 7 every 20 ms for as long as
	 	// gimbalActive stays true. Releasing clears gimbalActive, which ends that thread's loop.
	 	case R.id.ib_adjust_up:
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			gimbalActive = true;
			adjustUpImage.setImageResource(R.mipmap.moment_duoji_up);
			adjustUpThread = new AdjustUpThread();
			adjustUpThread.start();
			adjustUpPressed = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (adjustUpPressed) {
				if (adjustUpThread != null) {
				// The thread's loop watches gimbalActive, cleared two lines below, and that is
				// what ends it.
				gimbalUpRunning = false;}
				adjustUpImage.setImageResource(R.mipmap.moment_duoji_up_w);

				gimbalActive = false;

				adjustUpPressed = false;
			}
			break;

		default:
			break;
		}

		break;
	 	// Pressing starts a new AdjustDownThread that raises slot 7 until release clears
	 	// gimbalActive.
	 	case R.id.ib_adjust_down:
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			gimbalActive = true;
			adjustDownImage.setImageResource(R.mipmap.moment_duoji_down);
			adjustDownThread = new AdjustDownThread();
			adjustDownThread.start();
			adjustDownPressed = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (adjustDownPressed) {
				if (adjustDownThread != null) {
				gimbalActive = false;}
				adjustDownImage.setImageResource(R.mipmap.moment_duoji_down_w);
				gimbalActive = false;
				adjustDownPressed = false;

			}
			break;

		default:
			break;
		}

	 		break;

		default:
			break;
		}

		return true;
	}

	@Override
	public void onTrackLost() {
		Log.w("GPS Services", "onTrackLost");

		followRectView.setUnTrackedRect(null);
		if (followController.getMode() == FollowMode.CUSTOM) {
			followRectView.setSelectable(true);
		}

    	setFollowControlValue(1500, 1500, 1, 0);

    }

	/**
	 * Writes the same neutral values as initRcOutputs: slot 7 at 1000 and the rest at 1500. The
	 * takeoff sequences call it right after the velocity command.
	 */
	public void resetRcChannels() {
		for (int i = 0; i < rcChannels.length; i++) {
			if (i == 7) {
				rcChannels[i] = 1000;
			} else {
				rcChannels[i] = 1500;
			}
		}
    }

	/**
	 * Cancels both timers and nulls them, so a second call does nothing. Zeroing timerTick makes a
	 * later watchdog start from a fresh count.
	 */
	public void stopTimers() {
		if (sensorTimer != null) {
			sensorTimer.cancel();
			sensorTimer = null;
		}
		if (wifiTimer != null) {
			wifiTimer.cancel();
			wifiTimer = null;
		}
		timerTick = 0;
	}

	/**
	 * Returns true when the camera reports fewer than one free photo, which covers 0 and negative
	 * counts.
	 */
	public boolean isSdCardMissing() {
		int videoState = cameraManager.getFreePhotoCount();
		return (videoState < 1);
	}

	/**
	 * Refreshes the camera's video size list and selects its last entry. With an empty list, the
	 * index passed to selectItem is -1.
	 */
	class MediaListThread extends Thread {

		@Override
		public void run() {
			GlobalInfo.getInstance().getCurrentCamera().getVideoSizeList().refresh();
			String[] names = GlobalInfo.getInstance().getCurrentCamera().getVideoSizeList().getValueNames();
			GlobalInfo.getInstance().getCurrentCamera().getVideoSizeList().selectItem(names.length - 1);
			super.run();
		}

	}

	/**
	 * Every 20 ms, lowers throttleValue by 5 down to 1000 and writes it to slot 7, even once the
	 * floor is reached. Going from 1800 to 1000 takes 160 steps, about 3.2 s.
	 */
	class AdjustUpThread extends Thread {
		@Override
		public void run() {
			try {
				while (gimbalActive) {
					Thread.sleep(20);
					if (throttleValue > 1000) {
						throttleValue -= 5;
					}
					rcChannels[7] = throttleValue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * Every 20 ms, raises throttleValue by 5 up to 1800 and writes it to slot 7. Going from 1000
	 * to 1800 takes 160 steps, about 3.2 s.
	 */
	class AdjustDownThread extends Thread {
		@Override
		public void run() {
			try {
				while (gimbalActive) {
					Thread.sleep(20);
					if (throttleValue < 1800) {
						throttleValue += 5;
					}
					Log.d("\u8235\u673a", "8" + throttleValue);
					rcChannels[7] = throttleValue;
					Log.d("\u8235\u673a", "9" + throttleValue);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * Writes 4 to the camera timer on its own thread, so the dingshi click handler does not wait
	 * on the camera call.
	 */
	class StartPhotoThread extends Thread {
		@Override
		public void run() {
			GlobalInfo.getInstance().getCurrentCamera().getTimer().setValue(4);
			super.run();
		}
	}
}
