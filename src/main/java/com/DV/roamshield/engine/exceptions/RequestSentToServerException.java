/*
 * A checked exception with no fields or constructors beyond the default ones.
 */
package com.DV.roamshield.engine.exceptions;

public class RequestSentToServerException extends Exception {

	private static final long serialVersionUID = 1L;

}
