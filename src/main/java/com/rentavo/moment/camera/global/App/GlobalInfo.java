/*
 * Holds shared application-wide state for camera sessions: a registry of sessions, the current
 * camera, activity, IP and media lists, plus many public static flags. setCurrentCamera both
 * selects a session and registers it in the list that ExitApp iterates on shutdown.
 * refreshCameraState then copies the current session's clients into static fields. Callers must
 * set a camera before refreshing, or the old clients stay in place.
 */
package com.rentavo.moment.camera.global.App;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.icatch.wificam.a.c;
import com.icatch.wificam.a.d;
import com.icatch.wificam.a.f;
import com.icatch.wificam.a.g;
import com.icatch.wificam.a.h;
import com.icatch.wificam.a.j;
import com.rentavo.moment.camera.core.CameraSession;

import java.util.LinkedList;
import java.util.List;

public class GlobalInfo extends Application {

    /**
     * Insertion-ordered registry that setCurrentCamera appends to; ExitApp.exit walks it to stop
     * connected sessions.
     */
    private List<CameraSession> cameras = new LinkedList<>();
    private List<com.icatch.wificam.a.b.d> photoList;
    private List<com.icatch.wificam.a.b.d> videoList;
    private CameraSession currentCamera;
    private Activity currentActivity;
    private String currentIp;

    /**
     * Static client references shared by all callers; refreshCameraState overwrites them from the
     * current camera, so they reflect whichever session was current at the last refresh.
     */
    public static f sdkFilesClient;
    public static c sdkActionClient;
    public static h sdkPropertyClient;
    public static j sdkStateClient;
    public static d sdkDeviceClient;
    public static g sdkLiveStreamClient;

    public static int loadCount = 0;
    public static boolean loading = false;

    public static float zoomScale = 1f;
    private boolean active = false;
    public static boolean debugMode = false;
    public static double lastValue = -1;
    public static boolean enabled = true;
    public static String language = "";
    public static boolean hasNetwork = false;
    public static boolean autoSave = true;
    public static boolean showHints = true;

    public static boolean initialized = false;
    public static boolean recording = false;
    public static boolean connecting = false;
    public static boolean paused = false;
    public static boolean searching = false;

    /**
     * Created when the class loads, so getInstance returns this same object.
     */
    private static GlobalInfo instance = new GlobalInfo();

    public static GlobalInfo getInstance() {
        if (instance == null)
            instance = new GlobalInfo();

        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    /**
     * Example: selecting camera A, then B, then A again leaves the list as [A, B] with A current,
     * since contains compares with equals.
     */
    public void setCurrentCamera(CameraSession camera) {
        Log.d("1111", "currentCamera ===="+camera);
        this.currentCamera = camera;
        if (!cameras.contains(camera)) {
            cameras.add(camera);
        }
    }

    public void setCurrentIp(String ip) {
        this.currentIp = ip;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean setPhotoList(List<com.icatch.wificam.a.b.d> list) {
        this.photoList = list;
        return true;
    }

    public boolean setVideoList(List<com.icatch.wificam.a.b.d> list) {
        this.videoList = list;
        return true;
    }

    public Context getCurrentActivity() {
        return this.currentActivity;
    }

    public List<CameraSession> getCameras() {
        return this.cameras;
    }

    public CameraSession getCurrentCamera() {
        return this.currentCamera;
    }

    /**
     * Returns null until setPhotoList is called; the list is stored as given, so later changes by
     * the caller show up here.
     */
    public List<com.icatch.wificam.a.b.d> getPhotoList() {
        if(photoList == null){
            return null;
        }
        return this.photoList;
    }

    public List<com.icatch.wificam.a.b.d> getVideoList() {
        if(videoList == null){
            return null;
        }
        return this.videoList;
    }

    public String getCurrentIp() {
        return this.currentIp;
    }

    /**
     * Does nothing when no camera is current, leaving the previous static clients in place.
     */
    public void refreshCameraState() {
        if (this.currentCamera != null) {
            this.sdkPropertyClient = this.currentCamera.getPropertyClient();
            this.sdkActionClient = this.currentCamera.getActionClient();
            this.sdkStateClient = this.currentCamera.getStateClient();
            this.sdkLiveStreamClient = this.currentCamera.getLiveStreamClient();
            this.sdkFilesClient = this.currentCamera.getFilesClient();
            this.sdkDeviceClient = this.currentCamera.getDeviceClient();
            this.sdkDeviceClient = this.currentCamera.getDeviceClient();

        }
    }
}
