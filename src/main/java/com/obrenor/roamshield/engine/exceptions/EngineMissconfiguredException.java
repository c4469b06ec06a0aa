/*
 * Checked exception for an engine configuration problem, with an optional message; TWO_G_INTERNET
 * is one ready-made message text.
 */
package com.obrenor.roamshield.engine.exceptions;

public class EngineMissconfiguredException extends Exception {
	private static final long serialVersionUID = -772996086029200396L;
	
	public static final String TWO_G_INTERNET = "2G Internet";

	public EngineMissconfiguredException() {
		super();
	}

	public EngineMissconfiguredException(String message) {
		super(message);
	}
}
