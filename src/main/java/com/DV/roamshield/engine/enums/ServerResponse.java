/*
 * Maps the string codes exchanged with the server onto enum constants, each holding its exact code
 * string. getValue returns that string. convert goes the other way: it tests a fixed chain of
 * candidates first, then falls back to matchDefined, which scans every constant and returns OK
 * when nothing matches. Because unknown codes come back as OK instead of failing, a caller cannot
 * tell an unrecognized response from a real OK by the result alone.
 */
package com.DV.roamshield.engine.enums;

public enum ServerResponse {
    //The various response constants that can be received from the server:
    NO_DID("NoDID"),
    /**
     * Each constant's argument is its literal code. convert matches on these strings, so editing
     * one changes which incoming text selects the constant.
     */
    APP_PLEASE_ACTIVATE_CALL_FORWARDING("AppPleaseActivateCallForwarding"),
    APP_PLEASE_CANCEL_CALL_FORWARDING("AppPleaseCancelCallForwarding"),
    SIM_ACTIVE_IN_ANOTHER_DEVICE("SIMActiveInAnotherDevice"),
    ACTIVATED("Activated"),
    UNKNOWN_SUDID("UnknownSUDID"),
    SERVER_ERROR("ServerError"),
    /**
     * This constant has no explicit test in convert, so it resolves only through matchDefined's
     * exact, case-sensitive comparison.
     */
    SERVER_ERROR_REPORT_CALL("ServerErrorReportCall"),
    NO_SIM_REGISTERED_WITH_DEVICE("NoSIMRegisteredWithDevice"),
    OK("OK"),
    SESSION_CLOSED("SessionClosed"),
    OPERATOR_FULLY_SUPPORTED("OperatorFullySupported"),
    AUTHORIZED("Authorized"),
    WRONG_PINCODE("WrongPinCode"),
    MESSAGE_ATTACHED("MessageAttached"),
    /**
     * The code starts in lower case, as do those of INVALIDATE_FORWARDING_OPTIONS, REPORT_FENCE
     * and REPORT_OUTGOING_SMS. convert compares all four exactly, so their case must come in as
     * written.
     */
    GOT_SMS("gotSMS"),
    SIM_UNREGISTERED("SIMUnregistered"),
    SMS_DELIVERY_NOTIFICATION("SMSDeliveryNotification"),
    PLEASE_ACTIVATE_SERVICE_WITH_HOME_SIM("PleaseActivateServiceWithHomeSIM"),
    /**
     * These three have no explicit test in convert and resolve only through matchDefined. The same
     * holds for ROUTE_INCOMING_SMS, DISPLAY_INVITE_SCREEN, REMINDER_TO_ADD_SECOND_LANDLINE_SENT,
     * CLIENT_SERVER_TIME_STAMPS, RING_LIST, UPLOAD_LOGS_TO_SERVER and every SEND_ and CALL_
     * constant. Each of them therefore needs an exact-case code.
     */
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
    DISPLAY_INVITE_SCREEN("DisplayInviteScreen "),
    DISPLAY_IN_CALL_SCREEN("DisplayInCallScreen"),
    CLOSE_IN_CALL_SCREEN("CloseInCallScreen"),
    CALL_ON_LANDLINE_ENDED("CallOnLandlineEnded"),
    REMINDER_TO_ADD_SECOND_LANDLINE_SENT("ReminderToAddSecondLandlineSent"),
    SEND_REG_ID("SendRegId"),
    CLIENT_SERVER_TIME_STAMPS("ClientServerTimeStamps"),
    /**
     * Unlike CALL_NUMBER, this code is matched ignoring case, so "dialnumber" resolves here while
     * "callnumber" falls through to OK.
     */
    DIAL_NUMBER("DialNumber"),
    AB_PARAMS("ABParams"),
    SHOW_ADD_LANDLINE("ShowAddLandline"),
    SEND_EVENT("SendEvent"),
    RING_LIST("RingList"),
    /**
     * Matched with equalsIgnoreCase, so "EXIT", "exit" and "Exit" all resolve here.
     */
    EXIT("Exit"),
    UPLOAD_LOGS_TO_SERVER("UploadLogsToServer");

    /**
     * This is the code string that convert and matchDefined compare. Only the constructor assigns
     * it, because the field is private and no other member writes it.
     */
    private String value;
    ServerResponse(String value) {
        this.value = value;
    }
    /**
     * Returns the code exactly as listed. For every constant, convert(getValue()) returns that
     * same constant. The codes are distinct, and the case-insensitive tests match no other
     * constant's code, so either the chain or matchDefined finds it.
     */
    public String getValue() {
        return this.value;
    }
    // Unrecognized responses map to OK.
    public static ServerResponse convert(String response) {
        // Tests run top to bottom: the first thirty use exact equals, the last six use
        // equalsIgnoreCase, and matchDefined runs only if none of them match. A null response
        // throws NullPointerException at the first test. Example: "Activated" returns ACTIVATED at
        // the fourth test, while "activated" fails every test, finds no exact match in
        // matchDefined, and comes back as OK. A new constant is picked up by matchDefined without
        // any change here. It needs an entry in this chain only if it must match ignoring case.
        return response.equals(NO_DID.getValue()) ? NO_DID :
                response.equals(APP_PLEASE_ACTIVATE_CALL_FORWARDING.getValue()) ? APP_PLEASE_ACTIVATE_CALL_FORWARDING :
                        response.equals(SIM_ACTIVE_IN_ANOTHER_DEVICE.getValue()) ? SIM_ACTIVE_IN_ANOTHER_DEVICE :
                                response.equals(ACTIVATED.getValue()) ? ACTIVATED :
                                        response.equals(UNKNOWN_SUDID.getValue()) ? UNKNOWN_SUDID :
                                                response.equals(SERVER_ERROR.getValue()) ? SERVER_ERROR :
                                                        response.equals(NO_SIM_REGISTERED_WITH_DEVICE.getValue()) ? NO_SIM_REGISTERED_WITH_DEVICE :
                                                                response.equals(OK.getValue()) ? OK :
                                                                        response.equals(SESSION_CLOSED.getValue()) ? SESSION_CLOSED :
                                                                                response.equals(OPERATOR_FULLY_SUPPORTED.getValue()) ? OPERATOR_FULLY_SUPPORTED :
                                                                                        response.equals(AUTHORIZED.getValue()) ? AUTHORIZED :
                                                                                                response.equals(WRONG_PINCODE.getValue()) ? WRONG_PINCODE :
                                                                                                        response.equals(MESSAGE_ATTACHED.getValue()) ? MESSAGE_ATTACHED :
                                                                                                                response.equals(GOT_SMS.getValue()) ? GOT_SMS :
                                                                                                                        response.equals(SIM_UNREGISTERED.getValue()) ? SIM_UNREGISTERED :
                                                                                                                                response.equals(SMS_DELIVERY_NOTIFICATION.getValue()) ? SMS_DELIVERY_NOTIFICATION :
                                                                                                                                        response.equals(PLEASE_ACTIVATE_SERVICE_WITH_HOME_SIM.getValue()) ? PLEASE_ACTIVATE_SERVICE_WITH_HOME_SIM :
                                                                                                                                                response.equals(UA_FETCH_IN.getValue()) ? UA_FETCH_IN :
                                                                                                                                                        response.equals(UA_UNFORWARD_IN.getValue()) ? UA_UNFORWARD_IN :
                                                                                                                                                                response.equals(APP_PLEASE_CANCEL_CALL_FORWARDING.getValue()) ? APP_PLEASE_CANCEL_CALL_FORWARDING :
                                                                                                                                                                        response.equals(UNFORWARD_ON_DEACTIVATE_WITHOUT_CONNECTIVITY.getValue()) ? UNFORWARD_ON_DEACTIVATE_WITHOUT_CONNECTIVITY :
                                                                                                                                                                                response.equals(SUPPORTED_COUNTRIES.getValue()) ? SUPPORTED_COUNTRIES :
                                                                                                                                                                                        response.equals(FORWARDING_ACTIVE.getValue()) ? FORWARDING_ACTIVE :
                                                                                                                                                                                                response.equals(SESSION_OPENED.getValue()) ? SESSION_OPENED :
                                                                                                                                                                                                        response.equals(REPORT_CALLS.getValue()) ? REPORT_CALLS :
                                                                                                                                                                                                                response.equals(INVALIDATE_FORWARDING_OPTIONS.getValue()) ? INVALIDATE_FORWARDING_OPTIONS :
                                                                                                                                                                                                                        response.equals(BAD_EMAIL.getValue()) ? BAD_EMAIL :
                                                                                                                                                                                                                                response.equals(REPORT_FENCE.getValue()) ? REPORT_FENCE :
                                                                                                                                                                                                                                        response.equals(DISPLAY_PUSH_GUI.getValue()) ? DISPLAY_PUSH_GUI :
                                                                                                                                                                                                                                                response.equals(REPORT_OUTGOING_SMS.getValue()) ? REPORT_OUTGOING_SMS :
                                                                                                                                                                                                                                                        response.equalsIgnoreCase(EXIT.getValue()) ? EXIT :
                                                                                                                                                                                                                                                                response.equalsIgnoreCase(DISPLAY_IN_CALL_SCREEN.getValue()) ? DISPLAY_IN_CALL_SCREEN :
                                                                                                                                                                                                                                                                        response.equalsIgnoreCase(CLOSE_IN_CALL_SCREEN.getValue()) ? CLOSE_IN_CALL_SCREEN :
                                                                                                                                                                                                                                                                                response.equalsIgnoreCase(DIAL_NUMBER.getValue()) ? DIAL_NUMBER :
                                                                                                                                                                                                                                                                                        response.equalsIgnoreCase(AB_PARAMS.getValue()) ? AB_PARAMS :
                                                                                                                                                                                                                                                                                                response.equalsIgnoreCase(SHOW_ADD_LANDLINE.getValue()) ? SHOW_ADD_LANDLINE : matchDefined(response);
    }

    // Exact match against every constant's value; unrecognized responses map to OK.
    private static ServerResponse matchDefined(String response) {
        // values() returns a new array in declaration order on each call. The first exact match
        // wins, and since all codes are distinct, at most one constant can match.
        for (ServerResponse candidate : values()) {
            if (candidate.value.equals(response)) {
                return candidate;
            }
        }
        // Reached for any unknown or differently cased code, such as "activated" or
        // "showdevicesettings", so OK also serves as the default result.
        return OK;
    }
}
