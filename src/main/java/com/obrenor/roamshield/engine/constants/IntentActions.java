/*
 * Defines two intent action strings, one for processing phone state and one for updating location.
 */
package com.obrenor.roamshield.engine.constants;

public class IntentActions {

	public static final String PROCESS_PHONE_STATE_ACTION = "com.talralix.roamshield.engine.PROCESS_PHONE_STATE_ACTION";
	
	public static final String UPDATE_LOCATION_ACTION = "com.talralix.roamshield.engine.UPDATE_LOCATION_ACTION";

}
