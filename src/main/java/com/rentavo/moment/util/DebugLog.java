/*
 * Writes debug-level lines to android.util.Log, dropping any null message.
 */
package com.rentavo.moment.util;

import android.util.Log;

public class DebugLog {

    private DebugLog() {
    }

    public static void log(String tag, String msg) {
        if (msg != null) Log.d(tag, msg);
    }
}
