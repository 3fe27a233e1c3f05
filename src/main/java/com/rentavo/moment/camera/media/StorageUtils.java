/*
 * Two static queries about the device: the free space on external storage, and whether this app's
 * own process is in the foreground.
 */
package com.rentavo.moment.camera.media;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.List;

public class StorageUtils {


    /**
     * 获取存储卡剩余字节
     *
     * @return 存储卡剩余字节
     */
    public static long getAvailableBytes() {
        File path = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getPath());
        // The product is computed in long: 250,000 available blocks of 4,096 bytes give
        // 1,024,000,000 bytes.
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        return blocks * blockSize;
    }


    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
                .getRunningAppProcesses();
        // The first process named after the package decides. It returns true only when that
        // process's importance is IMPORTANCE_FOREGROUND; any other importance, or no matching
        // process, gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            Log.d("1111","appProcess.processName =" + appProcess.processName);
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
      return false;
    }
}
