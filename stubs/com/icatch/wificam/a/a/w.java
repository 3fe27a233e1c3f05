/*
 * Stand-in for an exception of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it). The 18 SDK exceptions are siblings, since call sites catch them in different
 * orders. Meaning here: nothing is paused.
 */
package com.icatch.wificam.a.a;

public class w extends RuntimeException {
    public w(String message) {
        super(message);
    }
}
