/*
 * Processes one camera preview frame on the GL side. It converts the YUV frame to RGBA in the
 * renderer's shared pixel buffer and, while a frame is in progress, runs face detection and feeds
 * the results to the sticker renderer's layers. It then uploads the pixels as the preview texture
 * and hands the callback buffer back to the camera. Frames are dropped until FilterSetTask marks
 * the renderer ready. The renderer's pixel buffer, face tracker and texture id are shared state
 * that each task overwrites.
 */
package com.meltavex.filter;

import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import com.meltavex.filter.gpuimage.GPUImageNativeLibrary;

import java.util.List;

final class PreviewFrameTask extends GlTask {

    final Camera camera;
    final int frameIndex;
	final BaseCameraRenderer renderer;
    final byte[] callbackBuffer;
	final byte[] yuvData;
	final Camera.Size previewSize;
    
    /**
     * Only stores references. The camera can refill callbackBuffer only after run passes it back
     * through addCallbackBuffer.
     */
    PreviewFrameTask(BaseCameraRenderer renderer, int frameIndex, byte[] yuvData, Camera.Size previewSize, Camera camera, byte[] callbackBuffer) {
		this.renderer = renderer;
        this.frameIndex = frameIndex;
    	this.yuvData = yuvData;
        this.previewSize = previewSize;
    	this.camera = camera;
        this.callbackBuffer = callbackBuffer;
    }
    
    @Override
    public final void run() {
        // Just drop frame, handing its buffer back so the camera keeps delivering frames
        if (!renderer.ready) {
            camera.addCallbackBuffer(callbackBuffer);
            return;
        }
        
        renderer.faceTracker.frameIndex = frameIndex;
        {
	        // clear() only resets position and limit and does not zero the data. The conversion
	        // below writes straight into the backing int array.
	        renderer.pixelBuffer.clear();

	        // convert from yuv to rgb by renderer.yuvResizer
	        YuvConverter rgbResizer = renderer.yuvResizer;
			int w = previewSize.width, h = previewSize.height;
			int[] rgbBufInt = renderer.pixelBuffer.array();
	        // Locks on the resizer's buffer, so this write does not overlap other code that
	        // synchronizes on the same object.
	        synchronized (rgbResizer.resizeBuffer) {
	            GPUImageNativeLibrary.YUV2RGBA2(yuvData, w, h, rgbBufInt);
	        }
            
            // Face detection and sticker updates run only while frameInProgress is set; otherwise
            // the frame is just converted and uploaded.
            if (renderer.frameInProgress.get()) {
                long stickerStart = SystemClock.elapsedRealtime();
                renderer.faceTracker.detectFaces(renderer.pixelBuffer.array(), previewSize.width, previewSize.height);
                //paster deal with the renderer.faceTracker.
                StickerRenderer.getInstance().faceTracker = renderer.faceTracker;
                StickerRenderer screen = StickerRenderer.getInstance();
                screen.previewWidth = previewSize.width;
                screen.previewHeight = previewSize.height;
                //paster end
                StickerRenderer stickers = StickerRenderer.getInstance();
                ChainedFilter filter = renderer.filter;
                int[] faceRect = renderer.faceTracker.faceRects;
                float[] faceScores = renderer.faceTracker.avgFaceParam;
                int[] faceLandmarks = renderer.faceTracker.faceLandmarks;
                int frameCount = (int) renderer.faceTracker.frameCount;
                if (stickers.stickerEnabled && filter instanceof FilterGroup) {
                    List list = ((FilterGroup) filter).getFilters();
                    // normalized center of the first face, or the middle of the frame
                    float[] center = new float[2];
                    if (faceRect != null && stickers.stickers.faceCount > 0) {
                        center[1] = 1.0f - (faceRect[0] + faceRect[2] / 2.0f) / stickers.previewHeight;
                        center[0] = 1.0f - (faceRect[1] + faceRect[3] / 2.0f) / stickers.previewWidth;
                    } else {
                        center[0] = 0.5f;
                        center[1] = 0.5f;
                    }
                    // getMode() is offset by one to index ordinals, so a mode below 1 or past the
                    // table's end throws ArrayIndexOutOfBoundsException. Every mode, listed or
                    // not, calls updateLayers with the group's filters, face rects, landmarks and
                    // frame count.
                    switch (StickerModeTable.ordinals[stickers.getMode() - 1]) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            stickers.updateLayers(list, faceRect, faceLandmarks, frameCount);
                            break;
                        default:
                            stickers.updateLayers(list, faceRect, faceLandmarks, frameCount);
                            break;
                    }
                }
                // The logged milliseconds cover detection plus the sticker updates.
                long stickerEnd = SystemClock.elapsedRealtime();
                long stickerTime = stickerEnd - stickerStart;
                Log.v(BaseCameraRenderer.TAG, "动态贴纸处理时间 ：" + stickerTime);
                
                // detector stages do no work here
                if (BaseCameraRenderer.detector != null) {
                    Detector detector = BaseCameraRenderer.detector;
                    int faceCount = renderer.faceTracker.detectedNum;
                }
           } else if (BaseCameraRenderer.detector != null) {
               Detector detector = BaseCameraRenderer.detector;
           }
        
           if (BaseCameraRenderer.detector != null) {
               Detector detector = BaseCameraRenderer.detector;
               int width = previewSize.width;
               int height = previewSize.height;
           }
        }
        

        // Passes the previous texture id and stores whatever id the upload returns, for the next
        // frame's call.
        renderer.previewTextureId = OpenGlUtils.loadTexture(renderer.pixelBuffer, previewSize, renderer.previewTextureId);
        
        
        // On this path the buffer goes back only after the frame has been converted and uploaded;
        // the not-ready path above returns it early.
        camera.addCallbackBuffer(callbackBuffer);

        
        // Runs when the preview size differs from the last recorded one, so updateBuffers is
        // called once per size change rather than on every frame.
        if (renderer.frameWidth != previewSize.width || renderer.frameHeight != previewSize.height) {
        	renderer.frameWidth = previewSize.width;
        	renderer.frameHeight = previewSize.height;
        	renderer.updateBuffers();
        }
        if (renderer.filterListener != null) {
	        int[] info = renderer.faceTracker.faceRects;
	        
	        FilterListener listener = renderer.filterListener;
        }
    }
}
