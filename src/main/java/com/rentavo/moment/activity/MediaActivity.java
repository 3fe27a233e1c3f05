/*
 * Hosts a gallery screen that swaps a local photo fragment and a local video fragment in one
 * container, driven by two toggle buttons. mode records which fragment is showing, so a tap on the
 * already active button does nothing; each switch builds a fresh fragment that replaces the
 * previous one. When the screen is restarted it asks the photo fragment to reload, the back key
 * closes it, and onDestroy clears Glide's memory cache.
 */
package com.rentavo.moment.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.rentavo.moment.R;
import com.rentavo.moment.local.LocalPhotoFragment;
import com.rentavo.moment.local.LocalVideoFragment;

/**
 * 媒体文件界面
 */
public class MediaActivity extends AppCompatActivity implements View.OnClickListener {
    /** 模式切换按钮 (图片切换)*/
    private ImageButton pictureButton;
    /** 模式切换按钮 (视频切换)*/
    private ImageButton videoButton;
    /** 图片显示窗口*/
    private LocalPhotoFragment pictureFragment;
    /** 视频显示窗口*/
    private LocalVideoFragment videoFragment;

    /** 当前显示模式 (0 图片, 1 视频)*/
    private int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        Log.d("编辑","11111");
        bindViews();
        setClickListeners();
        // Photos are shown first, matching the initial mode of 0.
        showPictureFragment();

    }

    /**
     * 绑定UI控件
     */
    private void bindViews(){
        pictureButton = (ImageButton)findViewById(R.id.btn_local_picture);
        videoButton = (ImageButton)findViewById(R.id.btn_local_media);
    }

    /**
     * 设置点击监听
     */
    private void setClickListeners(){
        pictureButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
    }

    /**
     * 使能图片显示界面
     */
    private void showPictureFragment(){
        pictureFragment = new LocalPhotoFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever fragment is already in the container, so only one of the two is
        // attached at a time.
        transaction.replace(R.id.local_contianer, pictureFragment);
        transaction.commit();
        Log.d("编辑", "22222");
    }

    /**
     * 使能视频显示界面
     */
    private void showVideoFragment(){
        videoFragment = new LocalVideoFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.local_contianer, videoFragment);
        transaction.commit();
    }

    /**
     * 刷新照片显示界面
     */
    public void refreshPictures(){
        // pictureFragment is null only before the first showPictureFragment call; after a switch
        // to video it still refers to the last photo fragment created.
        if(pictureFragment != null){
            pictureFragment.reloadPhotos();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_local_picture:
                // Skips the transaction when photos are already shown, so repeated taps do not
                // rebuild the fragment.
                if(mode != 0){
                    showPictureFragment();
                    mode = 0;
                    // The icons swap so the button for the active mode shows one image and the
                    // other button shows its "_w" image.
                    pictureButton.setImageResource(R.mipmap.moment_picture);
                    videoButton.setImageResource(R.mipmap.moment_video_w);
                }
                break;

            case R.id.btn_local_media:
                if(mode != 1){
                    showVideoFragment();
                    mode = 1;
                    pictureButton.setImageResource(R.mipmap.moment_picture_w);
                    videoButton.setImageResource(R.mipmap.moment_vido);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide instance = Glide.get((Context) this);
        // Releases Glide's in-memory image cache once this screen is destroyed.
        instance.clearMemory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isbreak = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true marks the back key as handled, so the superclass's default back
            // handling does not run as well.
            isbreak = true;
            Log.d("退出","退出======");
            MediaActivity.this.finish();


        } else {
            isbreak = super.onKeyDown(keyCode, event);
        }
        return isbreak;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("更新","111112221");
        // onRestart runs when the activity comes back after being stopped, so the photo list is
        // reloaded after another screen was in front.
        refreshPictures();
    }
}
