package com.meltavex.filter;

/**
 * A face detector BaseCameraRenderer asks each preview frame whether its results are ready.
 */
public interface Detector {
	boolean isReady();
}
