/*
 * Reads and writes ints and booleans by key in one private SharedPreferences file. A load returns
 * the caller's default when the key was never saved.
 */
package com.rentavo.moment.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户设置的工具合集
 */
public class PrefsStore {
    private final static String PREFS_NAME = "simtooxt200";

    public static void saveInt(Context context, String name, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously. Its success result is discarded, so a failed write goes
        // unreported.
        settings.edit().putInt(name, value).commit();
    }

    public static void saveBoolean(Context context, String name, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putBoolean(name, value).commit();
    }

    public static int loadInt(Context context, String name, int def) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // If the same key holds a boolean, getInt throws ClassCastException instead of returning
        // def.
        return settings.getInt(name, def);
    }

    public static boolean loadBoolean(Context context, String name, boolean def) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(name, def);
    }
}
