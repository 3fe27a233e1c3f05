/*
 * Stand-in for a data type of the camera vendor SDK (com.icatch.wificam, short letter names; no
 * registry serves it): the file type filter.
 */
package com.icatch.wificam.a.b;

public enum e {
    ICH_TYPE_ALL, ICH_TYPE_IMAGE, ICH_TYPE_VIDEO, ICH_TYPE_UNKNOWN
}
