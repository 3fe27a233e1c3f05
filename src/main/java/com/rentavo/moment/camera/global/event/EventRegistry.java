package com.rentavo.moment.camera.global.event;

import android.os.Handler;
import android.util.SparseIntArray;

import com.icatch.wificam.a.e;
import com.rentavo.moment.camera.control.CameraControl;

/**
 * Listens for camera events through CameraControl and hands each to the handler as its code:
 * 4099 movie stopped, 4100 capture done, 4103 movie started, 4104 link lost, 4105 time-lapse
 * ended, 4107 movie timer started; the event's value travels in arg1.
 */
public class EventRegistry implements e {
    private static final SparseIntArray CODES = new SparseIntArray();

    static {
        // Event ids in rising order take the handler codes in rising order.
        int[] ids = {1, 17, 33, 34, 35, 36, 74, 81, 82, 99};
        for (int i = 0; i < ids.length; i++) {
            CODES.put(ids[i], 4098 + i);
        }
        CODES.put(20481, 4101);
    }

    private Handler handler;

    public EventRegistry(Handler handler) {
        this.handler = handler;
    }

    public void addEventListener(int eventId) {
        CameraControl.getInstance().addPropertyListener(eventId, this);
    }

    public void removeEventListener(int eventId) {
        CameraControl.getInstance().removePropertyListener(eventId, this);
    }

    public void addCustomEventListener(int eventId) {
        CameraControl.getInstance().addEventListener(eventId, this);
    }

    public void removeCustomEventListener(int eventId) {
        CameraControl.getInstance().removeEventListener(eventId, this);
    }

    @Override
    public void a(int eventId, int value) {
        int code = CODES.get(eventId, -1);
        if (code != -1) {
            handler.obtainMessage(code, value, 0).sendToTarget();
        }
    }
}
