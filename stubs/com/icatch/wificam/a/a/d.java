/*
 * Stand-in for an exception of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it). The 18 SDK exceptions are siblings, since call sites catch them in different
 * orders. Meaning here: a movie cannot start or stop now.
 */
package com.icatch.wificam.a.a;

public class d extends RuntimeException {
    public d(String message) {
        super(message);
    }
}
