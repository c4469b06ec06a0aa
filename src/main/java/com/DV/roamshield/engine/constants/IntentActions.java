/*
 * Defines two action strings, each prefixed with the engine's package name and read statically.
 */
package com.DV.roamshield.engine.constants;

public class IntentActions {
    public static final String PROCESS_PHONE_STATE_ACTION = "com.DV.roamshield.engine.PROCESS_PHONE_STATE_ACTION";
    public static final String UPDATE_LOCATION_ACTION = "com.DV.roamshield.engine.UPDATE_LOCATION_ACTION";


}
