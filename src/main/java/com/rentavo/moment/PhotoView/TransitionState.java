/*
 * Snapshot of an image view's rects, pivot, scale, rotation angle and scale type. The constructor
 * copies each rect and the pivot with set, so later changes to the caller's objects leave the
 * snapshot unchanged. The fields are package-private and are read directly within this package.
 */
package com.rentavo.moment.PhotoView;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * A class used to store the current state of a view.
 * 用来存储当前View状态的类
 */
public class TransitionState {
    RectF baseRect = new RectF();
    RectF displayRect = new RectF();
    RectF viewRect = new RectF();
    float scale;
    RectF imageRect = new RectF();
    ImageView.ScaleType scaleType;
    float angle;
    PointF pivot = new PointF();


    public TransitionState(RectF baseRect, RectF displayRect, RectF viewRect, RectF imageRect,
                           PointF pivot, float scale, float angle, ImageView.ScaleType scaleType) {
        this.baseRect.set(baseRect);
        this.displayRect.set(displayRect);
        this.viewRect.set(viewRect);
        this.scale = scale;
        this.scaleType = scaleType;
        this.angle = angle;
        this.imageRect.set(imageRect);
        this.pivot.set(pivot);
    }
}
