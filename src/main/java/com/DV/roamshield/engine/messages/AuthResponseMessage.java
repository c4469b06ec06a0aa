/*
 * Mutable holder for five strings (sudid, pincode, imsi, iccid, login). It is built empty or all
 * at once, then read and changed through getters and setters, and it is marked deprecated.
 */
package com.DV.roamshield.engine.messages;

@Deprecated
public class AuthResponseMessage {
	private String sudid;
	private String pincode;
	private String imsi;
	private String iccid;
	private String login;
	
	/**
	 * Every field stays null until its setter is called.
	 */
	public AuthResponseMessage() {

	}

	/**
	 * Stores each argument as given, with no checks, so null values are kept.
	 */
	public AuthResponseMessage(String sudid, String pincode, String imsi,
			String iccid, String login) {
		this.sudid = sudid;
		this.pincode = pincode;
		this.imsi = imsi;
		this.iccid = iccid;
		this.login = login;
	}

	public String getSudid() {
		return sudid;
	}

	public void setSudid(String sudid) {
		this.sudid = sudid;
	}

	public String getPincode() {
		return pincode;
	}

	public void setPincode(String pincode) {
		this.pincode = pincode;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}
}
