/*
 * Builds two static lookup tables that turn the int constants of FilterType and EffectType into
 * dense case numbers starting at 1. Each table has one slot per element of its type's values()
 * array, and a constant's slot is its own value minus one. A reader looks up table[constant - 1]
 * and switches on the stored number, the same pattern VideoSizeConfig uses with SizeModeMap. The
 * static initializer fills both tables in statement order when the class is first initialized.
 */
package com.meltavex.filter;

final class EnumOrdinalMap {
	/**
	 * The array is sized from FilterType.values(), so a constant whose value is 0 or larger than
	 * that length would index outside it. The resulting ArrayIndexOutOfBoundsException is not
	 * caught below and would abort class initialization.
	 */
	static final int[] filterTypeOrdinals = new int[FilterType.values().length];
	/**
	 * This field is final with no initializer, so the static block must assign it exactly once.
	 * The block assigns it only after the whole FilterType table is filled.
	 */
	static final int[] effectTypeOrdinals;
	static {
		try {
			// Each store has its own try, so a constant the JVM cannot resolve at run time
			// (NoSuchFieldError) skips only its own slot. That slot keeps the default 0, which no
			// case number uses, so a switch on it falls to its default branch. For example, a
			// constant whose value is 3 would put 1 into slot 2.
			filterTypeOrdinals[FilterType.f - 1] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			// The stored numbers are literals and follow this listing, not the constants' own
			// values. If two constants shared a value, the later statement would overwrite the
			// earlier one's slot.
			filterTypeOrdinals[FilterType.g - 1] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			filterTypeOrdinals[FilterType.h - 1] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			filterTypeOrdinals[FilterType.i - 1] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			filterTypeOrdinals[FilterType.j - 1] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			filterTypeOrdinals[FilterType.k - 1] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			filterTypeOrdinals[FilterType.l - 1] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			filterTypeOrdinals[FilterType.m - 1] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			filterTypeOrdinals[FilterType.n - 1] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			filterTypeOrdinals[FilterType.o - 1] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			filterTypeOrdinals[FilterType.p - 1] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			filterTypeOrdinals[FilterType.q - 1] = 12;
		} catch (NoSuchFieldError e) {
		}
		try {
			filterTypeOrdinals[FilterType.r - 1] = 13;
		} catch (NoSuchFieldError e) {
		}
		try {
			// e comes after r here and so gets 14. Because the numbers are literals, moving a
			// statement keeps each number with its constant. A newly listed constant needs a
			// number not already stored in this table.
			filterTypeOrdinals[FilterType.e - 1] = 14;
		} catch (NoSuchFieldError e) {
		}
		try {
			// This is the last FilterType entry, so the numbers 1 to 15 are used with no gaps. A
			// FilterType slot holding 0 belongs to a constant that is either not listed here or
			// missing at run time.
			filterTypeOrdinals[FilterType.s - 1] = 15;
		} catch (NoSuchFieldError e) {
		}
		// This table is sized from EffectType.values() independently of the FilterType table, so
		// the two may differ in length. Their case numbers overlap: 1 in one table and 1 in the
		// other stand for unrelated constants.
		effectTypeOrdinals = new int[EffectType.values().length];
		try {
			effectTypeOrdinals[EffectType.y - 1] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.C - 1] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.B - 1] = 3;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.A - 1] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.D - 1] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.z - 1] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.E - 1] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			// EffectType.s is a different field from FilterType.s. Each lookup resolves against
			// its own class, so a field missing from one type leaves the other table untouched.
			effectTypeOrdinals[EffectType.s - 1] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.J - 1] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.n - 1] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.I - 1] = 11;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.L - 1] = 12;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.x - 1] = 13;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.w - 1] = 14;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.v - 1] = 15;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.u - 1] = 16;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.H - 1] = 17;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.G - 1] = 18;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.j - 1] = 19;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.i - 1] = 20;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.h - 1] = 21;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.m - 1] = 22;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.P - 1] = 23;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.T - 1] = 24;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.S - 1] = 25;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.Q - 1] = 26;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.R - 1] = 27;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.F - 1] = 28;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.K - 1] = 29;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.M - 1] = 30;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.N - 1] = 31;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.O - 1] = 32;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.l - 1] = 33;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.g - 1] = 34;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.c - 1] = 35;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.d - 1] = 36;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.t - 1] = 37;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.U - 1] = 38;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.V - 1] = 39;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.X - 1] = 40;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.W - 1] = 41;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.Y - 1] = 42;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.Z - 1] = 43;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.ag - 1] = 44;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bh - 1] = 45;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bi - 1] = 46;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bj - 1] = 47;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bk - 1] = 48;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bl - 1] = 49;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bm - 1] = 50;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bn - 1] = 51;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bo - 1] = 52;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bp - 1] = 53;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bq - 1] = 54;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.br - 1] = 55;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bs - 1] = 56;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.bu - 1] = 57;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bv - 1] = 58;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bw - 1] = 59;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.bg - 1] = 60;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bC - 1] = 61;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bD - 1] = 62;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bE - 1] = 63;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bF - 1] = 64;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bG - 1] = 65;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bH - 1] = 66;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bI - 1] = 67;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bJ - 1] = 68;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bK - 1] = 69;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bL - 1] = 70;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bM - 1] = 71;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bN - 1] = 72;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bO - 1] = 73;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bP - 1] = 74;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bQ - 1] = 75;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bR - 1] = 76;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bS - 1] = 77;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bT - 1] = 78;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.bt - 1] = 79;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.a - 1] = 80;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.b - 1] = 81;
		} catch (NoSuchFieldError e) {
		}
		
		try {
			effectTypeOrdinals[EffectType.e - 1] = 82;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.k - 1] = 83;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.o - 1] = 84;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.p - 1] = 85;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.r - 1] = 86;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.q - 1] = 87;
		} catch (NoSuchFieldError e) {
		}

		try {
			effectTypeOrdinals[EffectType.aW - 1] = 88;
		} catch (NoSuchFieldError e) {
		}
		try {
			effectTypeOrdinals[EffectType.aV - 1] = 89;
		} catch (NoSuchFieldError e) {
		}
		try {
			// This is the last EffectType entry, so the numbers run 1 to 90 with no gaps. Any
			// EffectType slot still 0 belongs to a constant that is not listed here or could not
			// be resolved.
			effectTypeOrdinals[EffectType.f - 1] = 90;
		} catch (NoSuchFieldError e) {
		}
	}
}
