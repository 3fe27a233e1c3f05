/*
 * Stand-in for an exception of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it). The 18 SDK exceptions are siblings, since call sites catch them in different
 * orders. Meaning here: the stream is already running.
 */
package com.icatch.wificam.a.a;

public class h extends RuntimeException {
    public h(String message) {
        super(message);
    }
}
