/*
 * Opens a connected, initialized CameraSession for Robolectric tests on a card folder. It points
 * the camera.folder system property at that folder and makes a set-up plain Activity the current
 * one in GlobalInfo. It then checks the new session is connected and online, makes it the current
 * camera and only then initializes it, throwing AssertionError if either check fails.
 */
package com.rentavo.moment.camera;

import android.app.Activity;

import com.rentavo.moment.camera.core.CameraSession;
import com.rentavo.moment.camera.global.App.GlobalInfo;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Connects as SplashActivity does, with the camera stand-in's card in the given folder.
 */
public final class CameraTestSession {
    private CameraTestSession() {
    }

    public static CameraSession open(File folder) {
        System.setProperty("camera.folder", folder.getPath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalInfo.getInstance().setCurrentActivity(activity);
        CameraSession session = new CameraSession();
        if (!session.getGlobalState().isConnected() || !session.getGlobalState().isOnline()) {
            throw new AssertionError("camera session did not open");
        }
        GlobalInfo.getInstance().setCurrentCamera(session);
        if (!session.initialize()) {
            throw new AssertionError("camera session did not initialize");
        }
        return session;
    }
}
