/*
 * Shared static integers that any class can read and reassign, since none of the fields is final.
 * The numbered values are set at class load, and the flag and state fields start at 0.
 */
package com.rentavo.moment.constants;

public class Constants {
    /**
     * Not a constant: any class can change this value, so reading it does not guarantee the
     * initial 11.
     */
    public static int value11 = 11;

    public static int value111 = 111;

    public static int value1111 = 1111;

    public static int value11111 = 11111;

    public static int firstZero = 0;

    public static int secondZero = 0;

    public static int value1 = 1;

    public static int value1000001 = 1000001;

    public static int value888888 = 888888;

    public static int value88812888 = 88812888;

    public static int value12332 = 12332;

    public static int value3451 = 3451;

    public static int value2231 = 2231;

    public static int value223109 = 223109;

    public static int value454 = 454;

    public static int value1354 = 1354;

    public static int thirdZero = 0;

    public static int value5 = 5;

    /**
     * These fields have no initializer, so each one reads 0 until some code assigns it.
     */
    public static int statusCode;

    public static int linkState;

    public static int rockerState;

    public static int timerShotFlag;

    public static int videoStartFlag;

    public static int connectFlag;

    public static int heartbeatFlag;

    public static int followState;

    public static int takeoffFlag;

    public static int constantI;

    public static int sensitivity;
}
