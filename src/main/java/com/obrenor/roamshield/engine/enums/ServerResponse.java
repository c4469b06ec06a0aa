/*
 * Enumerates response and command strings, with each constant holding its exact text, and converts
 * incoming text back to a constant. The convert method tests candidates one after another and
 * returns OK for anything it does not match. A caller therefore cannot tell a real OK from
 * unmatched text by the result alone. Constants left out of that chain can still be reached
 * through direct reference and getValue.
 */
package com.obrenor.roamshield.engine.enums;

public enum ServerResponse {

	NO_DID("NoDID"),
	APP_PLEASE_ACTIVATE_CALL_FORWARDING("AppPleaseActivateCallForwarding"),
	APP_PLEASE_CANCEL_CALL_FORWARDING("AppPleaseCancelCallForwarding"),
	SIM_ACTIVE_IN_ANOTHER_DEVICE("SIMActiveInAnotherDevice"),
	ACTIVATED("Activated"),
	UNKNOWN_SUDID("UnknownSUDID"),
	SERVER_ERROR("ServerError"),
	SERVER_ERROR_REPORT_CALL("ServerErrorReportCall"),
	NO_SIM_REGISTERED_WITH_DEVICE("NoSIMRegisteredWithDevice"),
	OK("OK"),
	SESSION_CLOSED("SessionClosed"),
	OPERATOR_FULLY_SUPPORTED("OperatorFullySupported"),
	AUTHORIZED("Authorized"),
	WRONG_PINCODE("WrongPinCode"),
	MESSAGE_ATTACHED("MessageAttached"),
	GOT_SMS("gotSMS"),
	SIM_UNREGISTERED("SIMUnregistered"),
	SMS_DELIVERY_NOTIFICATION("SMSDeliveryNotification"),
	PLEASE_ACTIVATE_SERVICE_WITH_HOME_SIM("PleaseActivateServiceWithHomeSIM"),
	DISPLAY_REACH_TEXT_WITH_USER_APPROVAL("DisplayRichTextWithUserApproval"),
	SHOW_USER_DIALOG("ShowUserDialog"),
	SHOW_DEVICE_SETTINGS("ShowDeviceSettings"),
	UA_FETCH_IN("UA_FetchIN"),
	UA_UNFORWARD_IN("UA_UnforwardIN"),
	UNFORWARD_ON_DEACTIVATE_WITHOUT_CONNECTIVITY("UnForwardOnDeactivateWithoutConnectivity"),
	ROUTE_INCOMING_SMS("RouteIncomingSMS"),
	SUPPORTED_COUNTRIES("SupportedCountries"),
	FORWARDING_ACTIVE("ForwardingActive"),
	SESSION_OPENED("SessionOpened"),
	REPORT_CALLS("ReportCalls"),
	INVALIDATE_FORWARDING_OPTIONS("invalidateForwardingOptions"),
	BAD_EMAIL("BadEmail"),
	REPORT_FENCE("reportFence"),
	DISPLAY_PUSH_GUI("DisplayPushGUI"),
	REPORT_OUTGOING_SMS("reportOutgoingSMS"),
	SEND_SMS_FROM_CLIENT("SendSMSFromClient"),
	SEND_EMAIL("SendEmail"),
	CALL_NUMBER("CallNumber"),
	/**
	 * This value ends with a space, so getValue returns "DisplayInviteScreen " and any exact
	 * comparison must include that trailing space.
	 */
	DISPLAY_INVITE_SCREEN("DisplayInviteScreen "),
	DISPLAY_IN_CALL_SCREEN("DisplayInCallScreen"),
	CLOSE_IN_CALL_SCREEN("CloseInCallScreen"),
	CALL_ON_LANDLINE_ENDED("CallOnLandlineEnded"),
	REMINDER_TO_ADD_SECOND_LANDLINE_SENT("ReminderToAddSecondLandlineSent"),
	SEND_REG_ID("SendRegId"),
	CLIENT_SERVER_TIME_STAMPS("ClientServerTimeStamps"),
	DIAL_NUMBER("DialNumber"),
	AB_PARAMS("ABParams"),
	SHOW_ADD_LANDLINE("ShowAddLandline"),
	SEND_EVENT("SendEvent"),
	RING_LIST("RingList"),
	EXIT("Exit"),
	UPLOAD_LOGS_TO_SERVER("UploadLogsToServer");
	
	/**
	 * Exact text for each constant, set once by the private constructor. getValue returns it and
	 * convert compares incoming text against it.
	 */
	private String value;
	
	public String getValue() {
		return value;
	}

	private ServerResponse(String value) {
		this.value = value;
	}
	
	/**
	 * Returns the constant whose text matches resp. Text matching nothing, including empty text,
	 * returns OK, and a null resp throws NullPointerException at the first comparison. Only 36 of
	 * the 52 constants are tested, so for example "RingList" or "SendRegId" converts to OK rather
	 * than to their own constants.
	 */
	public static ServerResponse convert(String resp) {
		
		// The first thirty tests compare exactly, and the last six, from EXIT to
		// SHOW_ADD_LANDLINE, ignore case. So "dialnumber" gives DIAL_NUMBER, while "activated"
		// fails the exact ACTIVATED test and falls through to OK. All values differ even when case
		// is ignored, so the order of the tests decides cost, not which constant is returned.
		return resp.equals(NO_DID.getValue()) 										? NO_DID :
			   resp.equals(APP_PLEASE_ACTIVATE_CALL_FORWARDING.getValue()) 			? APP_PLEASE_ACTIVATE_CALL_FORWARDING:
			   resp.equals(SIM_ACTIVE_IN_ANOTHER_DEVICE.getValue())  					? SIM_ACTIVE_IN_ANOTHER_DEVICE :
			   resp.equals(ACTIVATED.getValue()) 										? ACTIVATED :
			   resp.equals(UNKNOWN_SUDID.getValue()) 									? UNKNOWN_SUDID :
			   resp.equals(SERVER_ERROR.getValue()) 									?  SERVER_ERROR :
			   resp.equals(NO_SIM_REGISTERED_WITH_DEVICE.getValue()) 					?  NO_SIM_REGISTERED_WITH_DEVICE :
			   resp.equals(OK.getValue()) 												? OK :
			   resp.equals(SESSION_CLOSED.getValue())									? SESSION_CLOSED :
			   resp.equals(OPERATOR_FULLY_SUPPORTED.getValue()) 						? OPERATOR_FULLY_SUPPORTED :
			   resp.equals(AUTHORIZED.getValue()) 										? AUTHORIZED :
			   resp.equals(WRONG_PINCODE.getValue()) 									? WRONG_PINCODE :
			   resp.equals(MESSAGE_ATTACHED.getValue()) 								? MESSAGE_ATTACHED :
			   resp.equals(GOT_SMS.getValue()) 											? GOT_SMS :
			   resp.equals(SIM_UNREGISTERED.getValue()) 								? SIM_UNREGISTERED :
			   resp.equals(SMS_DELIVERY_NOTIFICATION.getValue()) 						? SMS_DELIVERY_NOTIFICATION :
			   resp.equals(PLEASE_ACTIVATE_SERVICE_WITH_HOME_SIM.getValue()) 			? PLEASE_ACTIVATE_SERVICE_WITH_HOME_SIM :
			   resp.equals(UA_FETCH_IN.getValue()) 										? UA_FETCH_IN :
			   resp.equals(UA_UNFORWARD_IN.getValue()) 									? UA_UNFORWARD_IN :
			   resp.equals(APP_PLEASE_CANCEL_CALL_FORWARDING.getValue() ) 				? APP_PLEASE_CANCEL_CALL_FORWARDING :
			   resp.equals(UNFORWARD_ON_DEACTIVATE_WITHOUT_CONNECTIVITY.getValue()) 	? UNFORWARD_ON_DEACTIVATE_WITHOUT_CONNECTIVITY :
			   resp.equals(SUPPORTED_COUNTRIES.getValue()) 								?  SUPPORTED_COUNTRIES :
			   resp.equals(FORWARDING_ACTIVE.getValue()) 								? FORWARDING_ACTIVE :
			   resp.equals(SESSION_OPENED.getValue()) 									? SESSION_OPENED :
			   resp.equals(REPORT_CALLS.getValue()) 									? REPORT_CALLS :
			   resp.equals(INVALIDATE_FORWARDING_OPTIONS.getValue()) 					? INVALIDATE_FORWARDING_OPTIONS :
			   resp.equals(BAD_EMAIL.getValue() ) 										? BAD_EMAIL :
			   resp.equals(REPORT_FENCE.getValue()) 									? REPORT_FENCE :
			   resp.equals(DISPLAY_PUSH_GUI.getValue()) 								? DISPLAY_PUSH_GUI :
			   resp.equals(REPORT_OUTGOING_SMS.getValue()) 								? REPORT_OUTGOING_SMS :
			   resp.equalsIgnoreCase(EXIT.getValue()) 									? EXIT :
			   resp.equalsIgnoreCase(DISPLAY_IN_CALL_SCREEN.getValue()) 				? DISPLAY_IN_CALL_SCREEN :
			   resp.equalsIgnoreCase(CLOSE_IN_CALL_SCREEN.getValue()) 					? CLOSE_IN_CALL_SCREEN :
			   resp.equalsIgnoreCase(DIAL_NUMBER.getValue()) 							? DIAL_NUMBER :
			   resp.equalsIgnoreCase(AB_PARAMS.getValue()) 								? AB_PARAMS :
			   resp.equalsIgnoreCase(SHOW_ADD_LANDLINE.getValue()) 						? SHOW_ADD_LANDLINE :
			   
			   OK;
	}
	
	
}
