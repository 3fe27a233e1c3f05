/*
 * Singleton that forwards time-lapse, capture, movie and listener calls to the action client of
 * the camera that GlobalInfo marks as current. loadCamera copies that client and the camera
 * manager into fields. Every other method uses control without a null check, so loadCamera must
 * run first, and again whenever the current camera changes. Each public method makes one client
 * call and returns its boolean. When a caught exception type is thrown it prints the stack trace
 * and returns false, so a refusal and a failure look the same to callers.
 */
package com.rentavo.moment.camera.control;

import android.util.Log;

import com.icatch.wificam.a.a.j;
import com.icatch.wificam.a.a.k;
import com.icatch.wificam.a.a.l;
import com.icatch.wificam.a.a.y;
import com.icatch.wificam.a.a_2;
import com.rentavo.moment.camera.global.App.GlobalInfo;

public class CameraControl {
	/**
	 * Created on the first getInstance call; the private constructor keeps it the only instance.
	 */
	private static CameraControl instance;
	public a_2 camera;
	/**
	 * Null until loadCamera runs, then holds the client read at that call even if the current
	 * camera changes later.
	 */
	private com.icatch.wificam.a.c control;

	private CameraControl() {
	}

	public static CameraControl getInstance() {
		if (instance == null) {
			instance = new CameraControl();
		}
		return instance;
	}

	public void loadCamera() {
		Log.d("1111", "GlobalInfo.getInstance().getCurrentCamera() ="
				+ GlobalInfo.getInstance().getCurrentCamera());
		// GlobalInfo is asked for the current camera on each line, so both fields come from
		// whichever camera is current during this call.
		control = GlobalInfo.getInstance().getCurrentCamera().getActionClient();
		camera = GlobalInfo.getInstance().getCurrentCamera().getCameraManager();
	}

	/**
	 * A stop that throws also yields false, so a failure reads the same as a refusal.
	 */
	public boolean stopTimeLapse() {
		boolean result = false;
		try {
			result = control.b();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Also catches com.icatch.wificam.a.a.d, which stopTimeLapse does not; capturePhoto catches
	 * the same four types.
	 */
	public boolean startTimeLapse() {
		boolean result = false;
		try {
			result = control.h();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.d e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean capturePhoto() {
		boolean result = false;
		try {
			result = control.i();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.d e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean startMovie() {
		boolean result = false;
		try {
			result = control.f();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean stopMovie() {
		boolean result = false;
		try {
			result = control.g();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Captures at once, without the capture delay.
	 */
	public boolean triggerCapture() {
		boolean result = false;
		try {
			result = control.j();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The code and listener go to the client unchanged; a refusal and a caught l or j both give
	 * false.
	 */
	public boolean addPropertyListener(int ePTPPropCode,
			com.icatch.wificam.a.e iCatchPropertyListener) {
		boolean result = false;
		try {
			result = control.d(ePTPPropCode, iCatchPropertyListener);
		} catch (l e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean addEventListener(int ePTPOperationEventCode,
			com.icatch.wificam.a.e iCatchEventListener) {
		boolean result = false;
		try {
			result = control.c(ePTPOperationEventCode,
					iCatchEventListener);
		} catch (k e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean removePropertyListener(int ePTPPropCode,
			com.icatch.wificam.a.e iCatchPropertyListener) {
		boolean result = false;
		try {
			result = control.b(ePTPPropCode,
					iCatchPropertyListener);
		} catch (l e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Catches k like addEventListener, so failures on add and remove look alike to the caller.
	 */
	public boolean removeEventListener(int ePTPOperationEventCode,
			com.icatch.wificam.a.e iCatchEventListener) {
		boolean result = false;
		try {
			result = control.a(ePTPOperationEventCode,
					iCatchEventListener);
		} catch (k e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return result;
	}
}
