/*
 * A plain holder of one programme: baseline height, weight and waist, the length in days, start
 * and end dates as strings, and an id. Every field has a getter and setter that store or return it
 * unchanged.
 */
package com.dravorix.shineu.bean;

/**
 * A programme to create on the server: the baseline body values, its length and dates.
 */
public class ActiveInfo {
	private double userHeight;
	private double userWeight;
	private double userWaist;
	private int activeDays;
	/**
	 * Dates are kept as plain strings; this class neither parses them nor checks that the end
	 * follows the start.
	 */
	private String startDate;
	private String endDate;
	/**
	 * activeId stays 0 until it is set.
	 */
	private int activeId;

	public double getUserHeight() {
		return userHeight;
	}

	public void setUserHeight(double userHeight) {
		this.userHeight = userHeight;
	}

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

	public int getActiveDays() {
		return activeDays;
	}

	public void setActiveDays(int activeDays) {
		this.activeDays = activeDays;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getActiveId() {
		return activeId;
	}

	public void setActiveId(int activeId) {
		this.activeId = activeId;
	}
}
