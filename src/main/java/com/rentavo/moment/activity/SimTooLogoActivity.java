/*
 * Plays a logo zoom animation on launch, then opens either the guide or SplashActivity. When the
 * 2-second animation ends, a background thread waits another 1.5 seconds and, unless the screen
 * was destroyed meanwhile, calls openNextScreen. onDestroy sets navigated to cancel that pending
 * navigation. The choice depends on the "hasguid" flag that GuidActivity saves, so the guide keeps
 * appearing until that flag is stored.
 */
package com.rentavo.moment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.rentavo.moment.R;
import com.rentavo.moment.util.PrefsStore;

/**
 * LOGO显示界面
 */
public class SimTooLogoActivity extends AppCompatActivity {
    /**
     * Checked before navigating. Set when the screen is destroyed, e.g. left with back.
     */
    private volatile Boolean navigated=false;
    private RelativeLayout startView;
    private void startLogoAnimation() {
        startView = (RelativeLayout) findViewById(R.id.iv_start);
        // Scales from 120% to 100% about the view's centre.
        ScaleAnimation animation = new ScaleAnimation(1.2F, 1.0F, 1.2F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(2000L);
        // Keeps the final 100% scale after the animation ends instead of snapping back to the
        // view's initial scale.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                delayedNavigate();
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }
        });
        startView.startAnimation(animation);
    }

    private void openNextScreen(){
        // Defaults to false, so the guide opens until GuidActivity has saved true.
        boolean hasguid = PrefsStore.loadBoolean(this, "hasguid", false) ;
        if(hasguid){
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, GuidActivity.class);
            // Makes GuidActivity save the flag and continue to SplashActivity instead of just
            // closing.
            intent.putExtra("isfromlogoactivity", true);
            startActivity(intent);
        }
        // Finishing removes the logo from the back stack; it also leads to onDestroy, which sets
        // navigated.
        finish();
    }
    public void delayedNavigate(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // From launch, navigation waits about 2 s of animation plus these 1.5 s.
                    Thread.sleep(1500);
                    // Skips navigation if the screen was destroyed during the wait, for example
                    // when the user left with back.
                    if(!navigated){
                        openNextScreen();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_too_logo);
        startLogoAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after destruction so the sleeping thread does not open the next screen.
        navigated = true;
    }
}
