/*
 * Row model for table_bmr whose int key is stored in a column named bmi_key, next to an int date
 * and a double BMR value; each field is mapped through Column, and Id marks the key.
 */
package com.dravorix.shineu.database.entity;

import com.dravorix.shineu.database.ahibernate.annotation.Column;
import com.dravorix.shineu.database.ahibernate.annotation.Id;
import com.dravorix.shineu.database.ahibernate.annotation.Table;

/**
 * BMR
 */
@Table(name = "table_bmr")
public class BmrEntity {
	@Id
	@Column(name = "bmi_key")
	private int bmi_key;
	@Column(name = "date")
	private int date;
	@Column(name = "bmr")
	private double bmr;

	public BmrEntity(int bmi_key, int date, double bmr) {
		this.bmi_key = bmi_key;
		this.date = date;
		this.bmr = bmr;
	}

	/**
	 * Sets only date and value, so the key stays at the int default of 0; the three-argument form
	 * sets it as well.
	 */
	public BmrEntity(int date, double bmr) {
		this.date = date;
		this.bmr = bmr;
	}

	/**
	 * Leaves every field at 0, to be filled later through the setters.
	 */
	public BmrEntity() {
	}

	public int getBmi_key() {
		return bmi_key;
	}

	public void setBmi_key(int bmi_key) {
		this.bmi_key = bmi_key;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public double getBmr() {
		return bmr;
	}

	public void setBmr(double bmr) {
		this.bmr = bmr;
	}

	@Override
	public String toString() {
		return "BmrEntity [bmi_key=" + bmi_key + ", date=" + date + ", bmr="
				+ bmr + "]";
	}

}
