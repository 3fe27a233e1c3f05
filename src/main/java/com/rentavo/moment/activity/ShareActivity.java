/*
 * Shows the share layout and nothing else.
 */
package com.rentavo.moment.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.rentavo.moment.R;

/**
 * 分享界面
 */
public class ShareActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
    }
}
