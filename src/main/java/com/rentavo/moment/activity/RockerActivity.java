/*
 * Lets the user pick one of two joystick modes, stored in default shared preferences under
 * "rocker" as 1 or 2. initViews reads the saved value and highlights the matching button and its
 * mode image. A tap on either button updates the highlight, saves the new value and sends the same
 * number as a message to MainActivity.modeHandler. The back button starts SettingActivity again
 * and closes this screen, since SettingActivity finishes itself when it opens this one.
 */
package com.rentavo.moment.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rentavo.moment.R;
import com.rentavo.moment.STDroidPlannerApp;

/**
 * 摇杆操作模式切换界面
 */
public class RockerActivity extends Activity implements View.OnClickListener {
    /** 返回按钮*/
    private ImageButton backButton;
    /** 模式一按钮*/
    private Button rockerAButton;
    /** 模式二按钮*/
    private Button rockerJButton;

    /** 模式一使能*/
    private ImageView switchAImage;
    /** 模式二使能*/
    private ImageView switchJImage;

    /**
     * Default shared preferences; holds the "rocker" key read in initViews and written on each
     * mode tap.
     */
    private SharedPreferences prefs;

    /**
     * 按语言环境设置模式说明图片
     */
    private void setFlagImages() {
        // Either locale branch assigns the same pair of images.
        boolean isCnEnv = STDroidPlannerApp.getApp().isChineseLocale(this);
        if (isCnEnv) {
            switchJImage.setImageResource(R.mipmap.japan_en);
            switchAImage.setImageResource(R.mipmap.usa_en);
        } else {
            switchJImage.setImageResource(R.mipmap.japan_en);
            switchAImage.setImageResource(R.mipmap.usa_en);
        }
    }

    /**
     * 初始化UI显示界面
     */
    private void initViews() {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        backButton = (ImageButton)findViewById(R.id.setting_back);
        rockerAButton = (Button)findViewById(R.id.btnSocker_a);
        rockerJButton = (Button)findViewById(R.id.btnSocker_j);
        switchJImage = (ImageView)findViewById(R.id.rl_rocker_switch_j);
        switchAImage = (ImageView)findViewById(R.id.rl_rocker_switch_a);

        // Defaults to 1 when nothing has been saved; a value other than 1 or 2 leaves the views in
        // their layout state with no button selected.
        int rockerMode = prefs.getInt("rocker", 1);

        if(rockerMode == 1){
            switchJImage.setVisibility(View.GONE);
            rockerAButton.setSelected(true);
            rockerAButton.setTextColor(getResources().getColor(R.color.textBlue));
            switchAImage.setVisibility(View.VISIBLE);
        }else if(rockerMode == 2){
            switchAImage.setVisibility(View.GONE);
            rockerJButton.setSelected(true);
            rockerJButton.setTextColor(getResources().getColor(R.color.textBlue));
            switchJImage.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 设置触发监听
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        rockerAButton.setOnClickListener(this);
        rockerJButton.setOnClickListener(this);
        switchAImage.setOnClickListener(this);
        switchJImage.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rocker);
        // initViews must run first, because setFlagImages and setListeners use the views it looks
        // up.
        initViews();
        setFlagImages();
        setListeners();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.setting_back:
                // SettingActivity is started anew because it finished itself when it opened this
                // screen.
                startActivity(new Intent(RockerActivity.this, SettingActivity.class));
                finish();
                break;

            case R.id.btnSocker_a:
                switchJImage.setVisibility(View.GONE);
                rockerAButton.setSelected(true);
                rockerAButton.setTextColor(getResources().getColor(R.color.textBlue));
                rockerJButton.setSelected(false);
                rockerJButton.setTextColor(getResources().getColor(R.color.textGray));
                switchAImage.setVisibility(View.VISIBLE);
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so a later initViews reads 1.
                prefs.edit().putInt("rocker", 1).apply();

                // The message's what value equals the stored mode; MainActivity.modeHandler is a
                // static field and must already be set, or this throws.
                MainActivity.modeHandler.sendEmptyMessage(1);
                break;

            case R.id.btnSocker_j:
                // Same steps as the mode-one case with the roles of the two buttons and images
                // swapped, storing and sending 2.
                switchAImage.setVisibility(View.GONE);
                rockerJButton.setSelected(true);
                rockerJButton.setTextColor(getResources().getColor(R.color.textBlue));
                rockerAButton.setSelected(false);
                rockerAButton.setTextColor(getResources().getColor(R.color.textGray));
                switchJImage.setVisibility(View.VISIBLE);
                prefs.edit().putInt("rocker", 2).apply();
                MainActivity.modeHandler.sendEmptyMessage(2);
                break;
        }
    }
}
