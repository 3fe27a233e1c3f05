/*
 * Receives each rotation step in degrees, with the two-finger midpoint as pivot.
 */
package com.rentavo.moment.PhotoView;

interface RotateListener {
    void onRotate(float deltaAngle, float pivotX, float pivotY);
}
