/*
 * Holds shared string constants in a class with no methods or state, so callers read each value
 * statically by name.
 */
package com.DV.roamshield.engine.constants;

public class Constants {

    public static final String BEFORE_EXECUTE_POST = "beforeExecutePost";

    public static final String RMS_URL_HOST = "rmsUrlHost";
    public static final String RMS_URL_PATH = "rmsUrlPath";
    public static final String REQUEST_ID = "reqID";
    public static final String BEFORE_REQUEST_CONNECTION = "beforeRequestConnection";
    public static final String ERROR_LOG = "errorLog";

    public static final String ON_RECEIVE_INCOMING_CALL = "onReceiveIncomingCall";
    /**
     * Unlike the other values here, this one starts with a capital letter.
     */
    public static final String FORWARDING_OPTION_MULTIRING = "Multiring";

    public static final String EXTRA_SCREEN_TO_OPEN = "screenToOpen";



}
