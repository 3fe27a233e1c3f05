/*
 * Stand-in for a data type of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it): an opaque stream or playback description.
 */
package com.icatch.wificam.a.b;

public class a {
}
