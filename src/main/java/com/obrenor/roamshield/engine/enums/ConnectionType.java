package com.obrenor.roamshield.engine.enums;

/**
 * The medium the device reaches the internet through. getValue is sent as "connectivityMedium".
 */
public enum ConnectionType {

	WIFI("WiFi"),
	MOBILE_2G("2G"),
	MOBILE_3G("3G"),
	MOBILE_4G("4G"),
	NONE("None");

	private String value;

	public String getValue() {
		return value;
	}

	private ConnectionType(String value) {
		this.value = value;
	}
}
