/*
 * Tracks registered activities and shuts the app down. exit() first cancels transfers, stops live
 * streams and stops video playback for each connected camera known to GlobalInfo. It then finishes
 * every registered activity and ends the process. Activities are only finished if they were added
 * through addActivity on the shared instance.
 */
package com.rentavo.moment.camera.global.App;

import android.app.Activity;
import android.app.Application;

import com.rentavo.moment.camera.control.LiveStreamControl;
import com.rentavo.moment.camera.control.VideoPlayback;
import com.rentavo.moment.camera.control.PlaybackControl;
import com.rentavo.moment.camera.core.CameraSession;

import java.util.LinkedList;
import java.util.List;

public class ExitApp extends Application{

    private List<Activity> activities = new LinkedList<Activity>();

    private static ExitApp instance;

    //单例模式中获取唯一的ExitApp实例
    public static ExitApp getInstance(){
        if(null == instance){
            instance = new ExitApp();
        }
        return instance;

    }

    //添加Activity到容器中
    public void addActivity(Activity activity){
        activities.add(activity);

    }

    //遍历所有Activity并finish
    public void exit(){
        LiveStreamControl liveStream = LiveStreamControl.getInstance();
        PlaybackControl playback = PlaybackControl.getInstance();
        VideoPlayback videoPlayback = VideoPlayback.getInstance();
        // The stop calls run once per connected camera, so with no camera connected, streams and
        // transfers are left as they are.
        for (CameraSession camera : GlobalInfo.getInstance().getCameras()) {
            if (camera.getGlobalState().isConnected()) {
                playback.cancelTransfer();
                liveStream.stopStream(camera.getLiveStreamClient());
                videoPlayback.stopPlayback();
                camera.isReady().booleanValue();
            }
        }

        for(Activity activity:activities){
            activity.finish();

        }
        // Ends the JVM with status 0 after the finish requests have been issued.
        System.exit(0);
    }
}
