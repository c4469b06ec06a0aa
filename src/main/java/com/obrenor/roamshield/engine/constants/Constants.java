/*
 * Holds shared string constants: event-style keys for the error log, an incoming call, before a
 * connection request and before a post; keys for the URL host and path; a forwarding option name;
 * a request id key; and an extra naming a screen to open.
 */
package com.obrenor.roamshield.engine.constants;

public class Constants {

	public static final String ERROR_LOG = "errorLog";
	public static final String ON_RECEIVE_INCOMING_CALL = "onReceiveIncomingCall";
	public static final String BEFORE_REQUEST_CONNECTION = "beforeRequestConnection";
	public static final String BEFORE_EXECUTE_POST = "beforeExecutePost";

	
	// url parts
	public static final String RMS_URL_HOST = "rmsUrlHost";
	public static final String RMS_URL_PATH = "rmsUrlPath";
	
	// forwarding options
	public static final String FORWARDING_OPTION_MULTIRING = "Multiring";
	
	public static final String REQUEST_ID = "reqID";
	
	public static final String EXTRA_SCREEN_TO_OPEN = "screenToOpen";
	
}
