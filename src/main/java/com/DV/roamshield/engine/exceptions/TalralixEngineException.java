package com.DV.roamshield.engine.exceptions;

public class TalralixEngineException extends Exception {

	private static final long serialVersionUID = -20614056130006633L;

	/**
	 * Constructs a TalralixEngineException with no detail message&#46;
	 */
	public TalralixEngineException() {
		super();
	}

	/**
	 * Constructs a TalralixEngineException with the specified cause.
	 * 
	 * @param cause
	 *            the cause
	 */
	public TalralixEngineException(Throwable cause) {
		// Throwable sets the detail message to cause.toString(), or null when cause is null.
		super(cause);
	}

}
