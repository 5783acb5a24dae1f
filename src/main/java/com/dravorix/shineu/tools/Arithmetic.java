/*
 * Converts each float through Float.toString to a BigDecimal, so the shortest decimal text is used
 * instead of the float's binary value. Results are narrowed back to float.
 */
package com.dravorix.shineu.tools;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on floats: each value goes through its decimal text, so 0.1f + 0.2f
 * gives 0.3f.
 */
public class Arithmetic {
	public static float add(float v1, float v2) {
		return decimal(v1).add(decimal(v2)).floatValue();
	}

	public static float sub(float v1, float v2) {
		return decimal(v1).subtract(decimal(v2)).floatValue();
	}

	/**
	 * v1 / v2 rounded half up to scale decimal places.
	 */
	public static float div(float v1, float v2, int scale) {
		// div(1f, 3f, 2) gives 0.33; a zero divisor throws ArithmeticException.
		return decimal(v1).divide(decimal(v2), scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static float round(float v, int scale) {
		// round(2.345f, 2) works on "2.345" and gives 2.35.
		return decimal(v).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	private static BigDecimal decimal(float v) {
		return new BigDecimal(Float.toString(v));
	}
}
