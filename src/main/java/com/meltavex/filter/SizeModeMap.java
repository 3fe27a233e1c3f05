/*
 * Maps each SizeMode constant to a case number from 1 to 5, stored at index constant minus one,
 * which VideoSizeConfig switches on; a constant missing at run time leaves its slot 0.
 */
package com.meltavex.filter;

final class SizeModeMap {
	static final int[] sizeModeOrdinals = new int[SizeMode.values().length];
	static {
		try {
			sizeModeOrdinals[SizeMode.SQUARE - 1] = 1;
		} catch (NoSuchFieldError nosuchfielderror) {

		}
		try {
			sizeModeOrdinals[SizeMode.RATIO_4_3 - 1] = 2;
		} catch (NoSuchFieldError nosuchfielderror) {

		}
		try {
			sizeModeOrdinals[SizeMode.RATIO_3_4 - 1] = 3;
		} catch (NoSuchFieldError nosuchfielderror) {

		}
		try {
			sizeModeOrdinals[SizeMode.RATIO_16_9 - 1] = 4;
		} catch (NoSuchFieldError nosuchfielderror) {

		}
		try {
			sizeModeOrdinals[SizeMode.RATIO_9_16 - 1] = 5;
		} catch (NoSuchFieldError nosuchfielderror) {

		}
	}
}
