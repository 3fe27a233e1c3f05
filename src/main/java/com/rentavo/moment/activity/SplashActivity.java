/*
 * Launch screen that loads OpenCV, copies a face-detection cascade from raw resources into private
 * storage to build the shared classifier, asks once for storage permissions and routes taps to
 * other screens. A connect tap posts message 6 to disable the button and show a loading dialog. A
 * worker thread then creates or rechecks the camera session, sets the camera clock when supported,
 * and posts 0 on success or 1 on failure. connectHandler handles these on the main thread: 0
 * dismisses the dialog and opens MainActivity, and 1 re-enables the button and shows a failure
 * toast.
 */
package com.rentavo.moment.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.R;
import com.rentavo.moment.STDroidPlannerApp;
import com.rentavo.moment.camera.control.CameraSettings;
import com.rentavo.moment.camera.core.CameraSession;
import com.rentavo.moment.camera.global.App.GlobalInfo;
import com.rentavo.moment.constants.Constants;
import com.rentavo.moment.util.PrefsStore;
import com.rentavo.moment.view.ConnectDialog;
import com.rentavo.moment.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.opencv.android.OpenCVLoader;
import org.opencv.objdetect.CascadeClassifier;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

	private STDroidPlannerApp app;
	private DroneApi drone;
	
	public CameraSession connection;
    private ImageView webIcon;
	private ImageButton mediaModeButton;
	private ImageButton userButton;
	private Button connectButton;
	private Button rockerButton;
	private TextView mediaTextView;

	private int stage = 0;
	public LoadingDialog progressDialog;
	private ConnectDialog connectingDialog; // 转圈

	private Context context;
	private WebView webView;
	private SharedPreferences preferences;
	private String cascadePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/haarcascade_frontalface_alt2.xml";

	/**
	 * Set by copyCascade during onCreate and shared statically with other screens; if copying or
	 * loading throws, the exception is only logged and the field keeps its previous value.
	 */
	public static CascadeClassifier faceCascade;

	/**
	 * 程序入口,OpenCV的初始化
	 * **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash); // 设置主线
		webIcon = (ImageView)findViewById(R.id.ib_web);
		requestStoragePermission();
		if (STDroidPlannerApp.getApp().isChineseLocale(this))
			webIcon.setImageResource(R.drawable.moment_wen_zh);
		else
			webIcon.setImageResource(R.drawable.moment_wen_zh);

		webView = (WebView) findViewById(R.id.webview);
		// On failure only an error is logged and startup still goes on into copyCascade.
		if (!OpenCVLoader.initDebug())
			Log.e("log_wons", "OpenCV init error");
		copyCascade();

		bindViews();
		bindClicks();
		initApp();
		
		// showConnecting hands this field to LoadingDialog; it is set before any click can call
		// connect, because clicks are delivered only after onCreate returns.
		context = this;
		GlobalInfo.getInstance().setCurrentActivity(this);
	}

	private void initApp() {
		app = (STDroidPlannerApp) getApplication();
		drone = app.getDroneApi();
		// This second lookup replaces the first, so the DroneApi from getApp is the one
		// kept.
		drone = STDroidPlannerApp.getApp().getDroneApi();
	}

	private void bindClicks() {
		connectButton.setOnClickListener(this);
		mediaModeButton.setOnClickListener(this);
		userButton.setOnClickListener(this);
		mediaTextView.setOnClickListener(this);
		webIcon.setOnClickListener(this); // 绑定点击
		rockerButton.setOnClickListener(this);
	}

	private void bindViews() {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		rockerButton = (Button) findViewById(R.id.btn_rocker);
		mediaModeButton = (ImageButton) findViewById(R.id.mediaMode);
		userButton = (ImageButton) findViewById(R.id.user);
		mediaTextView = (TextView) findViewById(R.id.tvMedia);
		connectButton = (Button) findViewById(R.id.connect);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (connection != null) {
			connection.isReady();
			connection = null;
		}
	}

	/**
	 * Message 6 is queued before the worker starts, so the main thread handles it and creates
	 * progressDialog before it handles the worker's 0 or 1, which dismissProgress depends on.
	 */
	private void connect() {
		connectHandler.obtainMessage(6).sendToTarget();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The session is kept across taps. An existing one is only re-checked with
				// isReady, not rebuilt. The worker keeps its own reference, because onDestroy may
				// clear the field while it runs.
				CameraSession session = connection;
				if (null == session)
					connection = session = new CameraSession();
				else
					session.isReady();

				// Two checks must both pass: a session that is not connected, or one that is
				// connected but not online, both end in message 1.
				if (!session.getGlobalState().isConnected()) {
					connectHandler.obtainMessage(1).sendToTarget();
				} else {
					if (session.getGlobalState().isOnline()) {
						// The session is registered globally before initialize, so other code
						// reading the current camera sees it from this point on.
						GlobalInfo.getInstance().setCurrentCamera(session);
						session.initialize();
						// Cameras with a cached 0x5011 or 0xD803 value get the phone clock, in the
						// default time zone. "yyyyMMdd HHmmss" becomes "yyyyMMddTHHmmss.0": the
						// space turns into T and ".0" is appended.
						if (CameraSettings.getInstance().isPropertySupported(0x5011)) {
							long timeDate = System.currentTimeMillis();
							Date date = new Date(timeDate);
							SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd HHmmss");
							String dateTime = f.format(date).replaceAll(" ", "T") + ".0";
							CameraSettings.getInstance().setStringSetting(dateTime);
						} else if (CameraSettings.getInstance().isPropertySupported(0xD803)) {
							long timeDate = System.currentTimeMillis();
							Date date = new Date(timeDate);
							SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd HHmmss");
							String dateTime = f.format(date).replaceAll(" ", "T") + ".0";
							CameraSettings.getInstance().setTextSetting(dateTime);
						}
						// Success is reported whether or not either clock property was supported.
						connectHandler.obtainMessage(0).sendToTarget();
					} else {
						connectHandler.obtainMessage(1).sendToTarget();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Created on the main thread by the field initializer, so its messages run there and may touch
	 * views and dialogs; 0 is success, 1 is failure and 6 is the connect start.
	 */
	private final Handler connectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("AppStart", "what =  " + msg.what);
			switch (msg.what) {
			case 0:
				dismissProgress();
				enterMain();
				break;
			case 1:
				dismissProgress();
				// Re-enabled only on failure; on success enterMain re-enables the button.
				SplashActivity.this.connectButton.setClickable(true);
				Toast.makeText(getApplicationContext(), R.string.Connection_failed, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				SplashActivity.this.connectButton.setClickable(false);
				showConnecting(false);
				break;
			}
		}
	};

	/**
	 * Assumes showConnecting already ran through message 6; progressDialog is replaced on each
	 * connect attempt.
	 */
	private void dismissProgress() {
		progressDialog.dismiss();
	}

	private Handler dismissHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (connectingDialog != null && connectingDialog.isShowing())
				connectingDialog.dismiss();
		}
	};

	/**
	 * CascadeClassifier loads from a file path, not from a resource stream, so the raw resource is
	 * first written to a private app directory and the classifier is built from that copy's
	 * absolute path.
	 */
	private void copyCascade() {
		try {
			// load cascade file from application resources
			InputStream is = getResources().openRawResource(R.raw.lbpcascade_frontalface);
			File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);

			File cascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
			// Opening without append truncates any copy left from an earlier launch, so the file
			// is rewritten in full each time.
			FileOutputStream os = new FileOutputStream(cascadeFile);

			byte[] buffer = new byte[4096];
			int bytesRead;
			try {
				// Copies in chunks of up to 4096 bytes until read returns -1; only the bytesRead
				// count from each read is written.
				while ((bytesRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
			} finally {
				is.close();
				os.close();
			}

			faceCascade = new CascadeClassifier(cascadeFile.getAbsolutePath());
		} catch (Exception e) {
			Log.e("OpenCVActivity", "Error loading cascade", e);
		}
	}

	protected void onStart() {
		super.onStart();
		// Connects the drone link if it is down whenever this screen becomes visible again, including on return
		// from MainActivity.
		drone.getLink().connect();
	};

	// 6.0权限
	private static final int REQUEST_CODE = 123;

	/**
	 * The "hasguids" flag is saved as true before the request is made, so the system prompt is
	 * shown at most once per install, whatever the user answers; below API 23 the flag is still
	 * set, because permissions there are granted at install.
	 */
	private void requestStoragePermission() {
		boolean hasguids = PrefsStore.loadBoolean(this, "hasguids", false);
		Log.d("权限", "111" + hasguids);

		if (hasguids == false) {
			PrefsStore.saveBoolean(this, "hasguids", true);
			Log.d("权限", "2222" + hasguids);

			if (android.os.Build.VERSION.SDK_INT >= 23) {
				android.support.v4.app.ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE);
			} else
				return;
		} else
			return;
	}

	/**
	 * 权限申请结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE:
			// Only the first result, read access, is checked; grantResults can be empty when the
			// request is interrupted, and that case shows the toast.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				Toast.makeText(SplashActivity.this, "No CAMERA or AudioRecord permission", Toast.LENGTH_LONG).show();

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each call replaces progressDialog with a new dialog; the flag decides whether the user can
	 * cancel it.
	 */
	public void showConnecting(boolean canCancel) {
		progressDialog = LoadingDialog.show(context, R.string.on_connection, canCancel, null);
	}

	/**
	 * Records the current Wi-Fi SSID through setCurrentIp, re-enables connect for when the user
	 * comes back, connects the drone link, then opens MainActivity on top of this screen.
	 */
	protected void enterMain() {
		WifiManager wifiManager = ((WifiManager) getSystemService(WIFI_SERVICE));
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		GlobalInfo.getInstance().setCurrentIp(wifiInfo.getSSID());
		SplashActivity.this.connectButton.setClickable(true);
		drone.getLink().connect();
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.user:
			intent = new Intent(SplashActivity.this, GuidActivity.class);
			startActivity(intent);
			break;
		case R.id.mediaMode:
			intent = new Intent(SplashActivity.this, MediaActivity.class);
			startActivity(intent);
			break;
		case R.id.ib_web:
			intent = new Intent(SplashActivity.this, WebActivity.class);
			startActivity(intent);
			break;
		case R.id.connect:
			connect();
			// Set as soon as the worker starts, before its result is known.
			Constants.connectFlag = 1;
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and consumes the event, so the default handling is
		// skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
