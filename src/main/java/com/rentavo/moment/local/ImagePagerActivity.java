/*
 * Full-screen host for ImageDetailFragment: onCreate puts the fragment in the content view,
 * reusing one the fragment manager already holds under its class-name tag, or else building one
 * whose arguments are the launching intent's extras. Back finishes the activity, and so does a
 * result for request code 9.
 */
package com.rentavo.moment.local;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

public class ImagePagerActivity extends FragmentActivity {


    Fragment fragment;
    String fragmentTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentTag = ImageDetailFragment.class.getSimpleName();
        fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = new ImageDetailFragment();
            fragment.setArguments(getIntent().getExtras());
        }

        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, fragmentTag)
                .commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returns false for every key, so no key event is reported as consumed here.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (9 == requestCode) {
            Log.d("onActivityResult", "11111111111111111");
            finish();
        }
    }
}
