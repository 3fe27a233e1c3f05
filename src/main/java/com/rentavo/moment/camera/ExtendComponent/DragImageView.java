package com.rentavo.moment.camera.ExtendComponent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows one picture fitted to its page; pinch zooms it (up to 4x) and a zoomed picture can be
 * dragged. While zoomed it keeps the touch from the pager, so a swipe pans instead of turning the
 * page.
 */
public class DragImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private Activity mActivity;
    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private float zoom = 1f;
    private int boxWidth, boxHeight;
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = target / zoom;
                zoom = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    public void setmActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Shows the bitmap fitted and centred in width x height; a size of 0 (page not laid out yet)
     * falls back to the screen size.
     */
    public void showBitmap(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        if (width <= 0 || height <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            if (mActivity != null) {
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            } else {
                dm = getResources().getDisplayMetrics();
            }
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        boxWidth = width;
        boxHeight = height;
        reset();
    }

    /**
     * Drops any zoom and pan: the picture is fitted again.
     */
    public void reset() {
        zoom = 1f;
        matrix.reset();
        if (bitmap != null && !bitmap.isRecycled() && boxWidth > 0 && boxHeight > 0) {
            float fit = Math.min((float) boxWidth / bitmap.getWidth(), (float) boxHeight / bitmap.getHeight());
            matrix.postScale(fit, fit);
            matrix.postTranslate((boxWidth - bitmap.getWidth() * fit) / 2, (boxHeight - bitmap.getHeight() * fit) / 2);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoom > 1f && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        return true;
    }

    /**
     * A picture wider (taller) than the page may not leave a gap at its edges; a smaller one stays
     * centred.
     */
    private void keepInside() {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        if (rect.width() <= boxWidth) {
            dx = (boxWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < boxWidth) {
            dx = boxWidth - rect.right;
        }
        if (rect.height() <= boxHeight) {
            dy = (boxHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < boxHeight) {
            dy = boxHeight - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
