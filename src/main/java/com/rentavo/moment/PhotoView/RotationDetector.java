/*
 * Turns two-finger touch movement into rotation steps for a RotateListener. handleTouch must see
 * every event of the gesture. Pointer down and up events reset the reference angle. Each move
 * compares the angle of the first two pointers with the previous one, reports the difference and
 * stores the new angle.
 */
package com.rentavo.moment.PhotoView;

import android.view.MotionEvent;

public class RotationDetector {
    private float x1;
    private float y1;

    private float x2;
    private float y2;

    private float currentAngle;
    private float lastAngle;

    private RotateListener listener;

    public RotationDetector(RotateListener listener){
        this.listener = listener;
    }

    /**
     * Slope from pointer 0 to pointer 1; equal x values give an infinite slope, which atan turns
     * into ±90°. Both points are kept for the pivot.
     */
    private float computeSlope(MotionEvent event) {
        x1 = event.getX(0);
        y1 = event.getY(0);

        x2 = event.getX(1);
        y2 = event.getY(1);

        return (y2 - y1)/(x2 - x1);
    }

    public void handleTouch(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (event.getPointerCount() == 2) {
                    lastAngle = computeSlope(event);
                } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 3) {
                    // Two fingers stay, a pair this event cannot give: NaN makes the next move
                    // report nothing and only take the new pair's slope.
                    lastAngle = Float.NaN;
                }
                break;
            }


            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() > 1) {
                    currentAngle = computeSlope(event);


                    // atan maps each slope into (−90°, 90°); going from slope 0 to slope 1 gives
                    // 45 − 0 = 45°.
                    double deltaAngle  = Math.toDegrees(Math.atan(currentAngle)) - Math.toDegrees(Math.atan(lastAngle));

                    // Crossing vertical jumps by nearly 180°, for example 89° to −89° gives −178°,
                    // so that step is not reported, but lastAngle still moves on.
                    if (Math.abs(deltaAngle) <= 120) {
                        listener.onRotate((float)deltaAngle, (x1+x2)/2f, (y1+y2)/2f);
                    }

                    lastAngle = currentAngle;
                }
                break;
            }
        }
    }
}
