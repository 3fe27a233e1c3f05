/*
 * Wraps the video playback client of the current camera. loadPlayback fetches it from GlobalInfo,
 * startPlayback opens a file on it, and pause, resume, seek and the query methods then act on that
 * same client. Each method turns its caught exception types into a fallback: false for the boolean
 * methods, 0 for getPosition, and null for getCurrentSetting and getVideoFormat. seek passes its
 * position to the client unscaled, while getPosition returns the client's reading multiplied by
 * 100, so the two do not share a scale.
 */
package com.rentavo.moment.camera.control;

import com.icatch.wificam.a.a.aa;
import com.icatch.wificam.a.a.j;
import com.icatch.wificam.a.a.n;
import com.icatch.wificam.a.a.s;
import com.icatch.wificam.a.a.w;
import com.icatch.wificam.a.a.x;
import com.icatch.wificam.a.a.y;
import com.icatch.wificam.a.l;
import com.rentavo.moment.camera.global.App.GlobalInfo;

/**
 * Singleton over the current camera's video playback object, refreshed only by loadPlayback.
 */
public class VideoPlayback {
    /**
     * Created on the first getInstance call and returned after that.
     */
    private static VideoPlayback instance;
    private l playback;

    private VideoPlayback() {}

    public static VideoPlayback getInstance() {
        if(instance == null) {
            instance = new VideoPlayback();
        }
        return instance;
    }

    /**
     * Calling again replaces the held client with the current camera's; the previous one is not
     * stopped here.
     */
    public void loadPlayback() {
        playback = GlobalInfo.getInstance().getCurrentCamera().getVideoPlaybackClient();
    }

    /**
     * Reports true with nothing loaded and false on a caught exception, the same convention as
     * PlaybackControl.cancelTransfer. Every other method here uses playback without a null
     * check, so loadPlayback must run first.
     */
    public boolean stopPlayback() {
        boolean result = false;
        if(playback == null) {
            return true;
        }
        try {
            result = playback.a();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (j e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A caught exception reads as not paused.
     */
    public boolean pausePlayback() {
        boolean result = false;
        try {
            // Catches s here, where resumePlayback catches w; both also catch aa, which
            // stopPlayback does not.
            result = playback.f();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (j e) {
            e.printStackTrace();
        } catch (s e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A caught exception reads as not resumed.
     */
    public boolean resumePlayback() {
        boolean result = false;
        try {
            result = playback.g();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (j e) {
            e.printStackTrace();
        } catch (w e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The position is multiplied by 100 and truncated toward zero by intValue: 0.876 gives 87, and
     * 1.0 gives 100. On a caught exception position stays 0, so a failed read shows as 0.
     */
    public int getPosition() {
        double position = 0;
        try {
            position = playback.e();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        // new Double(...).intValue() truncates like an (int) cast, so 0.999 gives 99, not 100.
        return new Double(position*100).intValue();
    }

    /**
     * A caught exception reads as not paused.
     */
    public boolean isPaused() {
        boolean result = false;
        try {
            result = playback.d();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return result;
    }

    public com.icatch.wificam.a.b.a getCurrentSetting() {
        // Null on a caught exception, so callers must check before use; getVideoFormat behaves the
        // same.
        com.icatch.wificam.a.b.a result = null;
        try {
            result = playback.c();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return result;
    }

    public com.icatch.wificam.a.b.l getVideoFormat() {
        com.icatch.wificam.a.b.l result = null;
        try {
            // Same four caught types as getCurrentSetting.
            result = playback.b();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * false covers both a refused start and a caught exception.
     */
    public boolean startPlayback(com.icatch.wificam.a.b.d file) {
        boolean result = false;
        try {
            // Catches n, as deleteFile and downloadFile in PlaybackControl do, instead of aa.
            result = playback.a(file);
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (j e) {
            e.printStackTrace();
        } catch (n e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * position goes to the client unchanged with no range check here; a caught x or aa gives
     * false, just like a refusal.
     */
    public boolean seek(double position) {
        boolean result = false;
        try {
            result = playback.a(position);
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (j e) {
            e.printStackTrace();
        } catch (x e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return result;
    }
}
