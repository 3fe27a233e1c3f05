/*
 * Opens the "camera_setting" shared preferences in multi-process mode, along with an editor for
 * them.
 */
package com.meltavex.filter;

import android.content.Context;
import android.content.SharedPreferences;

public final class CameraSettings {

	    public SharedPreferences preferences;
	    private SharedPreferences.Editor editor;

	    public CameraSettings(Context context) {
	        // A null context leaves both preferences and editor null.
	        if (context != null) {
	            preferences = context.getSharedPreferences("camera_setting", Context.MODE_MULTI_PROCESS);
	            editor = preferences.edit();
	        }
	    }

}
