/*
 * Stand-in for a class of the camera vendor SDK (com.icatch.wificam, short letter names; no registry
 * serves it), working on the in-process camera of CameraDevice: the device client (held only).
 */
package com.icatch.wificam.a;

public class d {
    d() {
    }
}
