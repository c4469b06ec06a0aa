package com.obrenor.roamshield.engine.interfaces;

/**
 * Exception thrown when an {@link IRMSCommunicableObject} could not perform one of its operations.
 */
public class IRMSCommunicableException extends Exception {

	/** Serialization Version */
	private static final long serialVersionUID = 1L;

}
