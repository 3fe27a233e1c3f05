/*
 * Stand-in for an exception of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it). The 18 SDK exceptions are siblings, since call sites catch them in different
 * orders. Meaning here: no such file on the camera.
 */
package com.icatch.wificam.a.a;

public class n extends RuntimeException {
    public n(String message) {
        super(message);
    }
}
