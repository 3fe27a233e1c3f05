package com.ksyun.media.shortvideo.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the video SDK's licence check (AuthInfoManager of the KSYun short-video SDK,
 * not served): it keeps the auth pair it is given and refuses every check.
 */
public class AuthInfoManager {
    public static final int AUTH_STATE_NONE = 0;
    public static final int AUTH_STATE_FAILED = -1;

    public interface CheckAuthResultListener {
        void onAuthResult(int result);
    }

    private static final AuthInfoManager INSTANCE = new AuthInfoManager();

    private final List<CheckAuthResultListener> listeners = new ArrayList<CheckAuthResultListener>();
    private String authorization;
    private String date;
    private int authState = AUTH_STATE_NONE;

    public static AuthInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setAuthInfo(String authorization, String date) {
        this.authorization = authorization;
        this.date = date;
    }

    public synchronized void addAuthResultListener(CheckAuthResultListener listener) {
        listeners.add(listener);
    }

    /** Refuses, whatever the pair: the licence check stays in force. */
    public void checkAuth() {
        List<CheckAuthResultListener> copy;
        synchronized (this) {
            authState = AUTH_STATE_FAILED;
            copy = new ArrayList<CheckAuthResultListener>(listeners);
        }
        for (CheckAuthResultListener listener : copy) {
            listener.onAuthResult(AUTH_STATE_FAILED);
        }
    }

    public synchronized int getAuthState() {
        return authState;
    }
}
