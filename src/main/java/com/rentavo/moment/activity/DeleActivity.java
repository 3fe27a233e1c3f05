/*
 * Screen with two image buttons: the share button opens ShareActivity, and the delete button shows
 * a popup built from deledialoglayout at the bottom of the window. onCreate builds the popup
 * before bindViews and bindListeners run, so the popup exists before any click can reach onClick.
 * It also reads the int extra "mode" into a field, with 0 when the extra is absent.
 */
package com.rentavo.moment.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.rentavo.moment.R;

public class DeleActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton shareButton,imageButtonDelete;
    private PopupWindow deleteDialog;
    private View view;
    private int mode;

    private void bindViews() {
        shareButton = (ImageButton) findViewById(R.id.sharefunction);
        imageButtonDelete=(ImageButton) findViewById(R.id.deletion);
    }
    private void bindListeners() {
        shareButton.setOnClickListener(this);
        imageButtonDelete.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        Intent intent=null;
        switch (v.getId()) {
            case R.id.sharefunction:
                intent = new Intent(this, ShareActivity.class);
                startActivity(intent);
                break;
            case R.id.deletion:
                // Anchored to the clicked button's window, centred along the bottom edge with zero
                // x and y offsets.
                deleteDialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dele);
        mode=getIntent().getIntExtra("mode",0);
        view=getLayoutInflater().inflate(R.layout.deledialoglayout, null);
        // The final true makes the popup focusable. Outside touch plus a non-null background
        // drawable let a tap outside the popup dismiss it, even though the drawable has no bitmap.
        deleteDialog = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        deleteDialog.setTouchable(true);
        deleteDialog.setOutsideTouchable(true);
        deleteDialog.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        bindViews();
        bindListeners();
    }
}
