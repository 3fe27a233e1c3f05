/*
 * Runnable that, when run, logs a debug line and asks the shared CameraControl instance to capture
 * a photo on whatever thread executes it.
 */
package com.rentavo.moment.camera.media;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.rentavo.moment.camera.control.CameraControl;

public class CaptureThread implements Runnable {
	private Context context;
	private Handler handler;

	public CaptureThread(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		Log.d("appdebug", "start CameraCaptureThread.....");
		CameraControl.getInstance().capturePhoto();
	}
}
