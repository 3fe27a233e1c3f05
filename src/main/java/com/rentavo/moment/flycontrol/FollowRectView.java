/*
 * Draws target boxes over the view and turns touches into selections, using coordinates normalized
 * to the view's width and height. Callers push either one tracked box through setTrackedRect,
 * drawn solid, or a list of candidate boxes through setUnTrackedRect, drawn dashed. Whichever
 * setter ran last decides what onDraw shows. With setSelectable(true), a drag draws a live dashed
 * box and reports the final box to the RectSelectListener on release. Otherwise single taps pass
 * through a GestureDetector and report a normalized point, and nothing is drawn while the view is
 * disabled.
 */
package com.rentavo.moment.flycontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FollowRectView extends View {
    public FollowRectView(Context context) {
        super(context);
        init();
    }

    public FollowRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FollowRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 屏幕点转换为归一化坐标点
     *
     * @param evt 屏幕点击事件
     * @return 归一化坐标点
     */
    private PointF toNormalized(MotionEvent evt) {
        // Example: a tap at (540, 960) in a 1080×1920 view gives (0.5, 0.5).
        float x = evt.getX() / getWidth();
        float y = evt.getY() / getHeight();
        return new PointF(x, y);
    }

    /**
     * 归一化RectF转换为像素Rect
     *
     * @param rect 归一化RectF
     * @return 像素Rect
     */
    private Rect toPixelRect(RectF rect) {
        // The int cast truncates, so 0.333 of a 1000-pixel width gives 333.
        int left = (int) (getWidth() * rect.left);
        int top = (int) (getHeight() * rect.top);
        int right = (int) (getWidth() * rect.right);
        int bottom = (int) (getHeight() * rect.bottom);
        return new Rect(left, top, right, bottom);
    }

    /**
     * 两个像素边角点转换为归一化RectF
     *
     * @param p1 边角点
     * @param p2 边角点
     * @return 归一化RectF
     */
    private RectF toNormalizedRect(PointF p1, PointF p2) {
        // Taking min and max makes the drag direction irrelevant: corners (800,100) and (200,500)
        // in a 1000×1000 view both give left 0.2, top 0.1, right 0.8, bottom 0.5.
        float left = Math.min(p1.x, p2.x) / getWidth();
        float top = Math.min(p1.y, p2.y) / getHeight();
        float right = Math.max(p1.x, p2.x) / getWidth();
        float bottom = Math.max(p1.y, p2.y) / getHeight();
        return new RectF(left, top, right, bottom);
    }

    /**
     * 初始化
     */
    private void init() {
        // gestureListener and dashEffect are field initializers, which Java runs before the
        // constructor body calls init, so both are already set here.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setPathEffect(dashEffect);
        // The stroke is 2 scaled pixels wide, so with a scaledDensity of 3 it is 6 pixels.
        strokePaint.setStrokeWidth(2 * getContext().getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * 根据起点和终点更新手动选择框
     */
    private void notifySelection() {
        // Nothing is shown until both corners exist; a press alone sets only startPoint.
        if ((startPoint != null) && (endPoint != null)) {
            RectF rect = toNormalizedRect(startPoint, endPoint);
            List<RectF> unTrackedList = new ArrayList<>();
            unTrackedList.add(rect);
            // Routing the drag box through setUnTrackedRect shows it dashed and also leaves
            // tracking mode.
            setUnTrackedRect(unTrackedList);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isEnabled()) {
            return;
        }
        //绘制目标
        if (tracking) {
            //绘制目标追踪框
            strokePaint.setColor(Color.WHITE);
            // Both branches share one paint, so each branch sets its own path effect before
            // drawing.
            strokePaint.setPathEffect(null);
            if (trackedRect != null) {
                canvas.drawRect(toPixelRect(trackedRect), strokePaint);
            }
        } else {
            //绘制可能的目标检测框
            if (!untrackedRects.isEmpty()) {
                strokePaint.setColor(Color.WHITE);
                strokePaint.setPathEffect(dashEffect);
                for (RectF rect : untrackedRects) {
                    canvas.drawRect(toPixelRect(rect), strokePaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.v("FollowRectView", "onTouchEvent");

        if (selectable) {
            // Only selectable mode handles raw actions, and every move rebuilds the box so it
            // follows the finger.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (startPoint == null) {
                        startPoint = new PointF();
                    }
                    startPoint.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (endPoint == null) {
                        endPoint = new PointF();
                    }
                    endPoint.set(event.getX(), event.getY());
                    notifySelection();
                    break;
                case MotionEvent.ACTION_UP:
                    // A release with no move before it still gets an endPoint, so the reported box
                    // spans from the press point to the release point.
                    if (endPoint == null) {
                        endPoint = new PointF();
                    }
                    endPoint.set(event.getX(), event.getY());
                    notifySelection();
                    if (rectListener != null) {
                        Log.d("回调","2");
                        Log.d("回调","onRectSelect=FolllowRectView"+ toNormalizedRect(startPoint, endPoint));

                        // The reported box equals the one notifySelection has just displayed.
                        rectListener.onRectSelected(toNormalizedRect(startPoint, endPoint));
                    }
                    break;
            }
        } else {
            // Outside selectable mode, touches reach only the detector, whose single-tap callback
            // reports a point.
            gestureDetector.onTouchEvent(event);
        }

        // Returning true for every event, the press included, keeps the following move and up
        // events coming to this view.
        return true;
    }

    public void setOnFollowRectListener(RectSelectListener rectListener) {
        Log.d("回调","1");
        this.rectListener = rectListener;
    }

    /**
     * 设置界面是否可以选择点
     *
     * @param selectable 界面是否可以选择点
     */
    public void setSelectable(boolean selectable) {
        Log.d("回调","8");
        this.selectable = selectable;
    }

    /**
     * 设置追踪目标框
     *
     * @param rect 追踪目标框
     */
    public void setTrackedRect(RectF rect) {
        // Switches onDraw to the solid box; postInvalidate lets this be called from a thread other
        // than the UI thread.
        tracking = true;
        trackedRect = rect;
        postInvalidate();
    }

    /**
     * 重置未追踪的目标框
     *
     * @param rectList 目标框列表
     */
    public void setUnTrackedRect(final List<RectF> rectList) {
        // Copies the elements, so later changes to the caller's list do not change the drawn
        // boxes; null just clears them. The copy replaces the list instead of refilling it, so
        // an onDraw on the UI thread keeps iterating the whole list it started with.
        tracking = false;
        List<RectF> rects = new ArrayList<RectF>();
        if (rectList != null) {
            rects.addAll(rectList);
        }
        untrackedRects = rects;
        postInvalidate();
    }

    /**
     * 点与框选择监听回调接口
     */
    public interface RectSelectListener {
        /**
         * Receives a normalized tap point, and is called only while the view is not selectable.
         */
        void onPointSelected(PointF point);

        /**
         * Receives the normalized box when a drag ends in selectable mode.
         */
        void onRectSelected(RectF rect);
    }

    /**
     * Dashes and gaps of 20 pixels each, used for candidate boxes.
     */
    private PathEffect dashEffect = new DashPathEffect(new float[]{20, 20}, 0);
    /**
     * volatile, so that onDraw on the UI thread sees a list that setUnTrackedRect replaced from
     * another thread.
     */
    private volatile List<RectF> untrackedRects = new ArrayList<RectF>();
    private Paint strokePaint;
    private RectSelectListener rectListener;
    /**
     * Reused across gestures: each press overwrites startPoint, while endPoint keeps the previous
     * drag's corner until the next move or release.
     */
    private PointF startPoint;
    private PointF endPoint;
    private GestureDetector gestureDetector;
    private boolean tracking = false;
    private boolean selectable = false;
    private RectF trackedRect;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d("FollowRectView", "onSingleTapConfirmed");
            if (rectListener != null) {
                Log.d("回调","3");

                rectListener.onPointSelected(toNormalized(e));
            }
            return true;
        }
    };
}
