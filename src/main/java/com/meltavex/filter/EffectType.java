/*
 * Gives each effect kind a distinct int from 1 to 90 under a short name; the class has no state
 * and cannot be instantiated. values() computes the same 1 to 90 range from array indexes instead
 * of reading the constants.
 */
package com.meltavex.filter;

/**
 * The effect kinds, as 1-based int constants; values() holds them in order.
 */
public final class EffectType {
	/**
	 * The values rise by one per line, from 1 here to 90 on the last constant, with no gaps or
	 * duplicates.
	 */
	public static final int y = 1;
	public static final int C = 2;
	public static final int B = 3;
	public static final int A = 4;
	public static final int D = 5;
	public static final int z = 6;
	public static final int E = 7;
	public static final int s = 8;
	public static final int J = 9;
	public static final int n = 10;
	public static final int I = 11;
	public static final int L = 12;
	public static final int x = 13;
	public static final int w = 14;
	public static final int v = 15;
	public static final int u = 16;
	public static final int H = 17;
	public static final int G = 18;
	public static final int j = 19;
	public static final int i = 20;
	public static final int h = 21;
	public static final int m = 22;
	public static final int P = 23;
	public static final int T = 24;
	public static final int S = 25;
	public static final int Q = 26;
	public static final int R = 27;
	public static final int F = 28;
	public static final int K = 29;
	public static final int M = 30;
	public static final int N = 31;
	public static final int O = 32;
	public static final int l = 33;
	public static final int g = 34;
	public static final int c = 35;
	public static final int d = 36;
	public static final int t = 37;
	public static final int U = 38;
	public static final int V = 39;
	public static final int X = 40;
	public static final int W = 41;
	public static final int Y = 42;
	public static final int Z = 43;
	/**
	 * The names switch from one letter to two here, but the values continue unbroken from 43 to
	 * 44.
	 */
	public static final int ag = 44;
	public static final int bh = 45;
	public static final int bi = 46;
	public static final int bj = 47;
	public static final int bk = 48;
	public static final int bl = 49;
	public static final int bm = 50;
	public static final int bn = 51;
	public static final int bo = 52;
	public static final int bp = 53;
	public static final int bq = 54;
	public static final int br = 55;
	public static final int bs = 56;
	public static final int bu = 57;
	public static final int bv = 58;
	public static final int bw = 59;
	public static final int bg = 60;
	public static final int bC = 61;
	public static final int bD = 62;
	public static final int bE = 63;
	public static final int bF = 64;
	public static final int bG = 65;
	public static final int bH = 66;
	public static final int bI = 67;
	public static final int bJ = 68;
	public static final int bK = 69;
	public static final int bL = 70;
	public static final int bM = 71;
	public static final int bN = 72;
	public static final int bO = 73;
	public static final int bP = 74;
	public static final int bQ = 75;
	public static final int bR = 76;
	public static final int bS = 77;
	public static final int bT = 78;
	public static final int bt = 79;
	public static final int a = 80;
	public static final int b = 81;
	public static final int e = 82;
	public static final int k = 83;
	public static final int o = 84;
	public static final int p = 85;
	public static final int r = 86;
	public static final int q = 87;
	public static final int aW = 88;
	public static final int aV = 89;
	public static final int f = 90;

	/**
	 * The private constructor means only the static members are ever used.
	 */
	private EffectType() {
	}

	/**
	 * Builds a new array on each call, so callers may change it freely. values()[0] is 1 and
	 * values()[89] is 90.
	 */
	public static int[] values() {
		// The size 90 must equal the highest constant for the array to cover every kind. Adding a
		// constant without changing this number leaves the new kind out.
		int[] values = new int[90];
		for (int i = 0; i < values.length; i++) {
			values[i] = i + 1;
		}
		return values;
	}
}
