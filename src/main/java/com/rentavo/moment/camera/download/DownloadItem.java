/*
 * Holds a name fixed at construction and a progress value that stays 0 until setProgress changes
 * it.
 */
package com.rentavo.moment.camera.download;

public class DownloadItem {
	private int progress;
	private String name;
	public DownloadItem(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public int getProgress() {
		return progress;
	}
}
