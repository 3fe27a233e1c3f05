/*
 * Offers three sensitivity levels and remembers the choice. initViews restores the highlight from
 * the "modes" value saved through PrefsStore (1, 2 or 3, default 1). Each button tap sets the
 * shared Constants.sensitivity, highlights that button, clears the other two and saves its level
 * number. The back button starts SettingActivity again and finishes this screen.
 */
package com.rentavo.moment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.rentavo.moment.R;
import com.rentavo.moment.constants.Constants;
import com.rentavo.moment.util.PrefsStore;

/**
 * 灵敏度调节界面
 */
public class SensitivityActivity extends Activity implements View.OnClickListener {
    /** 模式一*/
    private Button primaryButton;
    /** 模式二*/
    private Button intermediateButton;
    /** 模式三*/
    private Button seniorButton;
    /** 返回按钮*/
    private ImageButton backButton;

    /**
     * Last level picked here: 1 primary, 2 intermediate, 3 senior; it stays 0 until a button is
     * tapped and serves only as the value to save.
     */
    private int mode = 0;

    /**
     * 绑定UI控件
     */
    private void initViews() {
        primaryButton = (Button)findViewById(R.id.btn_Primary);
        intermediateButton = (Button)findViewById(R.id.btn_Intermediate);
        seniorButton = (Button)findViewById(R.id.btn_Senior);
        backButton = (ImageButton)findViewById(R.id.setting_sensitivity_back);
        // Restores only the highlight; Constants.sensitivity is not set here and changes only on a
        // tap. A saved value outside 1 to 3 leaves no button selected.
        int savedMode = PrefsStore.loadInt(SensitivityActivity.this,"modes" ,1);
        if(savedMode==1){
            primaryButton.setTextColor(getResources().getColor(R.color.textBlue));
            primaryButton.setSelected(true);
        }else if(savedMode==2){
            intermediateButton.setTextColor(getResources().getColor(R.color.textBlue));
            intermediateButton.setSelected(true);
        }else if(savedMode==3){
            seniorButton.setTextColor(getResources().getColor(R.color.textBlue));
            seniorButton.setSelected(true);
        }
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        primaryButton.setOnClickListener(this);
        intermediateButton.setOnClickListener(this);
        seniorButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensitivity);
        initViews();
        setListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_sensitivity_back:
                // SettingActivity is started anew because it finishes itself when it opens this
                // screen.
                startActivity(new Intent(SensitivityActivity.this, SettingActivity.class));
                finish();
                break;

            case R.id.btn_Primary:
                // Level numbers and sensitivity values differ: level 1 sets 5, level 2 sets 6 and
                // level 3 sets 2, so the saved level cannot be used directly as the sensitivity.
                Constants.sensitivity = 5;
                primaryButton.setTextColor(getResources().getColor(R.color.textBlue));
                primaryButton.setSelected(true);
                intermediateButton.setTextColor(getResources().getColor(R.color.textGray));
                intermediateButton.setSelected(false);
                seniorButton.setTextColor(getResources().getColor(R.color.textGray));
                seniorButton.setSelected(false);
                mode = 1;
                // Saved on every tap, including a repeat tap on the level already chosen.
                PrefsStore.saveInt(SensitivityActivity.this,"modes" ,mode);
                break;

            case R.id.btn_Intermediate:
                Constants.sensitivity = 6;
                intermediateButton.setTextColor(getResources().getColor(R.color.textBlue));
                intermediateButton.setSelected(true);
                primaryButton.setTextColor(getResources().getColor(R.color.textGray));
                primaryButton.setSelected(false);
                seniorButton.setTextColor(getResources().getColor(R.color.textGray));
                seniorButton.setSelected(false);
                mode = 2;
                PrefsStore.saveInt(SensitivityActivity.this,"modes" ,mode);
                break;

            case R.id.btn_Senior:
                Constants.sensitivity = 2;
                seniorButton.setTextColor(getResources().getColor(R.color.textBlue));
                seniorButton.setSelected(true);
                intermediateButton.setTextColor(getResources().getColor(R.color.textGray));
                intermediateButton.setSelected(false);
                primaryButton.setTextColor(getResources().getColor(R.color.textGray));
                primaryButton.setSelected(false);
                mode = 3;
                PrefsStore.saveInt(SensitivityActivity.this,"modes" ,mode);
                break;
        }
    }

}
