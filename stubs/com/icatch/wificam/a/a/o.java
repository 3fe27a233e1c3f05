/*
 * Stand-in for an exception of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it). The 18 SDK exceptions are siblings, since call sites catch them in different
 * orders. Meaning here: the file list cannot be read.
 */
package com.icatch.wificam.a.a;

public class o extends RuntimeException {
    public o(String message) {
        super(message);
    }
}
