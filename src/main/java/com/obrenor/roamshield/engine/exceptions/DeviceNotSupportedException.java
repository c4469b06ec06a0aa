/*
 * Checked exception for an unsupported device, thrown with or without a message text.
 */
package com.obrenor.roamshield.engine.exceptions;

public class DeviceNotSupportedException extends Exception {
	private static final long serialVersionUID = 2311892957932537814L;

	public DeviceNotSupportedException() {
		super();
	}

	public DeviceNotSupportedException(String message) {
		super(message);
	}
}
