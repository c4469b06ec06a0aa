/*
 * Checked exception that either has no details or wraps a cause, whose toString becomes its
 * message.
 */
package com.obrenor.roamshield.engine.exceptions;

public class TalralixEngineException extends Exception {
	private static final long serialVersionUID = -20614056130006633L;

	public TalralixEngineException() {
	}

	public TalralixEngineException(Throwable cause) {
		super(cause);
	}
}
