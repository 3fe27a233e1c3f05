/*
 * Stand-in for an exception of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it). The 18 SDK exceptions are siblings, since call sites catch them in different
 * orders. Meaning here: the custom event listener cannot be changed.
 */
package com.icatch.wificam.a.a;

public class k extends RuntimeException {
    public k(String message) {
        super(message);
    }
}
