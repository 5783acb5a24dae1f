/*
 * Mutable holder for one measurement: weight and waist as doubles and the measurement date as a
 * string, with no check on units or date format.
 */
package com.dravorix.shineu.bean;

public class HealthIndex {

	private double userWeight;
	private double userWaist;
	private String measureDate;
	
	public double getUserWeight() {
		return userWeight;
	}
	public void setUserWeight(double userWeight) {
		this.userWeight = userWeight;
	}
	public double getUserWaist() {
		return userWaist;
	}
	public void setUserWaist(double userWaist) {
		this.userWaist = userWaist;
	}
	public String getMeasureDate() {
		return measureDate;
	}
	public void setMeasureDate(String measureDate) {
		this.measureDate = measureDate;
	}
	
	
}
