/*
 * Integer values 0 and 1 used as the off and on entries of the slow-motion option list.
 */
package com.rentavo.moment.camera.settings;

public class Toggle
{
	public static int off = 0;
	public static int on = 1;
}
