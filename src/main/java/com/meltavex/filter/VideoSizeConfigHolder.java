/*
 * Builds the one VideoSizeConfig when the JVM first initializes this class, which getInstance
 * triggers.
 */
package com.meltavex.filter;

final class VideoSizeConfigHolder {
	static VideoSizeConfig instance = new VideoSizeConfig((byte) 0);
}
