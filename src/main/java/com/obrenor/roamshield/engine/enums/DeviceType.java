package com.obrenor.roamshield.engine.enums;

/**
 * The platform the engine runs on. getValue is sent as "deviceType" in Hello.
 */
public enum DeviceType {

	PC("PC"),
	ANDROID("Android");

	private String value;

	public String getValue() {
		return value;
	}

	private DeviceType(String value) {
		this.value = value;
	}
}
