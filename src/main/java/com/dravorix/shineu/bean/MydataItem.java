/*
 * An unchanging pair of a day and a float value for one chart point.
 */
package com.dravorix.shineu.bean;

import java.util.Date;

/**
 * One point of a chart: a day and its value.
 */
public class MydataItem {
	private Date date;
	private float value;

	/**
	 * A double is narrowed to float, so digits beyond float precision are lost.
	 */
	public MydataItem(Date date, double value) {
		this(date, (float) value);
	}

	public MydataItem(Date date, float value) {
		this.date = date;
		this.value = value;
	}

	public Date getDate() {
		return date;
	}

	public float getValue() {
		return value;
	}
}
