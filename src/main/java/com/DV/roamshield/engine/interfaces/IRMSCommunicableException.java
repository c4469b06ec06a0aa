package com.DV.roamshield.engine.interfaces;

/**
 * An IRMSCommunicableObject-specific exception class
 *
 */
public class IRMSCommunicableException extends Exception {
	/**
	 * Exception is Serializable; a fixed serialVersionUID keeps the stream identity stable.
	 */
	private static final long serialVersionUID = 1L;
}
