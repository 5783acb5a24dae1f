/*
 * A plain holder of a WeChat profile. Its fields match the keys AppLoad reads: openid, nickname,
 * sex, province, city, country and headimgurl. It also has an int platform code, and every field
 * has a getter and setter.
 */
package com.dravorix.shineu.bean;

/**
 * WeChat profile of the signed-in user, as sent to the server on sign-in.
 */
public class UserWeixinInfo {
	private int platForm;
	private String openId;
	private String nickName;
	/**
	 * Sex is an int, matching AppLoad reading it with optInt, where a missing value is 0.
	 */
	private int sex;
	private String province;
	private String city;
	private String country;
	private String headImgUrl;

	public int getPlatForm() {
		return platForm;
	}

	public void setPlatForm(int platForm) {
		this.platForm = platForm;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}
}
