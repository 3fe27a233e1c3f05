package com.rentavo.moment.camera.ExtendComponent;

/**
 * Which live view is drawing: none, the MJPG view or the H264 view.
 */
public class ComponentHelper {

    public static final int STATE_IDLE = 0;
    public static final int STATE_MJPG = 1;
    public static final int STATE_H264 = 2;

    private static volatile int currentState = STATE_IDLE;

    public static int getCurrentState() {
        return currentState;
    }

    static void setCurrentState(int state) {
        currentState = state;
    }
}
