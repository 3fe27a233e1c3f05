/*
 * Stand-in for an exception of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it). The 18 SDK exceptions are siblings, since call sites catch them in different
 * orders. Meaning here: no thumbnail or picture can be made of the file.
 */
package com.icatch.wificam.a.a;

public class b extends RuntimeException {
    public b(String message) {
        super(message);
    }
}
