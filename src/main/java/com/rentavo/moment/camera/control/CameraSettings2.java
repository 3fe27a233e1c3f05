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
 * Singleton over the current camera's settings object, refreshed only by loadSettings.
 */
public class CameraSettings2 {
    private static CameraSettings2 instance;
    private l settings2;

    private CameraSettings2() {}

    public static CameraSettings2 getInstance() {
        if(instance == null) {
            instance = new CameraSettings2();
        }
        return instance;
    }

    public void loadSettings() {
        settings2 = GlobalInfo.getInstance().getCurrentCamera().getVideoPlaybackClient();
    }

    /**
     * Reports true with nothing loaded and false on a caught exception, the same convention as
     * isPlaybackReady. Every other method here uses settings2 without a null check, so
     * loadSettings must run first.
     */
    public boolean isSettingsReady() {
        boolean result = false;
        if(settings2 == null) {
            return true;
        }
        try {
            result = settings2.a();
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
     * A caught exception reads as not formatting.
     */
    public boolean isFormatting() {
        boolean result = false;
        try {
            result = settings2.f();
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
     * A caught exception reads as unsupported, so a failed query hides recording.
     */
    public boolean isRecordingSupported() {
        boolean result = false;
        try {
            result = settings2.g();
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
     * The reading is multiplied by 100 and truncated toward zero by intValue: 0.876 gives 87, and
     * 1.0 gives 100. On a caught exception battery stays 0, so a failed read shows as 0 percent.
     */
    public int getBatteryLevel() {
        double battery = 0;
        try {
            battery = settings2.e();
        } catch (y e) {
            e.printStackTrace();
        } catch (com.icatch.wificam.a.a.c e) {
            e.printStackTrace();
        } catch (j e) {
            e.printStackTrace();
        } catch (aa e) {
            e.printStackTrace();
        }
        return new Double(battery*100).intValue();
    }

    /**
     * A caught exception reads as not charging.
     */
    public boolean isCharging() {
        boolean result = false;
        try {
            result = settings2.d();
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
     * null on any caught exception.
     */
    public com.icatch.wificam.a.b.a getCurrentSetting() {
        com.icatch.wificam.a.b.a result = null;
        try {
            result = settings2.c();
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
     * null on any caught exception.
     */
    public com.icatch.wificam.a.b.l getCurrentProperty() {
        com.icatch.wificam.a.b.l result = null;
        try {
            result = settings2.b();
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
     * false covers both a refused change and a caught exception.
     */
    public boolean setSettingValue(com.icatch.wificam.a.b.d switchParameter) {
        boolean result = false;
        try {
            result = settings2.a(switchParameter);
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
     * The value is passed on as given; no range is checked here. false on refusal or any caught
     * exception.
     */
    public boolean setZoom(double zoom) {
        boolean result = false;
        try {
            result = settings2.a(zoom);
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
