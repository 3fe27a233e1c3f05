/*
 * Turns camera preview frames into filtered GL output. onPreviewFrame runs on the camera callback
 * thread: it crops and resizes each YUV frame through the shared YuvConverter, keeps face-tracking
 * state in step with the detector, and either queues a PreviewFrameTask on runOnDraw or hands the
 * buffer back to the camera. onDrawFrame runs on the GL thread, drains runOnDraw under its lock,
 * then draws previewTextureId through the ChainedFilter using the quad and texture coordinates
 * that updateBuffers builds from rotation, flips, scale mode and the frame and surface sizes.
 * onSurfaceChanged records the surface size and wakes threads blocked on surfaceLock.
 */
package com.meltavex.filter;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BaseCameraRenderer implements Camera.PreviewCallback, GLSurfaceView.Renderer {

	public static final String TAG= BaseCameraRenderer.class.getSimpleName();
	/**
	 * Carries tasks from other threads to the GL thread; every adder and drainer here synchronizes
	 * on this queue, so clearZeroLevelTasks can filter it as one step.
	 */
	public final ConcurrentLinkedQueue<OneShotTask> runOnDraw;
	private final Queue<OneShotTask> runOnPreview;


	public static final float QUAD_VERTICES[] = {
			-1.0f, -1.0f,
			+1.0f, -1.0f,
			-1.0f, +1.0f,
			+1.0f, +1.0f,
	};

	private final FloatBuffer vertexBuffer;
	private final FloatBuffer textureBuffer;

	public boolean flipHorizontal;
	public boolean flipVertical;
	public int rotation;

	int frameWidth;
	int frameHeight;
	int surfaceWidth;
	int surfaceHeight;
	/**
	 * The constructor always overwrites these, choosing the half sizes when the device matches a
	 * known model.
	 */
	private int outputWidth = VideoSizeConfig.getInstance().resizedWidth;
	private int outputHeight = VideoSizeConfig.getInstance().resizedHeight;
	private int cropWidth;
	private int cropHeight;
	private String glRenderer = "";
	public final Object surfaceLock = new Object();

	int outputSlot ;
	YuvConverter yuvResizer;
	volatile ChainedFilter filter;

	private boolean firstFrame = true;
	IntBuffer pixelBuffer;
	public volatile boolean ready = false;
	private static int frameCounter = 0;
	FaceTracker faceTracker ;
	/**
	 * onDrawFrame draws nothing while this is -1.
	 */
	int previewTextureId = -1;
	private SurfaceTexture surfaceTexture = null;
	public static Detector detector = null;
	FilterListener filterListener;
	AtomicBoolean frameInProgress = new AtomicBoolean(false);
	
	public BaseCameraRenderer(ChainedFilter filter){
		if(DeviceQuirksHolder.getInstance().matchesKnownModel()){
			outputWidth=VideoSizeConfig.getInstance().resizedHalfWidth;
			outputHeight=VideoSizeConfig.getInstance().resizedHalfHeight;
		}else{
			outputWidth=VideoSizeConfig.getInstance().resizedWidth;
			outputHeight=VideoSizeConfig.getInstance().resizedHeight;
		}
		this.filter=filter;
		runOnDraw =  new ConcurrentLinkedQueue<OneShotTask>();
		runOnPreview = new ConcurrentLinkedQueue<OneShotTask>();
		// Direct buffer in native byte order, 4 bytes per float, as GL client-side arrays need;
		// textureBuffer is filled by the setOrientation call below.
		vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		vertexBuffer.put(QUAD_VERTICES).position(0);

		textureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.COORDS.length * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		// Sizes are still 0 here, so updateBuffers gets NaN scales, Math.round turns them into 0,
		// both corrections stay 1 and the full quad is used.
		setOrientation(Rotation.NORMAL, false, false);
		yuvResizer = YuvConverter.getInstance();
		
		
	}
	
	/**
	 * Fits the frame into the surface by the smaller scale factor, then corrects the axis that
	 * falls short, by trimming texture coordinates or shrinking the quad; for rotation 90 or 270
	 * the surface sides are swapped first.
	 */
	final void updateBuffers() {
		float surfaceW = surfaceWidth;
		float surfaceH = surfaceHeight;
		float frameW;
		float frameH;
		if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
			surfaceW = surfaceHeight;
			surfaceH = surfaceWidth;
		}
		final float horizontalScale = surfaceW / frameWidth;
		final float verticalScale = surfaceH / frameHeight;
		final float minScale = Math.min(horizontalScale, verticalScale);
		// frameWidth and frameHeight are overwritten with the scaled size. Example: surface
		// 1080×1920, frame 480×640 gives scales 2.25 and 3.0, min 2.25, frame 1080×1440; width
		// matches, so verticalCal = 1440/1920 = 0.75.
		frameW = frameWidth = Math.round(frameWidth * minScale);
		frameH = frameHeight = Math.round(minScale * frameHeight);
		float horizontalCal = (1.0f);
		float verticalCal = (1.0f);
		// Because of the else-if, at most one correction differs from 1.
		if (frameW != surfaceW) {
			horizontalCal = frameW / surfaceW;
		} else if (frameH != surfaceH) {
			verticalCal = frameH / surfaceH;
		}
		float[] rv = QUAD_VERTICES;
		float[] rt = TextureCoordinates.getCoordinates(rotation, flipHorizontal, flipVertical);
		// Center crop trims texture coordinates. Otherwise the quad is shrunk, leaving bars. With
		// horizontalCal 0.75, d1 = (1 − 0.75)/2 = 0.125 and d2 = 0.
		if (this.scaleMode == ScaleMode.CENTER_CROP) {
			float groundWidth = 1.0f;
			float d1 = (groundWidth - horizontalCal) / 2.0f;
			float d2 = (groundWidth - verticalCal) / 2.0f;
			rt = new float[]{
					flipCoord(rt[0], d2), flipCoord(rt[1], d1),
					flipCoord(rt[2], d2), flipCoord(rt[3], d1),
					flipCoord(rt[4], d2), flipCoord(rt[5], d1),
					flipCoord(rt[6], d2), flipCoord(rt[7], d1)
			};
		} else {
			// Fit mode: with verticalCal 0.75 the corners' y moves from ±1 to ±0.75, leaving bars
			// in the black clear color.
			rv = new float[]{
					QUAD_VERTICES[0] * horizontalCal, QUAD_VERTICES[1] * verticalCal,
					QUAD_VERTICES[2] * horizontalCal, QUAD_VERTICES[3] * verticalCal,
					QUAD_VERTICES[4] * horizontalCal, QUAD_VERTICES[5] * verticalCal,
					QUAD_VERTICES[6] * horizontalCal, QUAD_VERTICES[7] * verticalCal
			};
		}
		vertexBuffer.clear();
		vertexBuffer.put(rv).position(0);
		
		
		textureBuffer.clear();
		textureBuffer.put(rt).position(0);
		
	}

	public int scaleMode = ScaleMode.CENTER_CROP;
	private boolean clearPending = false;
	private int clearCountdown = 0;
	/**
	 * Maps coordinate 0 to offset and any other value to 1 − offset, moving both edges inward;
	 * with offset 0.125, 0 becomes 0.125 and 1 becomes 0.875.
	 */
	private static float flipCoord(float coord, float offset) {
		return coord == 0.0f ? offset : 1.0f - offset;
	}
	/**
	 * Drops every queued task whose value is 0 or less and keeps the rest in their order; holding
	 * the lock stops runOnDraw and onDrawFrame from touching the queue between drain and refill.
	 */
	public final void clearZeroLevelTasks() {
		Log.v(TAG,"clearZeroLevelRunOnDraw "); 
		synchronized (runOnDraw) {
			Queue<OneShotTask> tmp = new LinkedList<OneShotTask>();
			while (!runOnDraw.isEmpty()) {
				OneShotTask rt = runOnDraw.poll();
				if (rt.value > 0)
					tmp.add(rt);
			}
			while (!tmp.isEmpty())
				runOnDraw.add(tmp.poll());
		}
	}
	public final void setOrientation(int rotation, boolean flipHorizontal, boolean flipVertical) {
		this.rotation = rotation;
		this.flipHorizontal = flipHorizontal;
		this.flipVertical = flipVertical;
		updateBuffers();
	}
	public final void runOnDraw(OneShotTask val) {	
		synchronized (runOnDraw) {
			runOnDraw.add(val);
		}
	}
	@Override
	public void onDrawFrame(GL10 gl) {
		glRenderer = gl.glGetString(GL10.GL_RENDERER);
		// All queued tasks run before drawing, so state they set, such as previewTextureId, applies
		// to this frame.
		synchronized (runOnDraw) {//如果消息队列中有未处理的消息，先处理它们
			while (!runOnDraw.isEmpty()) {
				runOnDraw.poll().run();
			}
			// While clearPending is set nothing is drawn and the texture id is reset; after it
			// clears, drawing stays off until clearCountdown reaches 0, one step per frame.
			if (clearPending) {
				previewTextureId = -1;
			} else if (clearCountdown > 0) {
				clearCountdown--;
			}
			if (!clearPending && clearCountdown == 0) {
				if(previewTextureId != -1){
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
					filter.onDraw(previewTextureId,vertexBuffer, textureBuffer);
				}
		     }
			if(surfaceTexture!= null){
				surfaceTexture.updateTexImage();//从图像流获得数据给SurfaceTexture上一个纹理
			}

		}

	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		final Camera.Size previewSize;
		// If reading the parameters throws, the frame is skipped and the callback returns early.
		try{
			previewSize = camera.getParameters().getPreviewSize();//获得预览帧大小
		}catch(RuntimeException ex){
			ex.printStackTrace();
			return;
		}
		// The crop and resize tables are set up once, on the first frame after initialized is
		// cleared.
		if (!yuvResizer.initialized) {
			// Tasks with value 0 or less are dropped before the converter is set up for the new
			// preview size.
			clearZeroLevelTasks();
			int cropSize[] = VideoSizeConfig.getInstance().calcCropSize(previewSize.width, previewSize.height);
			cropWidth = cropSize[0];
			cropHeight = cropSize[1];
			yuvResizer.initResizeYUV(previewSize.width, previewSize.height, outputWidth, outputHeight, cropWidth, cropHeight);
			yuvResizer.initialized = true;
		}
		byte[] tmpyuv = yuvResizer.cropYUV(data);
		byte[] yuv = yuvResizer.resizeYUV(tmpyuv);
		// The size object is rewritten to the output size, so the queued task sees the resized
		// dimensions rather than the camera's.
		previewSize.width = outputWidth;
		previewSize.height = outputHeight;
		//至此,得到了当前需要显示的tex对象renderer中,之后要将它渲染到画面上（onDrawFrame）
		// Taken before the increment below, so the task carries the counter value from before this
		// frame.
		int frameIndex = frameCounter;
		//到此如果该状态(faceTracker.recording)需要被人脸跟踪,即frameCounter++,相当于让下一帧记录实时记录人脸跟踪结果

		if(detector != null){
			FaceTracker state =faceTracker;
			boolean ready=detector.isReady();
			// Recording follows the detector's readiness, and switching it on clears old records;
			// frameCounter is static, so all renderer instances share it.
			if(ready!=state.recording){
				if (ready) {
					state.records.clear();
				}
				state.recording = ready;
			}
			if (faceTracker.recording) {
				frameCounter += 1;
			}
		}
		// Reallocated only when the output area changes; 360×640 needs 230400 ints.
		if ( pixelBuffer== null || pixelBuffer.capacity() != outputWidth * outputHeight) {
			pixelBuffer = IntBuffer.allocate(outputWidth * outputHeight);
		}
		// Here ready is the volatile field; the local one above is out of scope. A frame is queued
		// only when the queue is empty, so frames arriving while the GL thread is busy are
		// dropped and their buffers handed back to the camera.
		if(runOnDraw.isEmpty() && ready ){
			PreviewFrameTask yuvTask = new PreviewFrameTask(this, frameIndex, yuv, previewSize, camera, data);
			runOnDraw(yuvTask);
		}else{
			// Returning the buffer lets the camera reuse it for a later frame.
			camera.addCallbackBuffer(data);
		}

	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glViewport(0, 0, width, height);
		GLES20.glUseProgram(filter.getProgram());
		filter.onOutputSizeChanged(width, height);
		// Wakes any thread waiting on surfaceLock once the surface size and filter output size are
		// set.
		synchronized (surfaceLock) {
			surfaceLock.notifyAll();
		}
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		// filter.init runs here, on the GL thread with a current context.
		filter.init();
		
	}
	
}
