package com.rentavo.moment.util;

/**
 * 浮点数范围转换工具
 *
 */
public class RangeUtil {

    /**
     * Restricts arg to min .. max range and normalizes to the range of 0 .. 1.
     */
    public static double normalize(double value, double min, double max) {
        // When min equals max this is 0/0, giving NaN. Example: 5 in 0..10 gives 0.5.
        return (clamp(value, min, max) - min) / (max - min);
    }

    private static double clamp(double x, double min, double max) {
        return Math.min(Math.max(x, min), max);
    }
}
