package com.DV.roamshield.engine.exceptions;

/**
 * Checked exception, so every caller of a method that declares it must catch or declare it.
 */
public class DeviceNotSupportedException extends Exception {

	/**
	 * Fixed value keeps earlier serialized instances compatible; changing it breaks deserializing
	 * them.
	 */
	private static final long serialVersionUID = 2311892957932537814L;

	/**
	 * Constructs a DeviceNotSupportedException with no detail message&#46;
	 */
	public DeviceNotSupportedException() {
		super();
	}

	/**
	 * Constructs an DeviceNotSupportedException with the specified detail message.
	 * 
	 * @param message
	 *            the detail message
	 */
	public DeviceNotSupportedException(String message) {
		super(message);
	}

}
