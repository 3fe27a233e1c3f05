/*
 * Rounds to one decimal, e.g. 2.36: 23.6+0.5=24.1→24→2.4.
 */
package com.rentavo.moment.util;

/**
 * 对浮点小数点后1位数进行四舍五入
 *
 */
public class RoundingUtil {

    public static float roundToOneDecimal(double value) {
        return (int) (value * 10 + 0.5) / 10f;
    }
}
