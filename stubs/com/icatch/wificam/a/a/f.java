/*
 * Stand-in for an exception of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it). The 18 SDK exceptions are siblings, since call sites catch them in different
 * orders. Meaning here: a file transfer failed or was cancelled.
 */
package com.icatch.wificam.a.a;

public class f extends RuntimeException {
    public f(String message) {
        super(message);
    }
}
