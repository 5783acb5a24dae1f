/*
 * Holds one calendar day as plain ints, read once from a Calendar. Both public constructors funnel
 * into the private Calendar constructor, which turns Calendar's 0-based month into a 1-based one
 * and its 1-based weekday into a 0-based one.
 */
package com.dravorix.shineu.tools;

import java.util.Calendar;

/**
 * A calendar date: year, 1-based month, day of the month and day of the week (0 = Sunday).
 */
public class CustomDate {
	private final int year;
	private final int month;
	private final int day;
	private final int week;

	/**
	 * Today.
	 */
	public CustomDate() {
		this(Calendar.getInstance());
	}

	/**
	 * The given day; month is 1-based. Out-of-range values roll over as in Calendar, so month 13
	 * of one year is January of the next.
	 */
	public CustomDate(int year, int month, int day) {
		this(dayOf(year, month, day));
	}

	private CustomDate(Calendar c) {
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives 0..6.
		week = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private static Calendar dayOf(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time of day and every other field, so the result depends only
		// on the three values set below.
		c.clear();
		c.set(year, month - 1, day);
		return c;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/**
	 * Day of the week, 0 = Sunday .. 6 = Saturday.
	 */
	public int getWeek() {
		return week;
	}

	/**
	 * The month title shown above the calendar, e.g. "2026年12月". HealthCalendar compares it with
	 * the title of today's month, so two dates of the same month give the same string.
	 */
	@Override
	public String toString() {
		return year + "年" + month + "月";
	}
}
