package com.drameria.util;

/** Math that CLDC lacked. */
public final class MathEx {
	private MathEx() {
	}

	public static double pow(double a, double b) {
		// Gives the same results as Math.pow, NaN and infinity included.
		return Math.pow(a, b);
	}
}
