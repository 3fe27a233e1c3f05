/*
 * Singleton Logger that writes verbose and error messages to Android's Log under the given tag,
 * and drops null messages instead of passing them on. The private constructor leaves getInstance
 * as the only way to obtain it.
 */
package com.rentavo.moment.connection;

import android.util.Log;

public class AndroidLogger implements Logger {

    private static Logger instance = new AndroidLogger();

    private AndroidLogger() {
    }

    public static Logger getInstance() {
        return instance;
    }

    @Override
    public void verbose(String TAG, String message) {
        if (message != null) Log.v(TAG, message);
    }

    @Override
    public void error(String TAG, String message) {
        if (message != null) Log.e(TAG, message);
    }
}
