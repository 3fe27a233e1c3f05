/*
 * Full-screen album preview with three image buttons: two swap a photo or a video gallery fragment
 * into one shared container, and the third opens MediaActivity. The field currentTab records which
 * fragment is shown (0 photos, 1 videos), so tapping the active tab again does nothing. Back uses
 * currentTab to pick which fragment to release before finishing. Buttons must be bound before any
 * click arrives, which is why onCreate calls initViews before showing the first fragment.
 */
package com.rentavo.moment.camera.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.rentavo.moment.R;
import com.rentavo.moment.activity.MediaActivity;
import com.rentavo.moment.camera.gallery.PhotoFragment;
import com.rentavo.moment.camera.gallery.VideoGalleryFragment;

public class PbImageActivity extends FragmentActivity implements View.OnClickListener {
    private ImageButton pictureButton;
    private ImageButton mediaButton;
    private ImageButton locationButton;
    /**
     * Starts at 0 because onCreate always shows the photo fragment first.
     */
    private int currentTab = 0;
    private PhotoFragment pictureFragment;
    private VideoGalleryFragment mediaFragment;

    private void initViews() {
        pictureButton = (ImageButton) findViewById(R.id.preview_picture);
        mediaButton = (ImageButton) findViewById(R.id.preview_media);
        locationButton = (ImageButton) findViewById(R.id.preview_location);

        pictureButton.setOnClickListener(this);
        mediaButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);

    }

    /**
     * Each call creates a new PhotoFragment and replaces whatever the container holds; the field
     * keeps only the newest instance, which Back later releases.
     */
    private void showPictureFragment() {
        pictureFragment = new PhotoFragment();
        FragmentTransaction trasaction = getFragmentManager()
                .beginTransaction();
        trasaction.replace(R.id.album_detial_contianer, pictureFragment);
        trasaction.commit();
    }

    /**
     * Same pattern as the photo tab, keeping the newest VideoGalleryFragment in its field for
     * Back.
     */
    private void showMediaFragment() {
        mediaFragment = new VideoGalleryFragment();
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.album_detial_contianer, mediaFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_picture:
                // Skips rebuilding when photos are already shown, e.g. a photo tap right after
                // startup finds currentTab 0 and changes nothing.
                if (currentTab != 0) {
                    showPictureFragment();
                    currentTab = 0;
                    locationButton.setImageResource(R.mipmap.moment_local_w_item);
                    pictureButton.setImageResource(R.mipmap.moment_picture);
                    mediaButton.setImageResource(R.mipmap.moment_video_w);
                }
                break;
            case R.id.preview_media:
                if (currentTab != 1) {
                    showMediaFragment();
                    currentTab = 1;
                    locationButton.setImageResource(R.mipmap.moment_local_w_item);
                    pictureButton.setImageResource(R.mipmap.moment_picture_w);
                    mediaButton.setImageResource(R.mipmap.moment_vido);
                }
                break;

            // Only icons change and MediaActivity starts; currentTab and the fragment stay as they
            // were, so a later Back still releases the fragment in the container.
            case R.id.preview_location:
                pictureButton.setImageResource(R.mipmap.moment_picture_w);
                mediaButton.setImageResource(R.mipmap.moment_video_w);
                locationButton.setImageResource(R.mipmap.moment_local_item);
                startActivity(new Intent(PbImageActivity.this, MediaActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is shown full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview_album);

        initViews();
        showPictureFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only Back is consumed here. On Back, only the fragment of the current tab is released
            // before the activity finishes.
            if(currentTab == 0) {
                pictureFragment.releaseResources();
            }else if(currentTab == 1) {
                mediaFragment.releaseResources();
            }
            // Finishing here and returning true replaces the default Back handling.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
