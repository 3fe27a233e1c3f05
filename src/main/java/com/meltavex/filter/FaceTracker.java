/*
 * Tracks faces across preview frames with a native library and keeps the results that drive face
 * effects. The constructor copies a config file and two model files from raw resources into app
 * storage. After that, detectFaces is called once per frame. Once ready is set, it runs detection
 * on scheduled frames and holds the last hit for a few frames after faces vanish. While recording
 * is on, it also appends one FaceRecord per frame.
 */
package com.meltavex.filter;

import android.content.Context;
import android.util.Log;

import com.meltavex.filter.gpuimage.GPUImageNativeLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class FaceTracker {
	private static final String TAG = FaceTracker.class.getSimpleName();

	private long regressorHandle = 0;
	public long frameCount = 0;

	public float[] avgFaceParam = new float[1];

	private float[] currentFaceParam = new float[1]; // 存放当前帧的人脸的pose的angle

	private int maxFaces = 3;// 能够同时处理的的最大人脸数

	private int[] currentDetectedNum = new int[1]; // 当前人脸的总数量
	public int detectedNum = 0; // 显示面部特效用的人脸数量，因为当前帧没有检测到人脸时还要继续显示几帧
	/**
	 * Four ints per face; replaced by a fresh copy on each hit and set to null when the hold-over
	 * runs out.
	 */
	public int[] faceRects = new int[maxFaces * 4]; // 显示面部特效用的人脸矩形位置
	public int[] faceLandmarks = new int[maxFaces * 56]; // 显示面部特效用的人脸关键点
	/**
	 * The native call writes into this buffer in place on every detection, so the display fields
	 * take copies of it.
	 */
	int[] detectedRects = new int[maxFaces * 4]; // 从人脸识别得到的脸部矩形
	int[] detectedLandmarks = new int[maxFaces * 56]; // 从人脸识别得到的人脸landmark

	private int framesLeft; // 还能保持特效的桢数
	private int detectInterval = 1; // 人脸识别的间隔
	public int cameraDirection = 0; // 摄像头方向
	private volatile boolean ready = false; // NE是否初始化完毕
	public int phoneDirection = 0; // 设备方向
	public int frameIndex; // the preview frame's index, set by PreviewFrameTask
	public Context context;
	String configPath;
	String faceDetectModelPath;
	String faceAlignModelPath;

	private boolean tracking = false; // 是否进行过人脸检测
	public volatile boolean recording = false; // 是否在进行记录
	
	
	public int recordId = 0; // 录制序列号
	// 人脸追踪的数据结构，存放从NE反馈出来的人脸关键点信息
	public ArrayList records = new ArrayList(100);

	// 存储过去的特征点位置
	int[] prevRects0 = new int[maxFaces * 4];
	int[] prevRects1 = new int[maxFaces * 4];
	int[] prevRects2 = new int[maxFaces * 4];
	int[] prevRects3 = new int[maxFaces * 4];
	int[] prevRects4 = new int[maxFaces * 4];
	int[] prevRects5 = new int[maxFaces * 4];
	int[] prevRects6 = new int[maxFaces * 4];
	int[] prevRects7 = new int[maxFaces * 4];
	int[] prevRects8 = new int[maxFaces * 4];

	int[] landmarkBufferA = new int[maxFaces * 6];
	int[] landmarkBufferB = new int[maxFaces * 6];

	public FaceTracker(Context context) {
		
		this.context = context;
		configPath = extractResource(R.raw.config);
		faceDetectModelPath = extractResource(R.raw.model_facedetect);
		faceAlignModelPath = extractResource(R.raw.model_facealigment);
	}

	/**
	 * Picks a file name in the private "model" directory from the resource id. If that file
	 * already exists, its path is returned without comparing it to the resource; otherwise the
	 * resource is copied in 4096-byte chunks.
	 */
	private String extractResource(int id) {
		
		byte[] buffer = new byte[4096];

		File res = null;
		File dir = context.getDir("model", Context.MODE_PRIVATE);
		if(id == R.raw.haarcascade_frontalface_alt)
			res = new File(dir, "haarcascade_frontalface_alt.xml");
		else if(id == R.raw.config)
			res = new File(dir, "config.yml");
		else if(id == R.raw.model_3043n_20_8t_5s_28p_915d_float)
			res = new File(dir, "model_3043n_20_8t_5s_28p_915d_float");
		else if(id == R.raw.model_facealigment)
			res = new File(dir, "model_facealigment");
		else if(id == R.raw.model_facedetect)
			res = new File(dir, "facedetect");
		if (res.exists()) {
			return  res.getAbsolutePath();
		}
		InputStream readin = context.getResources().openRawResource(id);
		FileOutputStream write = null;
		try {
		
			// A failed copy is logged, its streams closed and its partial file deleted, so a later
			// run copies it again. The path is returned anyway.
			write = new FileOutputStream(res);
			int count;
			while ((count = readin.read(buffer)) != -1) {
				 write.write(buffer, 0, count);
			}
			readin.close();
			write.close();
		} catch (Exception e) {
			Log.d("dev", e.getMessage());
			try {
				if (write != null) {
					write.close();
				}
				readin.close();
			} catch (IOException ignored) {
			}
			res.delete();
		}
		return res.getAbsolutePath();
	}

	public final void detectFaces(int[] frame, int w, int h) {

		 
			// With detectInterval 1 every call detects; with 5, only calls where frameCount is 0,
			// 5, 10 and so on.
			if (frameCount % detectInterval == 0 && ready) {

				GPUImageNativeLibrary.processMultiFaces3(regressorHandle, frame, w, h,
						cameraDirection, detectedRects, detectedLandmarks,
						currentDetectedNum, phoneDirection, currentFaceParam);
				 
				 
				 Log.v(TAG, "regressorModel ===> " + regressorHandle);
				 Log.v(TAG, "w ===> " + w);
				 Log.v(TAG, "h ===> " + h);
				 Log.v(TAG, "cameraDirection ===> " + cameraDirection);
				 Log.v(TAG, "currentDetectedNum[0]: ===> " + currentDetectedNum[0]);
				 Log.v(TAG, "phoneDirection ===> " + phoneDirection);
				 Log.v(TAG, "currentFaceParam[0]: ===> " + currentFaceParam[0]);

				Log.d("show", "currentDetectedNum[0]: "+currentDetectedNum[0]+" avg"+avgFaceParam[0]);
				// A hit is cloned so that the next native write into the detection buffers leaves
				// the arrays already given to display and records unchanged.
				if (currentDetectedNum[0] > 0) {
					
					 
					detectedNum = currentDetectedNum[0];

					faceRects = detectedRects.clone();

					faceLandmarks = detectedLandmarks.clone();
					avgFaceParam = currentFaceParam.clone();
					// The hold-over is the larger of 3 and detectInterval, so effects last until
					// the next scheduled detection.
					framesLeft = (3 < detectInterval) ? detectInterval : 3;

				} else {
					
					// A miss only zeroes the count; the last rectangles and landmarks stay until
					// framesLeft runs out.
					detectedNum = 0;
				}
			}

		framesLeft--;
		frameCount++;

		// Trace with detectInterval 1: a hit sets framesLeft to 3 and the decrement leaves 2.
		// Missed frames then bring it to 1, 0 and -1, so the third miss clears the face data.
		if (detectedNum == 0 && framesLeft < 0) {
			faceRects = null;
			faceLandmarks = null;
			Arrays.fill(detectedRects, 0);
			Arrays.fill(detectedLandmarks, 0);

			Arrays.fill(avgFaceParam, 0);
		}

		// Records made after the clearing carry null rectangle and landmark arrays; frameCount is
		// cast to int for the record.
		if (recording) {
			FaceRecord faceRecord = new FaceRecord(
										recordId,
										(int) frameCount,
										detectedNum, faceLandmarks, faceRects,
										avgFaceParam[0], phoneDirection);
			records.add(faceRecord);
		}
	}
}
