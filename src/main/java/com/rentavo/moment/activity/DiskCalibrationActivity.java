/*
 * Calibration settings screen with a compass tab and an accelerometer tab; the chosen tab is saved
 * in prefs under "modesss". The calibration buttons start a compass or accelerometer calibration
 * through CalibrationController only when Constants.statusCode is 8. Progress comes back as
 * broadcasts caught by stateReceiver, which is added to the app in onCreate and removed in
 * onDestroy. Calibration broadcasts make handleCompassStatus read the drone's status text and
 * drive the progress dialogs, the button state and the shared Constants.linkState. calibrationStep
 * keeps the last phase and decides whether the back button may leave and whether the accelerometer
 * tab switches.
 */
package com.rentavo.moment.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.R;
import com.rentavo.moment.STDroidPlannerApp;
import com.rentavo.moment.constants.Constants;
import com.rentavo.moment.protocol.CalibrationController;
import com.rentavo.moment.util.PrefsStore;
import com.rentavo.moment.view.LoadingDialog;

public class DiskCalibrationActivity extends Activity implements View.OnClickListener{
    private RelativeLayout accelerometerLayout;
    private RelativeLayout compassLayout;
    private Button calibrationButton;
    private Button compassButton;
    private Button accelerometerButton;
    private Button accelerometersButton;
    private DroneApi drone;
    private Context context;
    private ImageButton backButton;
    private int lastState=0;
    private  int lastStep=0;
    /**
     * Phase codes: 1 horizontal compass pass running, 2 horizontal failed, 3 vertical pass
     * running, 4 vertical failed, 5 compass done good or normal, 6 compass done bad, 7
     * accelerometer succeeded, 8 accelerometer started, 9 compass started, 11 armed, 12 not armed.
     * 0 means nothing has happened yet.
     */
    private int calibrationStep = 0;//校准的步骤
    /**
     * Static, so the static block fills it once and every instance of this activity shares the
     * same filter.
     */
    private static final IntentFilter intentFilter = new IntentFilter();
    /**
     * 1 means the accelerometer tab and 10 the compass tab. It is written to prefs on each tab
     * click and read back in onCreate.
     */
    private int selectedMode = 0;//选中的校准界面
    /**
     * Each show call replaces this field, so the dismiss helpers act only on the dialog shown
     * last.
     */
    public LoadingDialog horizontalDialog;//水平校准对话框
    public LoadingDialog verticalDialog;//垂直校准指南针对话框
    /**
     * Counts compass-doing-xy updates. After the 12th update it goes back to 1, and it resets to 0
     * when the compass pass finishes or fails.
     */
    public int compassStep = 0;
    static {
        // Every action listed here reaches stateReceiver. STATE_ARMING only updates
        // calibrationStep, and the connection actions only toggle the compass button.
        intentFilter.addAction("com.simtoo.simtoodrone.STATE_CONNECTED");//连接成功的广播
        intentFilter.addAction("com.simtoo.simtoodrone.STATE_DISCONNECTED");//断开连接的广播
        intentFilter.addAction("com.simtoo.simtoodrone.CALIBRATION_MAG_STARTED");//校准磁力计开始发射广播
        intentFilter.addAction("com.simtoo.simtoodrone.CALIBRATION_MAG_ESTIMATION");
        intentFilter.addAction("com.simtoo.simtoodrone.CALIBRATION_MAG_COMPLETED");//校准磁力计完成的广播
        intentFilter.addAction("com.simtoo.simtoodrone.CALIBRATION_IMU");//加速度计校准的广播
        intentFilter.addAction("com.simtoo.simtoodrone.HEARTBEAT_TIMEOUT");//心跳包超时广播
        intentFilter.addAction("com.simtoo.simtoodrone.CALIBRATION_IMU_TIMEOUT");//加速度计校准超时的广播
        intentFilter.addAction("com.simtoo.simtoodrone.STATE_ARMING");

    }
    /**
     * No data is taken from the intent besides its action. For calibration actions the receiver
     * re-reads the current status text from the drone through handleCompassStatus.
     */
    private final BroadcastReceiver stateReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action=intent.getAction();
            Log.d("jiaozhuns","212121212121212222222222"+action);
            if("com.simtoo.simtoodrone.STATE_CONNECTED".equals(action)){//连接成功
                calibrationButton.setEnabled(true);
            }else if("com.simtoo.simtoodrone.STATE_DISCONNECTED".equals(action)){//断开连接
                calibrationButton.setEnabled(false);
            }else if("com.simtoo.simtoodrone.CALIBRATION_MAG_STARTED".equals(action)||"com.simtoo.simtoodrone.CALIBRATION_MAG_ESTIMATION".equals(action)||"com.simtoo.simtoodrone.CALIBRATION_MAG_COMPLETED".equals(action)||"com.simtoo.simtoodrone.CALIBRATION_IMU".equals(action)||"com.simtoo.simtoodrone.HEARTBEAT_TIMEOUT".equals(action)||"com.simtoo.simtoodrone.CALIBRATION_IMU_TIMEOUT".equals(action)){
                handleCompassStatus();
            } else if ("com.simtoo.simtoodrone.CALIBRATION_MAG_ESTIMATION".equals(action) || "com.simtoo.simtoodrone.CALIBRATION_MAG_COMPLETED".equals(action)) {
            } else if ("com.simtoo.simtoodrone.STATE_ARMING".equals(action)) {
                // Both 11 and 12 differ from 1 and 3, so an arming broadcast during a compass pass
                // makes the back button leave the screen again.
                if (drone.getStatusHandler().isArmed()) {
                       calibrationStep = 11;
                   }else {
                   calibrationStep = 12;
                   }
            }
        }
    };
    private void bindViews() {
        accelerometerLayout = (RelativeLayout) findViewById(R.id.rl_Accelerometer);
        compassLayout = (RelativeLayout) findViewById(R.id.rl_compass);
        calibrationButton = (Button) findViewById(R.id.btn_calibration);
        accelerometerButton = (Button) findViewById(R.id.btn_accelerometer);
        compassButton = (Button) findViewById(R.id.btn_compass);
        accelerometersButton = (Button) findViewById(R.id.btn_Accelerometers);
        backButton = (ImageButton) findViewById(R.id.setting_disk_back);
    }
    private void bindListeners() {
        calibrationButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        compassButton.setOnClickListener(this);
        accelerometerButton.setOnClickListener(this);
        accelerometersButton.setOnClickListener(this);
    }
    /**
     * Calls dismiss on the field directly, so it relies on showHorizontalDialog having created a
     * dialog before.
     */
    private void dismisshorizontalDialog(){
        horizontalDialog.dismiss();
    }

    /**
     * Branches on substrings of the status text, in this order. Each finishing branch sets
     * Constants.linkState to 3344 and makes the calibration button clickable again.
     */
    private void handleCompassStatus() {
        // Order matters: a status that contains several of these markers is handled only by the
        // first branch that matches.
        String status = drone.getCalibrationHandler().getStatus();
            Log.d("jiaozhuns","000000000000000"+status);
            // Every progress update closes the current horizontal dialog and shows a new one.
            // After the 12th update the counter returns to 1, so the 13th acts like the 2nd.
            if (status.contains("compass-doing-xy")) {
                compassStep += 1;
                Log.d("jiaozhuns", "1111111111111" + compassStep);
                // The first update has no dialog open yet, so it only shows one. Every later step
                // dismisses the previous dialog first, so only one stays on screen.
                if (compassStep==1) {

                    showHorizontalDialog(false);
                    calibrationButton.setClickable(false);
                    calibrationStep = 1;
                } else if (compassStep==2){
                    dismisshorizontalDialog();
                    showHorizontalDialog(false);
                    calibrationButton.setClickable(false);
                    calibrationStep = 1;
                } else if (compassStep==3){
                    dismisshorizontalDialog();
                    showHorizontalDialog(false);
                    calibrationButton.setClickable(false);
                    calibrationStep = 1;
                } else if (compassStep==4){
                    dismisshorizontalDialog();
                    showHorizontalDialog(false);
                    calibrationButton.setClickable(false);
                    calibrationStep = 1;
                } else if (compassStep==5){
                    dismisshorizontalDialog();
                    showHorizontalDialog(false);
                    calibrationButton.setClickable(false);
                    calibrationStep = 1;
                } else if (compassStep==6){
                    dismisshorizontalDialog();
                    showHorizontalDialog(false);
                    calibrationButton.setClickable(false);
                    calibrationStep = 1;
                } else if (compassStep==7){
                    dismisshorizontalDialog();
                    showHorizontalDialog(false);
                    calibrationButton.setClickable(false);
                    calibrationStep = 1;
                } else if (compassStep==7){
                    dismisshorizontalDialog();
                    showHorizontalDialog(false);
                    calibrationButton.setClickable(false);
                    calibrationStep = 1;
                } else if (compassStep==8){
                    dismisshorizontalDialog();
                    showHorizontalDialog(false);
                    calibrationButton.setClickable(false);
                    calibrationStep = 1;
                } else if (compassStep==9){
                    dismisshorizontalDialog();
                    showHorizontalDialog(false);
                    calibrationButton.setClickable(false);
                    calibrationStep = 1;
                } else if (compassStep==10){
                    dismisshorizontalDialog();
                    showHorizontalDialog(false);
                    calibrationButton.setClickable(false);
                    calibrationStep = 1;
                } else if (compassStep==11){
                    dismisshorizontalDialog();
                    showHorizontalDialog(false);
                    calibrationButton.setClickable(false);
                    calibrationStep = 1;
                } else if (compassStep==12){
                    dismisshorizontalDialog();
                    showHorizontalDialog(false);
                    calibrationButton.setClickable(false);
                    calibrationStep = 1;
                    compassStep = 1;
                }
            }
        else if(status.contains("compass-xy-error")){
                    Log.d("jiaozhuns","8888888888888888");
                    compassStep = 0;
                    dismisshorizontalDialog();
                    Log.d("jiaozhuns","9999999999999999");
                    // Duration 1 is the value of Toast.LENGTH_LONG.
                    Toast.makeText(this,R.string.calibrating_level_failed,1).show();
                    Log.d("jiaozhuns","10000000000000000");
                    calibrationButton.setTextColor(getResources().getColor(R.color.textGray));
                    calibrationButton.setSelected(false);
                    calibrationButton.setClickable(true);
                    // Phase 2 is outside 1 and 3, so the back button and the accelerometer tab
                    // work again.
                    calibrationStep = 2;
                    Constants.linkState=3344;
        }else if (status.contains("compass-doing-z")){
                    calibrationButton.setClickable(false);
                    dismisshorizontalDialog();
                    showVerticalDialog(false);
                    calibrationStep = 3;
                }
        else if(status.contains("compass-z-error")){
                    // Both dialogs are dismissed here, so both must have been shown before this
                    // status arrives.
                    compassStep = 0;
                    dismisshorizontalDialog();
                    dismissverticalDialog();
                    Toast.makeText(this,R.string.calibration_vertical_failed,1).show();
                    calibrationButton.setClickable(true);
                    calibrationButton.setTextColor(getResources().getColor(R.color.textGray));
                    calibrationButton.setSelected(false);
                    calibrationStep = 4;
                    Constants.linkState=3344;
        }else if(status.contains("compass-done-good")){
                    compassStep=0;
                    dismissverticalDialog();
                    dismisshorizontalDialog();
                    Toast.makeText(this,R.string.calibrated_successfully,1).show();

                    calibrationButton.setTextColor(getResources().getColor(R.color.textGray));
                    calibrationButton.setSelected(false);
                    calibrationButton.setClickable(true);
                    calibrationStep = 5;
                    Constants.linkState=3344;

        }else if(status.contains("compass-done-normal")){
                    compassStep=0;
                    dismisshorizontalDialog();
                    dismissverticalDialog();
                    Toast .makeText(this,R.string.good_order,1).show();
                    calibrationButton.setTextColor(getResources().getColor(R.color.textGray));
                    calibrationButton.setSelected(false);
                    calibrationButton.setClickable(true);
                    calibrationStep = 5;
                    Constants.linkState=3344;

        }else if(status.contains("compass-done-bad")){
                    compassStep=0;
                    dismisshorizontalDialog();
                    dismissverticalDialog();
                    Toast.makeText(this,R.string.calibration_failed,1).show();
                    calibrationButton.setTextColor(getResources().getColor(R.color.textGray));
                    calibrationButton.setSelected(false);
                    calibrationButton.setClickable(true);
                    calibrationStep = 6;
                    Constants.linkState=3344;

        } else if(status.contains("Calibration successful")){
                    Toast.makeText(this, R.string.accelerometer_successful, Toast.LENGTH_SHORT).show();
                        accelerometersButton.setTextColor(getResources().getColor(R.color.textGray));
                        accelerometersButton.setSelected(false);
                        calibrationStep = 7;
                        Constants.linkState = 3344;
        }
    }
    /**垂直校准指南针对话框消失**/
    public void dismissverticalDialog() {

        verticalDialog.dismiss();
    }
    /**水平指南针对话框**/
    public void showHorizontalDialog(boolean show) {
        // Uses the context field, which onCreate sets after binding the views.
        horizontalDialog = LoadingDialog.show(context,
                R.string.calibrating_horizontal_surface, show, null);
    }
    /**
     * 垂直校准指南针对话框
     */
    public void showVerticalDialog(boolean show) {
        verticalDialog = LoadingDialog.show(context, R.string.aligning_vertical_surfaces,
                show, null);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_disk_back:
                //返回
                    if (calibrationStep == 1 || calibrationStep == 3) {
                        Toast.makeText(this, R.string.calibration_progress, Toast.LENGTH_LONG).show();
                    } else if (calibrationStep == 4 || calibrationStep == 2 || calibrationStep == 5 || calibrationStep == 6) {
                        Intent intent = new Intent(this, SettingActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    } else {
                        Intent intent = new Intent(this, SettingActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    }
                break;
            case R.id.btn_accelerometer:
                // During a compass pass the tab does not switch, but selectedMode is still saved
                // as 1 below. Reopening the screen then shows the accelerometer tab.
                if (calibrationStep == 1 || calibrationStep == 3) {
                    //不做任何操作
                } else if (calibrationStep == 4 || calibrationStep == 2 || calibrationStep == 5 || calibrationStep == 6) {
                    //隐藏指南针校准界面并显示加速度校准界面
                    compassButton.setTextColor(getResources().getColor(R.color.textGray));
                    compassButton.setSelected(false);
                    accelerometerButton.setTextColor(getResources().getColor(R.color.textBlue));
                    accelerometerButton.setSelected(true);
                    compassLayout.setVisibility(View.GONE);
                    accelerometerLayout.setVisibility(View.VISIBLE);
                } else {
                    //隐藏指南针校准界面并显示加速度校准界面
                    compassButton.setTextColor(getResources().getColor(R.color.textGray));
                    compassButton.setSelected(false);
                    accelerometerButton.setTextColor(getResources().getColor(R.color.textBlue));
                    accelerometerButton.setSelected(true);
                    compassLayout.setVisibility(View.GONE);
                    accelerometerLayout.setVisibility(View.VISIBLE);
                }
                // Saved after the branches, so it is stored in every phase.
                selectedMode = 1;
                PrefsStore.saveInt(this, "modesss", selectedMode);
                break;
            case R.id.btn_compass:
                // Both branches make the same changes, so the compass tab opens in every phase.
                if (calibrationStep == 7) {
                        //隐藏加速度校准界面并显示指南针校准界面
                    compassButton.setTextColor(getResources().getColor(R.color.textBlue));
                    compassButton.setSelected(true);
                    accelerometerButton.setTextColor(getResources().getColor(R.color.textGray));
                    accelerometerButton.setSelected(false);
                    compassLayout.setVisibility(View.VISIBLE);
                    accelerometerLayout.setVisibility(View.GONE);
                }
                else {
                        //隐藏加速度校准界面并显示指南针校准界面
                    compassButton.setTextColor(getResources().getColor(R.color.textBlue));
                    compassButton.setSelected(true);
                    accelerometerButton.setTextColor(getResources().getColor(R.color.textGray));
                    accelerometerButton.setSelected(false);
                    compassLayout.setVisibility(View.VISIBLE);
                    accelerometerLayout.setVisibility(View.GONE);
                }
                    selectedMode = 10;
                    PrefsStore.saveInt(this, "modesss", selectedMode);
                    break;
            case R.id.btn_Accelerometers://按钮点击事件
                // constantM becomes 2233 even when calibration does not start. Calibration starts
                // only when Constants.statusCode is 8.
                Constants.linkState=2233;
                // A statusCode of 7, or any value other than 8, leaves the phase and the button as
                // they were; only linkState changes.
                if (Constants.statusCode != 7){
                    if(Constants.statusCode == 8){
                        accelerometersButton.setClickable(true);
                        accelerometersButton.setTextColor(getResources().getColor(R.color.textBlue));
                        accelerometersButton.setSelected(true);

                        Constants.constantI = 992992;
                        CalibrationController.startAccelerometerCalibration(drone);
                        Toast.makeText(this, R.string.accelerometers, Toast.LENGTH_SHORT).show();
                        Constants.linkState=2233;
                        // Phase 8 is not 1 or 3, so the back button stays usable while the
                        // accelerometer calibrates.
                        calibrationStep = 8;
                    }
                }
                break;
            case R.id.btn_calibration:
                //开始校准指南针
                Constants.linkState=2233;
                // Same gate as the accelerometer button. Once started, compass progress arrives as
                // broadcasts that handleCompassStatus turns into dialogs.
                if (Constants.statusCode != 7){
                    if(Constants.statusCode == 8 ){
                        calibrationButton.setClickable(true);
                        calibrationButton.setTextColor(getResources().getColor(R.color.textBlue));
                        calibrationButton.setSelected(true);
                        CalibrationController.startCompassCalibration(drone);
                        // Phase 9 lasts until the first compass-doing-xy status sets it to 1.
                        calibrationStep = 9;
                    }
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is added to the app object rather than to this activity, so onDestroy must
        // remove it.
        STDroidPlannerApp.getApp().addReceiver(stateReceiver, intentFilter);
        drone =STDroidPlannerApp.getApp().getDroneApi();//获取无人机接口
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disk_calibration);
        bindViews();
        bindListeners();
        // The progress dialogs created in handleCompassStatus use this context.
        context=this;
        // The default 10 shows the compass tab on first use. A stored value other than 1 or 10
        // leaves both layouts as the layout file defines them.
        int state = PrefsStore.loadInt(this, "modesss", 10);
        if (state == 1) {//点击加速度传感器
            accelerometerButton.setTextColor(getResources().getColor(R.color.textBlue));
            accelerometerButton.setSelected(true);
            accelerometerLayout.setVisibility(View.VISIBLE);
            compassLayout.setVisibility(View.GONE);
        } else if (state == 10) {
            compassButton.setTextColor(getResources().getColor(R.color.textBlue));
            compassButton.setSelected(true);
            compassLayout.setVisibility(View.VISIBLE);
            accelerometerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the drone link to connect as the screen closes, then removes the receiver so no
        // later broadcast reaches this destroyed activity.
        drone.getLink().connect();
        STDroidPlannerApp.getApp().removeReceiver(stateReceiver);
    }
}
