package org.opencv.android;

import android.util.Log;

/**
 * Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader), which the openpnp OpenCV
 * package does not carry. initDebug() hands on to openpnp's loader, which unpacks and loads the
 * native library for this machine (x86-64 or Arm).
 */
public class OpenCVLoader {

    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                Log.e("OpenCVLoader", "native library not loaded", e);
            }
        }
        return loaded;
    }
}
