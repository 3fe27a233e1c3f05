/*
 * Shows the picture through two matrices. baseMatrix fits the drawable into the padded view by the
 * chosen scale type, and userMatrix collects pinch, drag, double tap and rotation in view
 * coordinates; applyMatrix multiplies them into the image matrix. resetZoom rebuilds the fit and
 * clears the gestures whenever the drawable, the scale type or the size changes. scale tracks the
 * zoom held in userMatrix and decides when a drag acts, whether a double tap zooms in or out, and
 * when a release snaps back.
 */
package com.rentavo.moment.PhotoView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that, once enable() is called, zooms with a pinch or a double tap and drags the
 * zoomed picture; enableRotate() adds two-finger rotation through RotationDetector. The picture
 * is first fitted by the scale type set (FIT_CENTER by default); the gestures act on top of it.
 */
public class PhotoView extends ImageView implements RotateListener {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * The scale type the caller asked for; ImageView itself always runs in MATRIX.
     */
    private ScaleType fitType;
    private Matrix baseMatrix;
    private final Matrix userMatrix = new Matrix();
    private boolean zoomEnabled;
    private boolean rotateEnabled;
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private RotationDetector rotationDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ImageView's constructor may already have set fitType through setScaleType, so only an
        // unset value gets the default.
        if (fitType == null) {
            fitType = ScaleType.FIT_CENTER;
        }
        baseMatrix = new Matrix();
        super.setScaleType(ScaleType.MATRIX);
        rotationDetector = new RotationDetector(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamped to between 0.5 and 4, and the factor is recomputed from the clamp. At
                // scale 3, a factor of 1.5 gives 4.5, which is clamped to 4, so the matrix scales
                // by 4/3. Values below 1 are allowed while pinching, and onTouchEvent snaps them
                // back on release.
                float target = Math.max(MIN_SCALE / 2, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At or below the fitted size, a drag is left unhandled.
                if (scale <= MIN_SCALE) {
                    return false;
                }
                userMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > MIN_SCALE) {
                    resetZoom();
                } else {
                    // scale is 1 here, since a release below 1 is reset, so this zooms to twice
                    // the fitted size around the tapped point.
                    scale = 2f;
                    userMatrix.postScale(2f, 2f, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }
        });
    }

    /** Turns zoom (pinch, double tap) and drag on. */
    public void enable() {
        zoomEnabled = true;
    }

    /** Turns two-finger rotation on. */
    public void enableRotate() {
        rotateEnabled = true;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // ImageView's own constructor calls this before the fields above exist.
        if (scaleType != ScaleType.MATRIX) {
            // MATRIX is what this class passes to ImageView, so it never replaces the fit type.
            fitType = scaleType;
        }
        if (baseMatrix != null) {
            resetZoom();
        }
    }

    @Override
    public ScaleType getScaleType() {
        // Reports the fit type, not the MATRIX that ImageView actually uses.
        return fitType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (baseMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is rebuilt and the gestures are cleared.
        resetZoom();
    }

    @Override
    public void onRotate(float deltaAngle, float pivotX, float pivotY) {
        userMatrix.postRotate(deltaAngle, pivotX, pivotY);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (rotateEnabled) {
            rotationDetector.handleTouch(event);
        }
        boolean dragged = gestureDetector.onTouchEvent(event);
        // While zoomed or pinched, a pager around this view must not take the gesture.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > MIN_SCALE || event.getPointerCount() > 1 || dragged);
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scale < MIN_SCALE) {
            resetZoom();
        }
        // Consumes every event while enabled, so the detectors see each gesture through to its
        // final up.
        return true;
    }

    /** Back to the fitted picture: no zoom, drag or rotation. */
    private void resetZoom() {
        scale = 1f;
        userMatrix.reset();
        Drawable drawable = getDrawable();
        // Padding is subtracted, so the fit uses only the content area.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        if (drawable != null && width > 0 && height > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            RectF src = new RectF(0, 0, dw, dh);
            RectF dst = new RectF(0, 0, width, height);
            if (fitType == ScaleType.CENTER_CROP) {
                // Covers the whole area and centres the overflow: a 200x100 drawable in a 400x400
                // view gets s = max(2, 4) = 4, is drawn at 800x400 and is shifted by -200
                // horizontally.
                float s = Math.max(width / dw, height / dh);
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((width - dw * s) / 2, (height - dh * s) / 2);
            } else if (fitType == ScaleType.CENTER) {
                baseMatrix.postTranslate((width - dw) / 2, (height - dh) / 2);
            } else if (fitType == ScaleType.FIT_XY) {
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
            } else if (fitType == ScaleType.FIT_START) {
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
            } else if (fitType == ScaleType.FIT_END) {
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
            } else {
                // Any other type, FIT_CENTER included, fits the whole picture and centres it.
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            }
        }
        // Applied even without a drawable or a size, so an empty view drops the previous matrix.
        applyMatrix();
    }

    private void applyMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        // The user matrix comes after the fit, so gesture focus points given in view coordinates
        // act on the picture as it is shown.
        matrix.postConcat(userMatrix);
        setImageMatrix(matrix);
    }
}
