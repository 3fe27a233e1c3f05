/*
 * Three-valued outcome: FALSE, NORMAL or ABNORMAL.
 */
package com.rentavo.moment.camera.settings;

public enum ResultState {
    FALSE,
    NORMAL,
    ABNORMAL
}
