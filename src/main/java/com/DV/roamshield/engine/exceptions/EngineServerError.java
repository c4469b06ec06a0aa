/*
 * Checked exception whose detail message is text supplied when it is built, either one of the
 * fixed user-facing strings defined here or any other string. A caller constructs it with that
 * text, and getMessage returns it for display. The no-arg constructor leaves the message null.
 */
package com.DV.roamshield.engine.exceptions;

public class EngineServerError extends Exception {

	/**
	 * These constants are plain strings, and nothing here ties one to a particular failure, so
	 * each caller chooses the text when constructing the exception.
	 */
	public static final String PLEASE_ACTIVATE_SERVICE_WITH_HOME_SIM = "Please activate service with your original SIM in the phone. After service is active, you can change your sim card again and receive your calls.";
	public static final String SERVER_ERROR = "Temporary server error - please try again";
	public static final String IO_EXCEPTION = "You need an Internet connection - connect to Internet and retry please";
	public static final String IO_EXCEPTION_NO_SIM = "Please insert your home network SIM, turn on data connection, and try again";
	public static final String IO_EXCEPTION_OUTBOX_IS_FULL = "No Internet Connectivity & outbox is full";
	public static final String AUTHENTICATION_REQUEST_SERVER_ERROR = "ServerError during AuthenticationRequest, please retry";
	public static final String ENGINE_NOT_INITIALIZED = "Engine should be initialized first";
	public static final String AIRPLANE_MODE_ONDEACTIVATE_WITHOUT_INTERNET = "Please switch off Airplane mode in your phone's settings and try again";
	public static final String WRONG_PINCODE = "Wrong pincode - please try again";
	public static final String BAD_EMAIL = "Please check your email";
	public static final String UNKNOWN_SUDID = "Your phone number was registered in another device. This device is now unregistered - you can always re-register it.";
    public static final String NO_SIM_REGISTERED_WITH_DEVICE = "Current SIM is not registered with this device - register this SIM please";
    public static final String SIM_ACTIVE_IN_ANOTHER_DEVICE = "Registered SIM is active in another device - insert sim that was registered with this device";
    public static final String NO_DID = "NoDID - please retry";
    public static final String SIM_REGISTERED_IN_ANOTHER_DEVICE = "SIM is registed in an another device";

	/**
	 * Constructs an EngineServerError instance with the specified detail message.
	 * 
	 * @param message
	 *            the detail message.
	 */
	public EngineServerError(String message) {
		// Passes the text to Exception, so getMessage returns it unchanged and toString shows it
		// after the class name.
		super(message);
	}
	
	
	public EngineServerError(){super();}
	/**
	 * The version ID for this 
	 * EngineServerError. Used during 
	 * Serialization.
	 */
	private static final long serialVersionUID = -1910669338720637515L;

}
