/*
 * Lists engine states, from registration waits through active sessions and forwarding to exit.
 */
package com.obrenor.roamshield.engine.enums;

public enum EngineState {
	
	PERMANENT_ERROR,
	WAITING_FOR_MSISDN,
	WAITING_FOR_PINCODE,
	REGISTERED_NO_SESSION,
	REGISTERED_ACTIVE_SESSION,
	REGISTERED_ACTIVE_SESSION_FORWARDING,
	EXIT
	
}
