/*
 * Checked exception with only the default constructor, so it never carries a message.
 */
package com.obrenor.roamshield.engine.exceptions;

public class RequestSentToServerException extends Exception {
	private static final long serialVersionUID = 1L;
}
