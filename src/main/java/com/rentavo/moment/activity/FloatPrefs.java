/*
 * Stores and reads float values in the private shared-preferences file "Parameter", reopening that
 * file through the constructor's context on every call, so values written by saveFloat are seen by
 * getFloat across instances.
 */
package com.rentavo.moment.activity;

import android.content.Context;
import android.content.SharedPreferences;

public class FloatPrefs {
	private Context context;
	private String prefsName = "";

	public FloatPrefs(Context context) {
		this.context = context;
		prefsName = "Parameter";
	}

	public void saveFloat(String key, float value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putFloat(key, value);
		// commit writes synchronously, so the value is on disk before saveFloat returns.
		editor.commit();
	}

	/**
	 * defValue is returned when the key is absent.
	 */
	public float getFloat(String key, float defValue) {
		SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return pref.getFloat(key, defValue);
	}

}
