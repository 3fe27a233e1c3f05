/*
 * Application class that wires the app together at startup and offers local broadcasts to the rest
 * of the code. onCreate stores itself in the static app field and creates the
 * LocalBroadcastManager. It then builds the DroneApi with its connection, installs the crash
 * handler and runs an auth check through AuthInfoManager. The broadcast helpers and getDroneApi
 * depend on onCreate having run.
 */
package com.rentavo.moment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.rentavo.moment.camera.global.App.GlobalInfo;
import com.rentavo.moment.flycontrol.AuthInfoFetcher;
import com.rentavo.moment.connection.DroneConnection;
import com.ksyun.media.shortvideo.utils.AuthInfoManager;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class STDroidPlannerApp extends GlobalInfo {
    /**
     * Set in onCreate, so getApp returns null until the application has been created.
     */
    public static STDroidPlannerApp app;
    
    public static STDroidPlannerApp getApp() {
        return app;
    }

    /**
     * Bound to the main thread's Looper when the application object is constructed; DroneApi's
     * event dispatch posts onto it.
     */
    private Handler handler = new Handler();

    /**
     * Null until onCreate, so the three broadcast helpers throw if they are called earlier.
     */
    private LocalBroadcastManager localBroadcastManager;

    public void removeReceiver(BroadcastReceiver receiver) {
        localBroadcastManager.unregisterReceiver(receiver);
    }

    public void addReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    public void broadcastIntent(Intent intent) {
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * extras may be null; the intent then carries only the action.
     */
    public void broadcastAction(String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null)
            intent.putExtras(extras);

        broadcastIntent(intent);
    }
    
    /**
     * Checks the language code only, so "zh" gives true whatever the region.
     */
    public boolean isChineseLocale(Context ctx) {
    	Locale locale = ctx.getResources().getConfiguration().locale;
    	String language = locale.getLanguage();
    	return language.endsWith("zh");
    }
    
    private DroneApi droneApi;
	private Context appContext;

    public DroneApi getDroneApi() {
        return droneApi;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
    	
        // Store the application context
        appContext = getApplicationContext();
        super.onCreate();

        // Set before DroneApi is built, so listeners that call getApp, such as EventBroadcaster,
        // find it when events arrive.
        app = this;

        // Create the local broadcast manager reference
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        // Initialize the API instance
        // The drone's address is the setting drone.host (runs and tests point it at this machine).
        DroneConnection connection = new DroneConnection(getApplicationContext(), System.getProperty("drone.host", "192.168.1.1"), 8888, 8080);
        droneApi = new DroneApi(appContext, handler);
        droneApi.setLink(connection);

        // Installed after DroneApi, so exceptions thrown earlier in onCreate are not recorded by
        // it.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.install(this);

        //鉴权
        AuthInfoFetcher fetcher = new AuthInfoFetcher();
        Map<Integer, Map<String, Object>> stringMapMap = fetcher.fetch();
        Log.d("鉴权","stringMapMap="+stringMapMap.keySet());
        Iterator<Map.Entry<Integer,Map<String,Object>>>iterator = stringMapMap.entrySet().iterator();
        // Only the first entry is read; fetch must return at least one entry, and its map must
        // hold RetCode as an Integer, or these lines throw.
        Map.Entry<Integer,Map<String,Object>> entry = iterator.next();
        Map<String,Object> data = stringMapMap.get(entry.getKey());
        int ret = (int) data.get("RetCode");
        if (ret==0){
            String time = (String) data.get("x-amz-date");
            String authString = (String) data.get("Authorization");
            AuthInfoManager.getInstance().setAuthInfo(authString, time);
            // The listener is added before checkAuth so that check's result reaches it; the
            // listener only logs.
            AuthInfoManager.getInstance().addAuthResultListener(new AuthInfoManager.CheckAuthResultListener() {
                @Override
                public void onAuthResult(int i) {
                    Log.d("onAuthResult","i="+i);
                    Log.d("SDK鉴权结果==",""+AuthInfoManager.getInstance().getAuthState());
                }
            });
            AuthInfoManager.getInstance().checkAuth();
        }
    }
    
}
