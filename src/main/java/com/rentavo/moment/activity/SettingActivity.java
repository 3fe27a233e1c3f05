/*
 * Opens one of four settings screens: joystick mode, camera settings, sensitivity and disk
 * calibration. Each tap starts the chosen screen and finishes this one, so those screens come back
 * by starting SettingActivity again, as RockerActivity and SensitivityActivity do.
 */
package com.rentavo.moment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.rentavo.moment.R;

/**
 * 系统设置界面
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    private ImageButton rockerSwitchButton;
    private ImageButton photoButton;
    private ImageButton calibrationButton;
    private ImageButton sensitivityButton;

    private int selectedItem = 0;

    private void initViews() {
        rockerSwitchButton = (ImageButton)findViewById(R.id.rocker_switch);
        photoButton = (ImageButton)findViewById(R.id.setting_photo);
        sensitivityButton = (ImageButton) findViewById(R.id.sensitivity);
        calibrationButton = (ImageButton) findViewById(R.id.disk_calibration);
    }

    private void setListeners() {
        rockerSwitchButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        sensitivityButton.setOnClickListener(this);
        calibrationButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        setListeners();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch(view.getId()){
            case R.id.rocker_switch:
                intent = new Intent(SettingActivity.this, RockerActivity.class);
                startActivity(intent);
                // Finishing here means the child screen's back button must start this activity
                // again rather than return to it.
                finish();
                break;

            case R.id.setting_photo:
                intent = new Intent(SettingActivity.this, CamerasettingActivity.class);
                startActivity(intent);
                // Only the camera settings entry also broadcasts the "stop_preview" action, for
                // any receiver registered for it, before this screen closes.
                sendBroadcast(new Intent("stop_preview"));
                finish();
                break;

            case R.id.sensitivity:
                intent = new Intent(SettingActivity.this, SensitivityActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.disk_calibration:
                intent = new Intent(SettingActivity.this, DiskCalibrationActivity.class);
                startActivity(intent);
                finish();
                break;
        }


    }
}
