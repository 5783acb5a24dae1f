/*
 * Plain holder for a device's platform and system type codes, its IP address and its IMEI, read
 * and written only through getters and setters that check nothing.
 */
package com.dravorix.shineu.bean;

/**
 * @ClassName: DeviceInfo
 * @Description: 设备信息
 * 
 */
public class DeviceInfo {
	/**
	 * Until their setters run, the int codes read 0 and the strings read null.
	 */
	private int platForm;
	private int sysType;
	// 设备ip
	private String deviceIp;
	private String deviceImei; // 设备的imei

	public int getPlatForm() {
		return platForm;
	}

	public void setPlatForm(int platForm) {
		this.platForm = platForm;
	}

	public int getSysType() {
		return sysType;
	}

	public void setSysType(int sysType) {
		this.sysType = sysType;
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}

	public String getDeviceImei() {
		return deviceImei;
	}

	public void setDeviceImei(String deviceImei) {
		this.deviceImei = deviceImei;
	}

}
