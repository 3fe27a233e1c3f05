/*
 * Stand-in for a class of the camera vendor SDK (com.icatch.wificam, short letter names; no registry
 * serves it), working on the in-process camera of CameraDevice: the library object (named a_2, as a class a would clash with the package a).
 */
package com.icatch.wificam.a;

public class a_2 {
    private static a_2 instance;

    private a_2() {
    }

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }
}
