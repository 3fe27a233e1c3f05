/*
 * Holds one camera connection. initialize pulls a set of client objects from the SDK that
 * GlobalState owns, loads the app's control singletons, and builds the setting objects that the
 * getters then hand out. The constructor only creates the GlobalState, so every client and setting
 * field stays null until initialize runs, and initialize must be called before any getter is used.
 * Settings are built against whatever activity GlobalInfo reports as current at that moment.
 * release ends the session through GlobalState but leaves every field set.
 */
package com.rentavo.moment.camera.core;

import android.util.Log;

import com.icatch.wificam.a.a_2;
import com.icatch.wificam.a.c;
import com.icatch.wificam.a.d;
import com.icatch.wificam.a.f;
import com.icatch.wificam.a.g;
import com.icatch.wificam.a.h;
import com.icatch.wificam.a.j;
import com.icatch.wificam.a.l;
import com.rentavo.moment.camera.control.CameraControl;
import com.rentavo.moment.camera.control.CameraMode;
import com.rentavo.moment.camera.control.CameraSettings;
import com.rentavo.moment.camera.control.VideoPlayback;
import com.rentavo.moment.camera.control.CameraStatus;
import com.rentavo.moment.camera.control.PlaybackControl;
import com.rentavo.moment.camera.global.App.GlobalInfo;
import com.rentavo.moment.camera.global.state.GlobalState;
import com.rentavo.moment.camera.options.SettingOptions;
import com.rentavo.moment.camera.settings.CameraOption;
import com.rentavo.moment.camera.settings.ExposureSetting;
import com.rentavo.moment.camera.settings.SizeOptions;
import com.rentavo.moment.camera.settings.TimeLapseOptions;
import com.rentavo.moment.camera.settings.TimerSettings;

import java.util.List;

public class CameraSession {
    public boolean enabled = true;
    private GlobalState globalState;
    private f filesClient;
    private c actionClient;
    private l videoPlaybackClient;
    private g liveStreamClient;
    private d deviceClient;
    private h propertyClient;
    private j stateClient;
    private a_2 cameraManager;
    private CameraOption whiteBalanceSetting;
    private CameraOption burstSetting;
    private CameraOption lightFrequencySetting;

    private CameraOption captureDelaySetting;
    private CameraOption dateStampSetting;
    private CameraOption slowMotionSetting;
    private CameraOption upsideDownSetting;
    private SizeOptions videoSizeList;
    private SizeOptions photoSizeList;
    private ExposureSetting exposureSetting;
    private TimerSettings timer;
    private TimeLapseOptions timeLapseIntervalSetting;
    private CameraOption timeLapseModeSetting;

    /**
     * Create a camera session.
     */
    public CameraSession() {
        // One GlobalState per session, shared by initialize, isReady, getGlobalState and release.
        globalState = new GlobalState();
    }

    /**
     * @return the initialize status, success or fail.
     */
    public Boolean initialize() {
        // Reports only whether the SDK client lookup below succeeded, not whether the loads and
        // settings after it worked.
        boolean status;
        try {
            filesClient = globalState.getSdk().h();
            actionClient = globalState.getSdk().f();
            liveStreamClient = globalState.getSdk().e();
            videoPlaybackClient = globalState.getSdk().i();
            propertyClient = globalState.getSdk().g();
            deviceClient = globalState.getSdk().c();
            stateClient = globalState.getSdk().d();
            cameraManager = a_2.a();
            status = true;
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
            status = false;
        }

        // These loads and initSettings run whether or not the lookup succeeded, so a false result
        // still leaves the singletons loaded and the settings built. SettingOptions.initAll runs
        // before initSettings, which reads SettingOptions' static option lists.
        CameraControl.getInstance().loadCamera();
        CameraMode.getInstance().loadMode();
        CameraSettings.getInstance().initControls();
        CameraStatus.getInstance().loadStatus();
        PlaybackControl.getInstance().loadPlayback();
        VideoPlayback.getInstance().loadPlayback();
        SettingOptions.getInstance().initAll();

        initSettings();
        return status;
    }

    /**
     * Each CameraOption pairs an option list from SettingOptions with a numeric property code and
     * the current activity. Calling this again replaces every setting object, and anyone still
     * holding an old one keeps that old object.
     */
    private void initSettings() {
        whiteBalanceSetting = new CameraOption(
                SettingOptions.whiteBalanceOptions,
                20485,
                GlobalInfo.getInstance().getCurrentActivity());

        burstSetting = new CameraOption(
                SettingOptions.burstOptions,
                20504,
                GlobalInfo.getInstance().getCurrentActivity());

        dateStampSetting = new CameraOption(
                SettingOptions.dateStampOptions,
                54791,
                GlobalInfo.getInstance().getCurrentActivity());

        slowMotionSetting = new CameraOption(
                SettingOptions.toggleOptions,
                54805,
                GlobalInfo.getInstance().getCurrentActivity());

        upsideDownSetting = new CameraOption(
                SettingOptions.onOffOptions,
                54804,
                GlobalInfo.getInstance().getCurrentActivity());

        lightFrequencySetting = new CameraOption(
                SettingOptions.frequencyOptions,
                54790,
                GlobalInfo.getInstance().getCurrentActivity());

        // Unlike the settings above, this one is built from a code and the activity alone, with no
        // option list.
        captureDelaySetting = new CameraOption(
                20498,
                GlobalInfo.getInstance().getCurrentActivity());

        // The size lists also take only a code and the activity. resetVideoSize uses the same code
        // when it rebuilds the video list.
        videoSizeList = new SizeOptions(
                54789,
                GlobalInfo.getInstance().getCurrentActivity());

        photoSizeList = new SizeOptions(
                20483,
                GlobalInfo.getInstance().getCurrentActivity());

        // These three take no arguments, so they do not depend on the current activity.
        exposureSetting = new ExposureSetting();

        timer = new TimerSettings();

        timeLapseIntervalSetting = new TimeLapseOptions();

        timeLapseModeSetting = new CameraOption(
                SettingOptions.timeLapseModeOptions,
                60928,
                GlobalInfo.getInstance().getCurrentActivity());
    }

    /**
     * Delegates to GlobalState.isAvailable, so the result reflects GlobalState and not the value
     * initialize returned.
     */
    public Boolean isReady() {
        return globalState.isAvailable();
    }

    public GlobalState getGlobalState() {
        return globalState;
    }

    public f getFilesClient() {
        return filesClient;
    }

    public c getActionClient() {
        // Writes the current value to the debug log on every call, which is null if initialize has
        // not run.
        Log.d("1111","getcameraActionClient =="+actionClient);
        return actionClient;
    }

    public l getVideoPlaybackClient() {
        return videoPlaybackClient;
    }

    public g getLiveStreamClient() {
        return liveStreamClient;
    }

    public d getDeviceClient() {
        return deviceClient;
    }

    public h getPropertyClient() {
        return propertyClient;
    }

    public j getStateClient() {
        return stateClient;
    }

    public a_2 getCameraManager() {
        return cameraManager;
    }

    public CameraOption getWhiteBalanceSetting() {
        return whiteBalanceSetting;
    }

    public CameraOption getBurstSetting() {
        return burstSetting;
    }

    public CameraOption getCaptureDelaySetting() {
        return captureDelaySetting;
    }

    public CameraOption getLightFrequencySetting() {
        return lightFrequencySetting;
    }

    public CameraOption getDateStampSetting() {
        return dateStampSetting;
    }

    public CameraOption getUpsideDownSetting() {
        return upsideDownSetting;
    }

    public CameraOption getSlowMotionSetting() {
        return slowMotionSetting;
    }

    public SizeOptions getVideoSizeList() {
        return videoSizeList;
    }

    /**
     * Returns the photo size list built in initSettings.
     */
    public SizeOptions getImageSizeSetting() {
        return photoSizeList;
    }

    public TimerSettings getTimer() {
        return timer;
    }

    public TimeLapseOptions getTimeLapseIntervalSetting() {
        return timeLapseIntervalSetting;
    }

    /**
     * Returns the ExposureSetting built in initSettings.
     */
    public ExposureSetting getPhotoControl() {
        return exposureSetting;
    }

    /**
     * Ends this session's connection with the camera.
     */
    public void release() {
        // Only GlobalState is told to end the session. Client and setting fields keep their
        // references, so the getters still return them afterwards.
        globalState.destroySession();
    }

    public void resetVideoSize() {
        // Replaces the list built by initSettings with a fresh one for the current activity.
        // Callers that took the earlier object from getVideoSizeList keep the old list.
        videoSizeList = new SizeOptions(
                54789,
                GlobalInfo.getInstance().getCurrentActivity());
        List<String> _sizes = videoSizeList.getSizes();
        // Logs each size with its index to the debug log.
        for (int i = 0; i < _sizes.size(); i++)
            Log.d("TigerTiger", "resetVideoSize - videoSizeList[" + i + "] = " +
                    _sizes.get(i));
    }


}
