package com.rentavo.moment.flycontrol;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Asks the video SDK's licence server for its auth pair. The server's address is the setting
 * licence.url.
 */
public class AuthInfoFetcher {
    private static final String TAG = "AuthInfoFetcher";
    private static final String LICENCE_URL = System.getProperty("licence.url", "http://127.0.0.1:8089/auth");
    private static final int TIMEOUT_MS = 3000;
    /** RetCode and key of a request that got no answer. */
    public static final int FAILED = -1;

    /**
     * Runs the request on its own thread and waits for it, so callers on the main thread don't
     * do network I/O there.
     *
     * @return one entry: the HTTP status (or -1 without an answer) to the answer's fields
     *         "RetCode" (Integer, 0 = granted), "Authorization" and "x-amz-date"
     */
    public Map<Integer, Map<String, Object>> fetch() {
        FutureTask<Map<Integer, Map<String, Object>>> task = new FutureTask<Map<Integer, Map<String, Object>>>(
                new Callable<Map<Integer, Map<String, Object>>>() {
                    @Override
                    public Map<Integer, Map<String, Object>> call() throws Exception {
                        return request();
                    }
                });
        new Thread(task, TAG).start();
        try {
            return task.get(2 * TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.w(TAG, "licence request failed: " + e);
            task.cancel(true);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("RetCode", FAILED);
            return Collections.singletonMap(FAILED, data);
        }
    }

    private Map<Integer, Map<String, Object>> request() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(LICENCE_URL).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            JSONObject json = body.size() > 0 ? new JSONObject(body.toString("UTF-8")) : new JSONObject();
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("RetCode", json.optInt("RetCode", FAILED));
            data.put("Authorization", json.optString("Authorization", ""));
            data.put("x-amz-date", json.optString("x-amz-date", ""));
            return Collections.singletonMap(code, data);
        } finally {
            connection.disconnect();
        }
    }
}
