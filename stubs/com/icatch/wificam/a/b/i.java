/*
 * Stand-in for a data type of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it): the camera modes.
 */
package com.icatch.wificam.a.b;

public enum i {
    ICH_MODE_VIDEO, ICH_MODE_TIMELAPSE
}
