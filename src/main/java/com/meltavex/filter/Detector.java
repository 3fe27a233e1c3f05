package com.meltavex.filter;

/**
 * A face detector CameraRenderer2 asks each preview frame whether its results are ready.
 */
public interface Detector {
	boolean isReady();
}
