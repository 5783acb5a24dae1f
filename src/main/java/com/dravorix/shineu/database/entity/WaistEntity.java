/*
 * Row model for table_waist with an int key column waist_key, an int date and a double waist
 * value; each field is mapped by its Column annotation, and Id marks the key.
 */
package com.dravorix.shineu.database.entity;

import com.dravorix.shineu.database.ahibernate.annotation.Column;
import com.dravorix.shineu.database.ahibernate.annotation.Id;
import com.dravorix.shineu.database.ahibernate.annotation.Table;

/**
 * WAIST
 */
@Table(name = "table_waist")
public class WaistEntity {
	@Id
	@Column(name = "waist_key")
	private int waist_key;
	@Column(name = "date")
	private int date;
	@Column(name = "waist")
	private double waist;

	public WaistEntity(int waist_key, int date, double waist) {
		this.waist_key = waist_key;
		this.date = date;
		this.waist = waist;
	}

	/**
	 * Sets only date and value, so waist_key stays at the int default of 0; the three-argument
	 * form sets the key as well.
	 */
	public WaistEntity(int date, double waist) {
		this.date = date;
		this.waist = waist;
	}

	/**
	 * Leaves every field at 0, to be filled later through the setters.
	 */
	public WaistEntity() {
	}

	public int getWaist_key() {
		return waist_key;
	}

	public void setWaist_key(int waist_key) {
		this.waist_key = waist_key;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public double getWaist() {
		return waist;
	}

	public void setWaist(double waist) {
		this.waist = waist;
	}

	/**
	 * Lists key, date and value, which is the text that appears when entities are joined into log
	 * strings.
	 */
	@Override
	public String toString() {
		return "WaistEntity [waist_key=" + waist_key + ", date=" + date
				+ ", waist=" + waist + "]";
	}

}
