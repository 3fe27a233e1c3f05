/*
 * Holds one frame's face results: frame size, phone and camera direction, face count, face ids and
 * rectangles, orientation and landmark points.
 */
package com.meltavex.filter;

import android.graphics.PointF;

public final class FaceData {
    /**
     * Nothing ties faceCount to the array lengths, so whoever fills these fields must keep them
     * consistent.
     */
    public int width;
    public int height;
    public int phoneDirection;
    public int cameraDirection;
    public int faceCount;
    public int[] faceIds;
    public int[] faceRects;
    public int orientation;
    public PointF[] landmarks;

    /**
     * These getters return the stored arrays themselves, so changes made through them change this
     * object.
     */
    public final PointF[] getLandmarks() {
        return landmarks;
    }
     
    public final int[] getFaceIds() {
        return faceIds;
    }
         
    public final int[] getFaceRects() {
        return faceRects;
    }
         
    public final int getFaceCount() {
        return faceCount;
    }
         
    public final int getHeight() {
        return height;
    }
         
    public final int getWidth() {
        return width;
    }
         
    public final int getOrientation() {
        return orientation;
    }
         
    public final int getCameraDirection() {
        return cameraDirection;
    }
         
    public final int getPhoneDirection() {
        return phoneDirection;
    }
     
}
