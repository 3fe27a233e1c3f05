/*
 * Stand-in for a class of the camera vendor SDK (com.icatch.wificam, short letter names; no registry
 * serves it), working on the in-process camera of CameraDevice: the event listener. The camera calls a(id, value) for each event raised on an id the listener was added for.
 */
package com.icatch.wificam.a;

public interface e {
    void a(int eventId, int value);
}
