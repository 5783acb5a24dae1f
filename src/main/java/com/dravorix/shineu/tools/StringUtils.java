package com.dravorix.shineu.tools;

/**
 * Null-safe emptiness checks.
 */
public class StringUtils {
	/**
	 * True for null and for an object whose text is empty or only white space.
	 */
	public static boolean empty(Object o) {
		return o == null || o.toString().trim().length() == 0;
	}

	public static boolean notEmpty(String s) {
		return !empty(s);
	}
}
