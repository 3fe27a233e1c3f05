/*
 * Stand-in for a data type of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it): the preview modes a stream starts in.
 */
package com.icatch.wificam.a.b;

public enum j {
    ICH_STILL_PREVIEW_MODE, ICH_VIDEO_PREVIEW_MODE, ICH_TIMELAPSE_STILL_PREVIEW_MODE
}
