package com.rentavo.moment.camera.control;

import com.icatch.wificam.a.g;
import com.rentavo.moment.camera.global.App.GlobalInfo;

/**
 * Singleton over the current camera's stream client, refreshed only by loadMode.
 */
public class CameraMode {
	private static CameraMode instance;
	private g mode;

	private CameraMode() {
	}

	public static CameraMode getInstance() {
		if (instance == null) {
			instance = new CameraMode();
		}
		return instance;
	}

	public void loadMode() {
		mode = GlobalInfo.getInstance().getCurrentCamera().getLiveStreamClient();
	}
}
