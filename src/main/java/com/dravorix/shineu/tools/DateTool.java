/*
 * Each check builds a fresh CustomDate for the current day and orders the two dates by year, then
 * month, then day, ignoring the weekday.
 */
package com.dravorix.shineu.tools;

/**
 * Compares a CustomDate with today, by calendar day only.
 */
public class DateTool {
	/**
	 * Whether the date lies before today.
	 */
	public static boolean isBeforeDay(CustomDate date) {
		return compare(date, new CustomDate()) < 0;
	}

	public static boolean isToday(CustomDate date) {
		return compare(date, new CustomDate()) == 0;
	}

	/**
	 * Whether the date is tomorrow; the day after the last of a month or year rolls over.
	 */
	public static boolean isNextday(CustomDate date) {
		CustomDate today = new CustomDate();
		// Calendar normalises the overflowing day: day 32 of month 1 becomes day 1 of month 2.
		return compare(date, new CustomDate(today.getYear(), today.getMonth(), today.getDay() + 1)) == 0;
	}

	/**
	 * Returns -1, 0 or 1 from the first field that differs.
	 */
	private static int compare(CustomDate a, CustomDate b) {
		if (a.getYear() != b.getYear()) {
			return a.getYear() < b.getYear() ? -1 : 1;
		}
		if (a.getMonth() != b.getMonth()) {
			return a.getMonth() < b.getMonth() ? -1 : 1;
		}
		if (a.getDay() != b.getDay()) {
			return a.getDay() < b.getDay() ? -1 : 1;
		}
		return 0;
	}
}
