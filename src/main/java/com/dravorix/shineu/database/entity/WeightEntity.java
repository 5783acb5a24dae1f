/*
 * Row model for table_weight with an int key column weight_key, an int date and a double weight
 * value; each field is mapped by its Column annotation, and Id marks the key.
 */
package com.dravorix.shineu.database.entity;

import com.dravorix.shineu.database.ahibernate.annotation.Column;
import com.dravorix.shineu.database.ahibernate.annotation.Id;
import com.dravorix.shineu.database.ahibernate.annotation.Table;

/**
 * WEIGHT
 */
@Table(name = "table_weight")
public class WeightEntity {
	@Id
	@Column(name = "weight_key")
	private int weight_key;
	@Column(name = "date")
	private int date;
	@Column(name = "weight")
	private double weight;

	public WeightEntity(int weight_key, int date, double weight) {
		this.weight_key = weight_key;
		this.date = date;
		this.weight = weight;
	}

	/**
	 * Sets only date and value, so weight_key stays at the int default of 0; the three-argument
	 * form sets the key as well.
	 */
	public WeightEntity(int date, double weight) {
		this.date = date;
		this.weight = weight;
	}

	/**
	 * Leaves every field at 0, to be filled later through the setters.
	 */
	public WeightEntity() {
	}

	public int getWeight_key() {
		return weight_key;
	}

	public void setWeight_key(int weight_key) {
		this.weight_key = weight_key;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * Lists key, date and value, which is the text that appears when entities are joined into log
	 * strings.
	 */
	@Override
	public String toString() {
		return "WeightEntity [weight_key=" + weight_key + ", date=" + date
				+ ", weight=" + weight + "]";
	}

}
