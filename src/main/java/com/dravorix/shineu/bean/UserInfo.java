/*
 * A plain holder of editable profile fields, with getters and setters that check nothing.
 */
package com.dravorix.shineu.bean;

/**
 * Profile fields that the user edits: nickname, sex (0 female, 1 male) and age.
 */
public class UserInfo {
	private String nickName;
	/**
	 * userSex and userAge are 0 until set, which reads as female and age 0.
	 */
	private int userSex;
	private int userAge;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public int getUserAge() {
		return userAge;
	}

	public void setUserAge(int userAge) {
		this.userAge = userAge;
	}
}
