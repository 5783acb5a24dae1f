/*
 * Row model for table_bmi with an int key column bmi_key, an int date and a double BMI value; each
 * field is mapped by its Column annotation, and Id marks the key.
 */
package com.dravorix.shineu.database.entity;

import com.dravorix.shineu.database.ahibernate.annotation.Column;
import com.dravorix.shineu.database.ahibernate.annotation.Id;
import com.dravorix.shineu.database.ahibernate.annotation.Table;

/**
 * BMI
 */
@Table(name = "table_bmi")
public class BmiEntity {

	@Id
	@Column(name = "bmi_key")
	private int bmi_key;
	@Column(name = "date")
	private int date;
	@Column(name = "bmi")
	private double bmi;

	public BmiEntity(int bmi_key, int date, double bmi) {
		this.bmi_key = bmi_key;
		this.date = date;
		this.bmi = bmi;
	}

	/**
	 * Sets only date and value, so bmi_key stays at the int default of 0; the three-argument form
	 * sets the key as well.
	 */
	public BmiEntity(int date, double bmi) {
		this.date = date;
		this.bmi = bmi;
	}

	/**
	 * Leaves every field at 0, to be filled later through the setters.
	 */
	public BmiEntity() {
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

	public double getBmi() {
		return bmi;
	}

	public void setBmi(double bmi) {
		this.bmi = bmi;
	}

	@Override
	public String toString() {
		return "BmiEntity [bmi_key=" + bmi_key + ", date=" + date + ", bmi="
				+ bmi + "]";
	}
	
 
	

}
