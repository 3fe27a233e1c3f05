/*
 * Singleton holding the current camera's state client, read by loadStatus; isReady uses it without
 * a null check, so loadStatus must run first, and a caught exception makes isReady report false.
 */
package com.rentavo.moment.camera.control;

import com.icatch.wificam.a.j;
import com.rentavo.moment.camera.global.App.GlobalInfo;

public class CameraStatus {
	private static CameraStatus instance;
	private j status;

	private CameraStatus() {
	}

	public static CameraStatus getInstance() {
		if (instance == null) {
			instance = new CameraStatus();
		}
		return instance;
	}

	public void loadStatus() {
		status = GlobalInfo.getInstance().getCurrentCamera().getStateClient();
	}

	public boolean isReady() {
		boolean result = false;
		try {
			result = status.a();
		} catch (com.icatch.wificam.a.a.j e) {
			e.printStackTrace();
		}
		return result;
	}
}
