/*
 * Client side of a request/reply protocol with a remote server. Each public method fills a fresh
 * key/value object from the injected ISystem with its arguments and with SIM and connectivity
 * details. It passes that object to the system along with a request name such as "Hello",
 * "ActivateSession" or "ReportCall", then turns the reply into a typed response holder. Sending,
 * encoding and retries happen behind ISystem; this class only builds payloads and reads replies.
 * Most replies may carry a "messages" array, which the shared parseMessages turns into
 * AbstractMessage holders; one message kind instead updates the ABParams singleton. A null reply
 * from the system becomes a server-error status instead of an exception.
 */
package com.DV.roamshield.engine;

import com.DV.roamshield.engine.ab.ABParams;
import com.DV.roamshield.engine.enums.CallStatus;
import com.DV.roamshield.engine.enums.ConnectionType;
import com.DV.roamshield.engine.enums.DestinationType;
import com.DV.roamshield.engine.enums.DeviceType;
import com.DV.roamshield.engine.enums.ServerResponse;
import com.DV.roamshield.engine.exceptions.RequestSentToServerException;
import com.DV.roamshield.engine.holders.AbstractMessage;
import com.DV.roamshield.engine.holders.AppPleaseActivateCallForwarding;
import com.DV.roamshield.engine.holders.AppPleaseCancelCallForwarding;
import com.DV.roamshield.engine.holders.Country;
import com.DV.roamshield.engine.holders.Credentials;
import com.DV.roamshield.engine.holders.Destination;
import com.DV.roamshield.engine.holders.DisplayRichTextMessage;
import com.DV.roamshield.engine.holders.FetchInMessage;
import com.DV.roamshield.engine.holders.FetchMessagesResponse;
import com.DV.roamshield.engine.holders.ForwardingActiveResponse;
import com.DV.roamshield.engine.holders.InvalidateForwardingOptionsMessage;
import com.DV.roamshield.engine.holders.PushGUIMessage;
import com.DV.roamshield.engine.holders.ReportCallsMessage;
import com.DV.roamshield.engine.holders.ReportOutgoingSMSMessage;
import com.DV.roamshield.engine.holders.RingingTimestampsHolder;
import com.DV.roamshield.engine.holders.RouteIncomingSMSMessage;
import com.DV.roamshield.engine.holders.SIMUnregisteredMessage;
import com.DV.roamshield.engine.holders.SMSDeliveryNotification;
import com.DV.roamshield.engine.holders.SMSMessage;
import com.DV.roamshield.engine.holders.SendEvent;
import com.DV.roamshield.engine.holders.SessionClosedMessage;
import com.DV.roamshield.engine.holders.SessionOpenedMessage;
import com.DV.roamshield.engine.holders.ShowDeviceSettings;
import com.DV.roamshield.engine.holders.UnForwardOnDeactivateWithoutConnectivityMessage;
import com.DV.roamshield.engine.holders.UnforwardInMessage;
import com.DV.roamshield.engine.holders.UnknownMessage;
import com.DV.roamshield.engine.interfaces.IRMS;
import com.DV.roamshield.engine.interfaces.IRMSCommunicableException;
import com.DV.roamshield.engine.interfaces.IRMSCommunicableObject;
import com.DV.roamshield.engine.interfaces.ISystem;
import com.DV.roamshield.engine.responses.RMSActivateSessionResponse;
import com.DV.roamshield.engine.responses.RMSAuthenticationResponse;
import com.DV.roamshield.engine.responses.RMSDefaultResponse;
import com.DV.roamshield.engine.responses.RMSForwardingOptionsResponse;
import com.DV.roamshield.engine.responses.RMSSupportedCountriesResponse;
import com.DV.roamshield.engine.responses.RMStoShowInviteScreenResponse;
import com.DV.roamshield.engine.rms.responses.ExitNowResponse;
import com.DV.roamshield.engine.rms.responses.SendRegistrationId;
import com.DV.roamshield.engine.rms.responses.UploadLogsToServerResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nearly every method has the same two-phase shape. First it builds the payload inside a try that
 * only prints IRMSCommunicableException, so a failed put still sends whatever keys were set before
 * it. Then it calls ISystem and reads the reply inside a second try, where any
 * IRMSCommunicableException is turned into a SERVER_ERROR status. IOException and
 * RequestSentToServerException are declared and not caught here, so those reach the caller
 * unchanged.
 */
public class RMS implements IRMS {
    /**
     * Keys written into request objects or read from replies, and the request names handed to
     * ISystem. Several constants share the same text, such as the two "callerID" keys and the two
     * "id" keys, so editing one does not change the other. Many methods also write literals such
     * as "imsi", "timestamp" or "response" directly instead of the constant. Renaming a key on the
     * wire therefore means updating both the constant and every matching literal in the method
     * bodies.
     */
    private static final String DIALOG_NAME = "dialogName";
    private static final String LOG_ID = "logId";
    private static final String LOG_VALUE = "logValue";
    private static final String MSG_TYPE_SMS_DELIVERY_NOTIFICATION = "SMSDeliveryNotification";
    private static final String MULTIRING = "multiring";
    private static final String PARAM_ACK_MESSAGES = "ack_message";
    private static final String PARAM_APP_NAME = "appName";
    private static final String PARAM_APP_VERSION = "appVersion";
    /**
     * Public keys are visible outside the class. callHelloWithAuth uses PARAM_AUTH_REQUEST,
     * PARAM_SUDID, PARAM_REGION_CODE and PARAM_FORWARDING_OPTIONS as the keys of the map it
     * returns. Changing their text changes both what is sent and how callers read that map.
     */
    public static final String PARAM_AUTH_REQUEST = "authRequest";
    public static final String PARAM_CALLER_ID = "callerID";
    public static final String PARAM_CALLER_NAME = "callerName";
    private static final String PARAM_CALL_DURATION = "duration";
    public static final String PARAM_CALL_STATUS = "status";
    public static final String PARAM_CALL_UDID = "call_udid";
    public static final String PARAM_CAN_GET_WIFI_CONNECTIONS = "canProvideListOfNearbyWiFi_WhenWiFiChipIsOff";
    public static final String PARAM_CELL_ID = "cellId";
    private static final String PARAM_COMMAND_TIMEOUT = "commandTimeout";
    public static final String PARAM_CONNECTIVITY_MEDIUM = "connectivityMedium";
    private static final String PARAM_CONTENT = "content";
    private static final String PARAM_CREATION_TIMESTAMP = "creationTimestamp";
    private static final String PARAM_CREDENTIALS = "credentials";
    private static final String PARAM_CRED_DOMAIN = "domain";
    private static final String PARAM_CRED_PASSWORD = "password";
    private static final String PARAM_CRED_PORT = "port";
    private static final String PARAM_CRED_USERNAME = "username";
    public static final String PARAM_DATA_ROAMING = "dataRoaming";
    private static final String PARAM_DESTINATIONS = "destinations";
    private static final String PARAM_DEVICE_TYPE = "deviceType";
    private static final String PARAM_DID = "did";
    private static final String PARAM_DISPOSITION = "disposition";
    private static final String PARAM_DN_MSISDN = "MSISDN";
    private static final String PARAM_DN_NAME = "Name";
    private static final String PARAM_DN_REMOVE_FROM_CALL_LOG = "RemoveFromCallLog";
    private static final String PARAM_DST_CONDITION = "forwardingCriterion";
    /**
     * The three values callForwardingOptions may send under "forwardingCriterion". A destination's
     * own condition text is folded onto one of them, with "pending" as the fallback.
     */
    private static final String PARAM_DST_CONDITION_ALWAYS = "always";
    private static final String PARAM_DST_CONDITION_PENDING = "pending";
    private static final String PARAM_DST_CONDITION_WHEN_NEAR = "whenNear";
    private static final String PARAM_DST_DAILY_END = "DailyEnd";
    private static final String PARAM_DST_DAILY_START = "DailyStart";
    private static final String PARAM_DST_GUID = "guid";
    private static final String PARAM_DST_IS_AUTOMATIC = "forwardingActive";
    private static final String PARAM_DST_NAME = "displayName";
    private static final String PARAM_DST_NUMBER = "destinationID";
    private static final String PARAM_DST_REALM_NAME = "realm_name";
    private static final String PARAM_DST_REALM_USERNAME = "realm_username";
    private static final String PARAM_DST_REPEAT_DAYS = "RepeatDays";
    private static final String PARAM_DST_RING_EVEN_IF_PRIMARY_DEVICE_ON_VIBRATE = "RingEvenIfPrimaryDeviceOnVibrate";
    private static final String PARAM_DST_RING_ON_TIMER = "RingOnTimer";
    private static final String PARAM_DST_STATUS = "status";
    private static final String PARAM_DST_TYPE = "type";
    private static final String PARAM_DST_URI = "uri";
    private static final String PARAM_EMAIL = "email";
    private static final String PARAM_ENGINE_VERSION = "engineVersion";
    public static final String PARAM_FORWARDING_OPTIONS = "forwarding_options";
    private static final String PARAM_FORWARDING_STATUS = "ForwardingStatus";
    private static final String PARAM_FROM_MSISDN = "fromMSISDN";
    private static final String PARAM_GCM_REG_ID = "gcmRegId";
    private static final String PARAM_GEO_ID = "GeoID";
    private static final String PARAM_GEO_TRANSITION_TYPE = "TransitionType";
    private static final String PARAM_HARDWARE = "Hardware";
    public static final String PARAM_ICCID = "iccid";
    private static final String PARAM_IMEI = "IMEI";
    public static final String PARAM_IMSI = "imsi";
    public static final String PARAM_IS_CONNECTED_TO_MOBILE_NETWORK = "isConnectedToMobileNetwork";
    public static final String PARAM_IS_ON_VIBRATE = "isOnVibrate";
    private static final String PARAM_IS_PHONE = "isPhone";
    public static final String PARAM_IS_WIFI_ENABLED = "isWifiEnabled";
    public static final String PARAM_LAC = "lac";
    public static final String PARAM_LANGUAGE = "language";
    private static final String PARAM_LIST_OF_GUIDS = "listOfGuids";
    public static final String PARAM_LOCATION = "Location";
    private static final String PARAM_LOGIN = "login";
    public static final String PARAM_LOGTEXT = "logText";
    private static final String PARAM_MESSAGES = "messages";
    private static final String PARAM_MSG_ADDRESS = "address";
    private static final String PARAM_MSG_BODY = "body";
    private static final String PARAM_MSG_BTN_NO = "btnNoText";
    private static final String PARAM_MSG_BTN_YES = "btnYesText";
    private static final String PARAM_MSG_CALLER_ID = "callerID";
    private static final String PARAM_MSG_CALLER_NAME = "callerName";
    private static final String PARAM_MSG_CALL_UDID = "callUdid";
    private static final String PARAM_MSG_COMMAND_RETRY_COUNT = "commandRetryCount";
    private static final String PARAM_MSG_CONTAINING_TEXT = "containingText";
    private static final String PARAM_MSG_CONTENT = "content";
    private static final String PARAM_MSG_CONTEXT_PARAMS = "contextParams";
    private static final String PARAM_MSG_DATESTAMP = "datestamp";
    private static final String PARAM_MSG_DELETE_FROM_CALL_LOG = "deleteFromCallLog";
    private static final String PARAM_MSG_DESTINATION = "destination";
    private static final String PARAM_MSG_DESTINATION_GUID = "destinationGUID";
    private static final String PARAM_MSG_DIALOG_NAME = "dialogName";
    private static final String PARAM_MSG_DISPLAY_IF_WRONG_ICCID = "displayIfWrongICCID";
    private static final String PARAM_MSG_DURATION = "duration";
    private static final String PARAM_MSG_EXIT_NOW = "exitNow";
    private static final String PARAM_MSG_FENCE_ID = "id";
    private static final String PARAM_MSG_FENCE_LAT = "lat";
    private static final String PARAM_MSG_FENCE_LON = "lon";
    private static final String PARAM_MSG_FENCE_R = "r";
    private static final String PARAM_MSG_FENCE_TYPE = "type";
    private static final String PARAM_MSG_FROM_MSISDN = "fromMSISDN";
    private static final String PARAM_MSG_ICCID = "iccid";
    private static final String PARAM_MSG_ID = "id";
    private static final String PARAM_MSG_LOCATION_TO_ADD = "locationToAdd";
    private static final String PARAM_MSG_LOG_ID = "logId";
    private static final String PARAM_MSG_MSISDN = "invitedMSISDN";
    private static final String PARAM_MSG_NAME = "name";
    private static final String PARAM_MSG_NUMBER = "number";
    private static final String PARAM_MSG_PDUS = "PDUs";
    private static final String PARAM_MSG_PLEASE_WAIT_NO = "pleaseWaitMessageNo";
    private static final String PARAM_MSG_PLEASE_WAIT_YES = "pleaseWaitMessageYes";
    private static final String PARAM_MSG_REJECTLIST = "rejectlist";
    private static final String PARAM_MSG_REJECTNOW = "rejectnow";
    private static final String PARAM_MSG_REPORT = "report";
    private static final String PARAM_MSG_RING_STATUS = "ringStatus";
    private static final String PARAM_MSG_ROUTE_TO_APP = "routeToApp";
    private static final String PARAM_MSG_ROUTE_TO_DEVICE = "routeToDevice";
    private static final String PARAM_MSG_ROUTE_TO_RMS = "routeToRMS";
    private static final String PARAM_MSG_SCREEN_TO_OPEN = "screenToOpen";
    private static final String PARAM_MSG_SECONDS = "seconds";
    private static final String PARAM_MSG_SHOW_INVITE = "showInvite";
    private static final String PARAM_MSG_SPEED_CALL = "speedcall";
    private static final String PARAM_MSG_SPEED_CALL_BLOB = "blob";
    private static final String PARAM_MSG_SPEED_CALL_IV = "IV";
    private static final String PARAM_MSG_SPEED_CALL_KEY = "key";
    private static final String PARAM_MSG_SPEED_CALL_PORT = "port";
    private static final String PARAM_MSG_SPEED_CALL_TCP_PORT = "tcpPort";
    private static final String PARAM_MSG_SPEED_CALL_URL = "IP";
    private static final String PARAM_MSG_TITLE = "title";
    private static final String PARAM_MSG_TO_MSISDN = "toMSISDN";
    private static final String PARAM_MSG_TS_RECEIVED_ON_SERVER = "TSreceivedOnServer";
    private static final String PARAM_MSG_TS_SENT_FROM_CLIENT = "TSsentFromClient";
    private static final String PARAM_MSG_TS_SENT_FROM_SERVER = "TSsentFromServer";
    private static final String PARAM_MSG_UDID_REJECT = "udidReject";
    private static final String PARAM_MSG_VALUE = "value";
    private static final String PARAM_MSISDN = "msisdn";
    private static final String PARAM_MUTING_INTERVAL = "mutingInterval";
    private static final String PARAM_OS = "OS";
    private static final String PARAM_OS_VERSION = "OSVersion";
    private static final String PARAM_PINCODE = "pincode";
    private static final String PARAM_REASON = "Reason";
    public static final String PARAM_REGION_CODE = "regionCode";
    public static final String PARAM_RESPONSE = "response";
    private static final String PARAM_RING_LIST = "ringList";
    private static final String PARAM_SHOW_INVITE = "showInvite";
    private static final String PARAM_SKYPE_ID = "SkypeID";
    public static final String PARAM_SUDID = "sudid";
    private static final String PARAM_SUPPORTED_COUNTRIES = "SupportedCountries";
    public static final String PARAM_TIMESTAMP = "timestamp";
    public static final String PARAM_TS_DELTA = "TSdelta";
    public static final String PARAM_TS_SENT_FROM_CLIENT = "TSsentFromClient";
    private static final String PARAM_TS_TIME_TO_SEND = "TStimeToSend";
    private static final String PARAM_UDID = "udid";
    private static final String PARAM_USER_ASKED_TO_INVITE = "userAskedToInvite";
    private static final String PARAM_USSD = "ussd";
    private static final String PARAM_USSD_RESPONSE = "ussdResponse";
    private static final String PARAM_USSD_STATUS = "ussdStatus";
    private static final String PARAM_WIFI_BSSID = "BSSID";
    public static final String PARAM_WIFI_CONNECTIONS = "nearbyWiFiNetworks";
    private static final String PARAM_WIFI_NAME = "name";
    private static final String PARAM_WIFI_SIGNAL_STRENGTH = "signal_strength";
    /**
     * Request names passed as the second argument to processReguest, or to
     * processRequestOfReportCall for ReportCall. The server picks the operation from this name, so
     * each must match its server-side counterpart exactly.
     */
    private static final String RMS_ACKNOWLEDGE_MESSAGES = "AcknowledgeMessages";
    private static final String RMS_ACTIVATE_SESSION = "ActivateSession";
    private static final String RMS_AUTH_REQUEST = "AuthRequest";
    private static final String RMS_AUTH_RESPONSE = "AuthResponse";
    private static final String RMS_DEACTIVATE_ACCOUNT = "DeactivateAccount";
    private static final String RMS_DEACTIVATE_SERVICE = "DeactivateService";
    private static final String RMS_FETCH_MESSAGES = "FetchMessages";
    private static final String RMS_FORWARDING_ACTIVE = "ForwardingActive";
    private static final String RMS_FORWARDING_OPTIONS = "SetForwardingOptions";
    private static final String RMS_GEO_EVENT = "GeoEvent";
    private static final String RMS_GET_FORWARDING_OPTIONS = "GetForwardingOptions";
    private static final String RMS_GET_SUPPORTED_COUNTRIES = "GetSupportedCountries";
    private static final String RMS_HELLO = "Hello";
    private static final String RMS_LOG = "Event";
    public static final String RMS_REPORT_CALL = "ReportCall";
    private static final String RMS_REPORT_OUTGOING_SMS = "ReportOutgoingSMS";
    private static final String RMS_SEND_MULTI_RING_INSTALLATION_EMAIL = "SendMultiRingInstallationEmail";
    private static final String RMS_SEND_SMS = "SendSMS";
    private static final String RMS_SHOW_INVITE = "ShowInvite";
    private static final String RMS_SMS_RECEIVED = "SMSReceived";
    private static final String RMS_UPLOAD_LOGS_FROM_CLIENT = "UploadLogsFromClient";
    private static final String RMS_USER_CHANGED_SIM = "UserChangedSIM";
    private static final String RMS_USER_CLICKED_DIALOG_BUTTON = "UserClickedDialogButton";
    private static final String RMS_USER_CLICKED_INVITE_DIALOG_BUTTON = "UserClickedInviteDialogButton";
    private static final String RMS_USER_REMOVED_SIM = "UserRemovedSIM";
    private static final String YES_CLICKED = "yesClicked";
    /**
     * Taken from the enum when the class is initialised, not written as a literal. parseMessages
     * compares incoming message names against it, so its text always follows
     * ServerResponse.APP_PLEASE_ACTIVATE_CALL_FORWARDING.
     */
    private static final String MSG_TYPE_APP_PLEASE_ACTIVATE_CALL_FO_FORWARDING = ServerResponse.APP_PLEASE_ACTIVATE_CALL_FORWARDING.getValue();
    /**
     * The only instance state: the system that creates payload objects, sends requests and logs.
     * It is volatile, so a thread calling any method sees the reference written by the constructor
     * without extra locking. Nothing here reassigns it after construction.
     */
    private volatile ISystem system;

    /**
     * Stores the collaborator every request goes through. A null argument is not checked here; it
     * would fail on the first call that uses the system.
     */
    public RMS(ISystem sys) {
        this.system = sys;
    }

    /**
     * Registers the device with a "Hello" request that carries IMEI but no sudid or gcmRegId, and
     * returns a plain string. The result is the server-error text when the system returns no
     * reply, null when the sudid cannot be read, and the server-assigned sudid otherwise. Callers
     * tell an error apart only by comparing the result with
     * ServerResponse.SERVER_ERROR.getValue(). Any messages in the reply are parsed, but the
     * resulting list is discarded, so only parse side effects such as an AB_PARAMS update remain.
     */
    @Override
    public String callHello(String udid, String os, String osVersion, String hardware, String appName, String appVersion, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, String imei, boolean isPhone, DeviceType deviceType) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_UDID, udid);
            rmsCommunicableObject.put(PARAM_OS, os);
            rmsCommunicableObject.put(PARAM_OS_VERSION, osVersion);
            rmsCommunicableObject.put(PARAM_HARDWARE, hardware);
            rmsCommunicableObject.put(PARAM_APP_NAME, appName);
            rmsCommunicableObject.put(PARAM_APP_VERSION, appVersion);
            // The literal is the same text as PARAM_IMSI. The same literal is used in every
            // request that sends the IMSI.
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_IMEI, imei);
            rmsCommunicableObject.put(PARAM_IS_PHONE, isPhone);
            // deviceType must not be null: the NullPointerException from getValue is not an
            // IRMSCommunicableException, so it escapes the catch below and aborts the call before
            // anything is sent.
            rmsCommunicableObject.put(PARAM_DEVICE_TYPE, deviceType.getValue());
            // The current language from Translate goes with most requests, but not all of them.
            // Requests such as GeoEvent, SMSReceived or ShowInvite leave it out.
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        // A null return is this layer's only signal that no usable reply arrived. It is handled
        // immediately so the reads below always run on a real object.
        IRMSCommunicableObject response = this.system.processReguest(rmsCommunicableObject, RMS_HELLO);
        if (response == null) {
            return ServerResponse.SERVER_ERROR.getValue();
        }
        String sudidResp = null;
        // The read is wrapped in a catch of any Exception. A missing or unreadable sudid therefore
        // yields null instead of aborting the call, and the message parsing below still runs.
        try {
            sudidResp = response.getString(PARAM_SUDID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The array is fetched twice, once for the check and once for parsing. Each parsed message
        // is dropped, so this step only matters for side effects inside parseMessages.
        if (response.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
            try {
                parseMessages(response.getIRMSCommunicableArray(PARAM_MESSAGES));
            } catch (IRMSCommunicableException e) {
                e.printStackTrace();
            }
        }
        return sudidResp;
    }

    /**
     * Overload for a device that already has a sudid. It also sends gcmRegId but no IMEI, and it
     * returns the sudid echoed in the reply, or the server-error text when there is no reply.
     * Unlike the first overload, the final sudid read has no local catch.
     */
    @Override
    public String callHello(String sudid, String udid, String os, String osVersion, String hardware, String gcmRegId, String appName, String appVersion, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, boolean isPhone, DeviceType deviceType) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put(PARAM_UDID, udid);
            rmsCommunicableObject.put(PARAM_OS, os);
            rmsCommunicableObject.put(PARAM_OS_VERSION, osVersion);
            rmsCommunicableObject.put(PARAM_HARDWARE, hardware);
            rmsCommunicableObject.put(PARAM_GCM_REG_ID, gcmRegId);
            rmsCommunicableObject.put(PARAM_APP_NAME, appName);
            rmsCommunicableObject.put(PARAM_APP_VERSION, appVersion);
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_IS_PHONE, isPhone);
            rmsCommunicableObject.put(PARAM_DEVICE_TYPE, deviceType.getValue());
            // The payload ends with the same language field as the first overload, so both Hello
            // variants tell the server the current Translate language.
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        IRMSCommunicableObject response = this.system.processReguest(rmsCommunicableObject, RMS_HELLO);
        if (response == null) {
            return ServerResponse.SERVER_ERROR.getValue();
        }
        // Messages are parsed only for side effects. A parse failure is printed and skipped, and
        // the sudid is still returned.
        if (response.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
            try {
                parseMessages(response.getIRMSCommunicableArray(PARAM_MESSAGES));
            } catch (IRMSCommunicableException e) {
                e.printStackTrace();
            }
        }
        return response.getString(PARAM_SUDID);
    }

    /**
     * Combines Hello with authentication data and returns a loosely typed map instead of a holder.
     * When the system gives no reply, the map holds only PARAM_SUDID mapped to the server-error
     * text. Otherwise it holds the auth response, regionCode, sudid and forwarding_options.
     * Callers must check which keys are present before casting the values.
     */
    @Override
    public Map<String, Object> callHelloWithAuth(String udid, String os, String osVersion, String hardware, String gcmRegId, String appName, String appVersion, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, String imei, boolean isPhone, DeviceType deviceType) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_UDID, udid);
            rmsCommunicableObject.put(PARAM_OS, os);
            rmsCommunicableObject.put(PARAM_OS_VERSION, osVersion);
            rmsCommunicableObject.put(PARAM_HARDWARE, hardware);
            rmsCommunicableObject.put(PARAM_GCM_REG_ID, gcmRegId);
            rmsCommunicableObject.put(PARAM_APP_NAME, appName);
            rmsCommunicableObject.put(PARAM_APP_VERSION, appVersion);
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_IMEI, imei);
            rmsCommunicableObject.put(PARAM_IS_PHONE, isPhone);
            rmsCommunicableObject.put(PARAM_DEVICE_TYPE, deviceType.getValue());
            // Fixed values go out under "PoW", "authRequest", "msisdn" and "pincode". The last
            // three all carry the MULTIRING constant instead of real user input, unlike
            // callAuthenticationRequest, which sends the caller's msisdn.
            rmsCommunicableObject.put("PoW", "TBD");
            // A decimal string of milliseconds since the epoch, from getTimeStamp. callReportCall
            // uses a formatted date string under the same key instead.
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put(PARAM_AUTH_REQUEST, MULTIRING);
            rmsCommunicableObject.put("msisdn", MULTIRING);
            rmsCommunicableObject.put("pincode", MULTIRING);
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        IRMSCommunicableObject response = this.system.processReguest(rmsCommunicableObject, RMS_HELLO);
        // A HashMap is built for every outcome, so the method never returns null. The map's value
        // types differ per key: a String, an RMSAuthenticationResponse, and a List<String>.
        Map<String, Object> retVal = new HashMap<>();
        if (response == null) {
            retVal.put(PARAM_SUDID, ServerResponse.SERVER_ERROR.getValue());
        } else {
            // getRMSAuthResponse reads "response", any credentials and the messages array into one
            // holder. It handles its own parse errors by storing SERVER_ERROR inside that holder
            // instead of failing this method.
            retVal.put(PARAM_AUTH_REQUEST, getRMSAuthResponse(response));
            retVal.put("regionCode", response.getString("regionCode"));
            String sudidResp = response.getString(PARAM_SUDID);
            retVal.put(PARAM_SUDID, sudidResp);
            try {
                // If the forwarding options cannot be read, an empty list is stored. Callers can
                // therefore always cast the value to a list, though it may hold no elements.
                retVal.put(PARAM_FORWARDING_OPTIONS, parseForwardingOptions(response));
            } catch (IRMSCommunicableException e) {
                e.printStackTrace();
                retVal.put(PARAM_FORWARDING_OPTIONS, new ArrayList<>());
            }
            // The messages array was already parsed once inside getRMSAuthResponse. This second
            // pass keeps nothing and repeats only side effects, such as the AB_PARAMS update.
            if (response.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                try {
                    parseMessages(response.getIRMSCommunicableArray(PARAM_MESSAGES));
                } catch (IRMSCommunicableException e) {
                    e.printStackTrace();
                }
            }
        }
        return retVal;
    }

    /**
     * Sends an "AuthRequest" with the user's msisdn, the device and SIM details, and whether
     * forwarding is already set up. The result is an RMSDefaultResponse whose status is
     * SERVER_ERROR when there is no reply or the reply cannot be read.
     */
    @Override
    public RMSDefaultResponse callAuthenticationRequest(String sudid, String msisdn, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, String appName, boolean hasForwarding, boolean isPhone, String os, String osVersion, String hardware, String imei) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("msisdn", msisdn);
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("PoW", "TBD");
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_APP_NAME, appName);
            // The hasForwarding flag is sent under "ForwardingStatus". callActivateSession and
            // callForwardingActive use the same key for their own boolean.
            rmsCommunicableObject.put(PARAM_FORWARDING_STATUS, hasForwarding);
            rmsCommunicableObject.put(PARAM_IS_PHONE, isPhone);
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
            rmsCommunicableObject.put(PARAM_OS, os);
            rmsCommunicableObject.put(PARAM_OS_VERSION, osVersion);
            rmsCommunicableObject.put(PARAM_HARDWARE, hardware);
            rmsCommunicableObject.put(PARAM_IMEI, imei);
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_AUTH_REQUEST);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                // The status text from the reply is mapped to the enum before the messages are
                // parsed. If parsing then fails, the catch overwrites this status with
                // SERVER_ERROR, so a good status never survives a broken messages array.
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                e.printStackTrace();
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Completes authentication with a pincode via "AuthResponse" and returns the credentials
     * parsed by getRMSAuthResponse. A null reply is passed straight into that helper, which builds
     * the error credentials itself.
     */
    @Override
    public RMSAuthenticationResponse callAuthenticationResponse(String sudid, String pincode, String imsi, String iccid, String login, boolean dataRoaming, String isConnectedToMobileNetwork) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("pincode", pincode);
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            // The "login" key is sent only when a login is supplied, so the server can tell an
            // absent login from an empty one.
            if (login != null) {
                rmsCommunicableObject.put(PARAM_LOGIN, login);
            }
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_AUTH_RESPONSE);
        // The null check guards this extra parse, whose list is discarded. getRMSAuthResponse then
        // parses the same array again and keeps that copy.
        if (jsonResponse != null && jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
            try {
                parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES));
            } catch (IRMSCommunicableException e) {
                e.printStackTrace();
            }
        }
        return getRMSAuthResponse(jsonResponse);
    }

    /**
     * Sends "ActivateSession" with sudid, SIM details, SkypeID, connectivity medium, forwarding
     * status and USSD status. It returns a holder with the status, any messages and an optional
     * did.
     */
    @Override
    public RMSActivateSessionResponse callActivateSession(String sudid, String imsi, String iccid, String skypeId, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType, boolean hasForwarding, boolean ussdStatus) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put(PARAM_SKYPE_ID, skypeId);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put(PARAM_FORWARDING_STATUS, hasForwarding);
            rmsCommunicableObject.put(PARAM_USSD_STATUS, ussdStatus);
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSActivateSessionResponse response;
        IRMSCommunicableObject jsonResp = this.system.processReguest(rmsCommunicableObject, RMS_ACTIVATE_SESSION);
        if (jsonResp == null) {
            // On no reply the holder gets SERVER_ERROR, an empty raw ArrayList and an empty did.
            // Callers can read all three without null checks.
            response = new RMSActivateSessionResponse(ServerResponse.SERVER_ERROR, new ArrayList(), "");
        } else {
            response = new RMSActivateSessionResponse();
            try {
                // did is copied only when the reply carries that key. Otherwise the holder keeps
                // whatever its no-argument constructor set.
                if (jsonResp.get(PARAM_DID) != null) {
                    response.setDid(jsonResp.getString(PARAM_DID));
                }
                // Here messages are parsed before the status is converted. A parse failure
                // therefore skips the conversion, and the catch sets SERVER_ERROR.
                if (jsonResp.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResp.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
                response.setResponse(ServerResponse.convert(jsonResp.getString("response")));
            } catch (IRMSCommunicableException e) {
                e.printStackTrace();
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Sends "DeactivateService" with a reason text and an integer muting interval, plus the usual
     * SIM and connectivity fields. The reply is read into an RMSDefaultResponse the same way as
     * the other simple requests.
     */
    @Override
    public RMSDefaultResponse callDeactivateService(String sudid, String reason, int mutingInterval, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType, boolean ussdStatus) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put(PARAM_REASON, reason);
            // The integer is passed through as given; no range is checked here. Zero or negative
            // values reach the server unchanged.
            rmsCommunicableObject.put(PARAM_MUTING_INTERVAL, mutingInterval);
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put(PARAM_USSD_STATUS, ussdStatus);
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        IRMSCommunicableObject response = this.system.processReguest(rmsCommunicableObject, RMS_DEACTIVATE_SERVICE);
        RMSDefaultResponse resp = new RMSDefaultResponse();
        if (response == null) {
            resp.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                resp.setResponse(ServerResponse.convert(response.getString("response")));
                if (response.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    resp.setMessages(parseMessages(response.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                e.printStackTrace();
                resp.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return resp;
    }

    /**
     * Reports the device's forwarding state with "ForwardingActive": the did, whether forwarding
     * is active, and the raw USSD response text. The reply is handled like any other default
     * response.
     */
    @Override
    public RMSDefaultResponse callForwardingActive(String sudid, String did, boolean isForwardingActive, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType, String ussdResponse) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put(PARAM_DID, did);
            rmsCommunicableObject.put(PARAM_FORWARDING_STATUS, isForwardingActive);
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put(PARAM_USSD_RESPONSE, ussdResponse);
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_FORWARDING_ACTIVE);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                e.printStackTrace();
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Confirms delivered server messages with "AcknowledgeMessages". The list is put as-is under
     * "ack_message", and how it is encoded is up to the communicable object.
     */
    @Override
    public RMSDefaultResponse callAcknowledgeMessages(String sudid, List<String> messages, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put(PARAM_ACK_MESSAGES, messages);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_ACKNOWLEDGE_MESSAGES);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                e.printStackTrace();
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Polls the server with "FetchMessages", sending engine and app versions but no timestamp. The
     * returned holder exposes the parsed messages for the caller to act on.
     */
    @Override
    public FetchMessagesResponse callFetchMessages(String sudid, String engineVersion, String appVersion, ConnectionType connectionType, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("engineVersion", engineVersion);
            rmsCommunicableObject.put(PARAM_APP_VERSION, appVersion);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        FetchMessagesResponse response;
        IRMSCommunicableObject jsonResp = this.system.processReguest(rmsCommunicableObject, RMS_FETCH_MESSAGES);
        if (jsonResp == null) {
            // On no reply the holder starts with an empty list, so callers can iterate the
            // messages without a null check.
            response = new FetchMessagesResponse(new ArrayList(), ServerResponse.SERVER_ERROR);
        } else {
            response = new FetchMessagesResponse();
            try {
                response.setResponse(ServerResponse.convert(jsonResp.getString("response")));
                if (jsonResp.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResp.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                e.printStackTrace();
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Asks the server to send an SMS. The caller's message identifier goes under "udid", the text
     * under "content" and the recipient under "toMSISDN".
     */
    @Override
    public RMSDefaultResponse callSendSMS(String msgUdid, String sudid, String content, String toMsisdn, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put(PARAM_CONTENT, content);
            rmsCommunicableObject.put(PARAM_MSG_TO_MSISDN, toMsisdn);
            rmsCommunicableObject.put("udid", msgUdid);
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_SEND_SMS);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                // From this method onward, most reply-parse catches only set SERVER_ERROR and do
                // not print the exception, so the cause is not logged here.
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Reports a SIM removal with "UserRemovedSIM". The payload is the common sudid, SIM,
     * timestamp, connectivity and language set with nothing extra.
     */
    @Override
    public RMSDefaultResponse callUserRemovedSim(String sudid, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_USER_REMOVED_SIM);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Reports a SIM change with "UserChangedSIM", using the same payload shape as
     * callUserRemovedSim. Only the request name differs.
     */
    @Override
    public RMSDefaultResponse callUserChangedSim(String sudid, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_USER_CHANGED_SIM);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Deactivates the account with "DeactivateAccount", using the same payload as the two SIM
     * notifications. The reply is read as a default response.
     */
    @Override
    public RMSDefaultResponse callDeactivateAccount(String sudid, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_DEACTIVATE_ACCOUNT);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Uploads the forwarding setup with "SetForwardingOptions": the first option string plus one
     * object per destination. It returns the server's resulting destinations and options parsed
     * from the reply. Serializing destinations and parsing them back are both done in this class,
     * so any key added on one side must be mirrored on the other.
     */
    @Override
    public RMSForwardingOptionsResponse callForwardingOptions(String sudid, List<String> forwardingOptions, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType, List<Destination> destinations) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            // Only the first option is sent. An empty list throws IndexOutOfBoundsException, which
            // is not caught by the IRMSCommunicableException handler, so the call fails before
            // anything is sent.
            rmsCommunicableObject.put(PARAM_FORWARDING_OPTIONS, forwardingOptions.get(0));
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            // Each destination becomes its own communicable object in the same order as the input
            // list. An empty destinations list sends an empty array.
            List<Object> array = new ArrayList<>();
            for (int i = 0; i < destinations.size(); i++) {
                Destination currDst = destinations.get(i);
                IRMSCommunicableObject object = this.system.getNewCommunicableObject();
                object.put("destinationID", currDst.getNumber());
                object.put(PARAM_DST_TYPE, currDst.getType().getValue());
                object.put(PARAM_DST_NAME, currDst.getName());
                object.put("status", currDst.getStatus());
                object.put(PARAM_DST_IS_AUTOMATIC, currDst.isAutomatic());
                object.put("guid", currDst.getGuid());
                // The realm name, realm username and uri keys are left out when the value is
                // empty. These getters must return non-null strings, because equals is called on
                // the result.
                if (!currDst.getRealm_name().equals("")) {
                    object.put(PARAM_DST_REALM_NAME, currDst.getRealm_name());
                }
                if (!currDst.getRealm_username().equals("")) {
                    object.put(PARAM_DST_REALM_USERNAME, currDst.getRealm_username());
                }
                if (!currDst.getUri().equals("")) {
                    object.put(PARAM_DST_URI, currDst.getUri());
                }
                // The comparison ignores case and the output is normalised. For example,
                // "WhenNear" is sent as "whenNear", "ALWAYS" as "always", and any other text,
                // including "", as "pending". A null condition would throw before reaching these
                // checks.
                if (currDst.getWhenHereOrNear().equalsIgnoreCase(PARAM_DST_CONDITION_WHEN_NEAR)) {
                    object.put(PARAM_DST_CONDITION, PARAM_DST_CONDITION_WHEN_NEAR);
                } else if (currDst.getWhenHereOrNear().equalsIgnoreCase(PARAM_DST_CONDITION_ALWAYS)) {
                    object.put(PARAM_DST_CONDITION, PARAM_DST_CONDITION_ALWAYS);
                } else {
                    object.put(PARAM_DST_CONDITION, PARAM_DST_CONDITION_PENDING);
                }
                // Schedule fields are sent as given. Repeat days go out as the string from
                // getRepeatDaysString, and parseDestinations reads that key back as a string.
                object.put(PARAM_DST_RING_EVEN_IF_PRIMARY_DEVICE_ON_VIBRATE, currDst.isRingEvenIfPrimaryDeviceOnVibrate());
                object.put(PARAM_DST_RING_ON_TIMER, currDst.isRingOnTimer());
                object.put(PARAM_DST_DAILY_START, currDst.getDailyStart());
                object.put(PARAM_DST_DAILY_END, currDst.getDailyEnd());
                object.put(PARAM_DST_REPEAT_DAYS, currDst.getRepeatDaysString());
                array.add(object);
            }
            // The destination list and the language are written last. A put failure inside the
            // loop skips both, and the partly built payload is still sent.
            rmsCommunicableObject.put(PARAM_DESTINATIONS, array);
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSForwardingOptionsResponse response = new RMSForwardingOptionsResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_FORWARDING_OPTIONS);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
                // The destinations and options are rebuilt from the reply, not echoed from the
                // request. If either parse throws after the status was converted, the status is
                // replaced by SERVER_ERROR.
                response.setDestinations(parseDestinations(jsonResponse));
                response.setForwardingOptions(parseForwardingOptions(jsonResponse));
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Reports which answer the user chose in a named server dialog with "UserClickedDialogButton".
     * No language is sent. An optional destination GUID can be attached for context.
     */
    @Override
    public RMSDefaultResponse sendUserClickedDialogButton(String sudid, String dialogName, boolean yesClicked, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType, String destinationGUID) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put(DIALOG_NAME, dialogName);
            rmsCommunicableObject.put(YES_CLICKED, yesClicked);
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            // contextParams is a nested object created only when a GUID is given. When the GUID is
            // null the key is absent entirely, not present with a null value.
            if (destinationGUID != null) {
                IRMSCommunicableObject contextParams = this.system.getNewCommunicableObject();
                contextParams.put("destinationGUID", destinationGUID);
                rmsCommunicableObject.put(PARAM_MSG_CONTEXT_PARAMS, contextParams);
            }
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_USER_CLICKED_DIALOG_BUTTON);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Reports the user's choice in the invite dialog. The payload is minimal: sudid, callerID and
     * the choice, with no SIM, timestamp or connectivity fields.
     */
    @Override
    public RMSDefaultResponse sendUserClickedInviteDialogButton(String sudid, String callerID, boolean userAskedToInvite) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("callerID", callerID);
            rmsCommunicableObject.put(PARAM_USER_ASKED_TO_INVITE, userAskedToInvite);
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_USER_CLICKED_INVITE_DIALOG_BUTTON);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Sends an analytics-style "Event" keyed by IMEI, not sudid, with a log id and value. The keys
     * match the ones parseMessages reads from a SEND_EVENT message.
     */
    @Override
    public RMSDefaultResponse sendEvent(String imei, String id, String value) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_IMEI, imei);
            rmsCommunicableObject.put("logId", id);
            rmsCommunicableObject.put("logValue", value);
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_LOG);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Forwards a received SMS with "SMSReceived". The timestamp comes from the caller's Date, not
     * the current time.
     */
    @Override
    public RMSDefaultResponse callSMSReceived(String sudid, Date timestamp, String content, String fromMsisdn, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            // The Date is sent as a string of epoch milliseconds. A null Date throws
            // NullPointerException, which escapes the IRMSCommunicableException catch.
            rmsCommunicableObject.put("timestamp", String.valueOf(timestamp.getTime()));
            rmsCommunicableObject.put(PARAM_CONTENT, content);
            rmsCommunicableObject.put(PARAM_MSG_FROM_MSISDN, fromMsisdn);
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_SMS_RECEIVED);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Fetches the list of supported countries with "GetSupportedCountries" and returns them as
     * Country holders along with any messages.
     */
    @Override
    public RMSSupportedCountriesResponse callGetSupportedCountries(String sudid, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSSupportedCountriesResponse response = new RMSSupportedCountriesResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_GET_SUPPORTED_COUNTRIES);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                // A missing "response" key is treated as success with the SUPPORTED_COUNTRIES
                // status. The check uses get, unlike the getString checks in later methods.
                if (jsonResponse.get("response") == null) {
                    response.setResponse(ServerResponse.SUPPORTED_COUNTRIES);
                } else {
                    response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                }
                // The countries arrive as a list of string lists. parseCountries needs each inner
                // list to have at least two entries.
                if (jsonResponse.getArrayOfStringArray(PARAM_SUPPORTED_COUNTRIES) != null) {
                    response.setCountries(parseCountries(jsonResponse.getArrayOfStringArray(PARAM_SUPPORTED_COUNTRIES)));
                }
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Reports a call event with "ReportCall" through processRequestOfReportCall instead of
     * processReguest. The status and ringing timestamps go to the system as well as into the
     * payload. Errors in this path are reported with SERVER_ERROR_REPORT_CALL instead of
     * SERVER_ERROR.
     */
    @Override
    public RMSDefaultResponse callReportCall(String sudid, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType, String callerId, CallStatus callStatus, String callUdid, RingingTimestampsHolder mCallCycle, String msisdn) throws IOException, RequestSentToServerException {
        this.system.log("RMS", "callReportCall");
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            // Unlike other requests, "timestamp" here is a human-readable string from
            // getFormattedTimestamp. TSsentFromClient carries the same moment as a numeric long of
            // epoch milliseconds.
            rmsCommunicableObject.put("timestamp", getFormattedTimestamp());
            // java.lang.System is written out in full because a same-package class named System is
            // used elsewhere in this class. A bare System here would resolve to that class.
            rmsCommunicableObject.put("TSsentFromClient", java.lang.System.currentTimeMillis());
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put("callerID", callerId);
            rmsCommunicableObject.put("status", callStatus.getValue());
            rmsCommunicableObject.put(PARAM_CALL_UDID, callUdid);
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
            rmsCommunicableObject.put("msisdn", msisdn);
            // When there is no ringing-timestamp holder, 0L is sent. The key is therefore always
            // present, and zero means no value was recorded.
            rmsCommunicableObject.put("onReceiveIncomingCall", mCallCycle != null ? mCallCycle.getOnReceiveIncomingCall() : 0L);
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        // processRequestOfReportCall also receives the call status and the timestamps holder, so
        // the system can handle call reports differently from other requests.
        IRMSCommunicableObject jsonResponse = this.system.processRequestOfReportCall(rmsCommunicableObject, RMS_REPORT_CALL, callStatus, mCallCycle);
        if (jsonResponse == null) {
            // The report-call error status also replaces SERVER_ERROR in the catch below. Callers
            // can therefore tell a failed call report from other failures.
            response.setResponse(ServerResponse.SERVER_ERROR_REPORT_CALL);
        } else {
            try {
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR_REPORT_CALL);
            }
        }
        return response;
    }

    /**
     * Reads the current forwarding setup with "GetForwardingOptions". It returns the same holder
     * type as callForwardingOptions, filled from the reply by the same two helpers.
     */
    @Override
    public RMSForwardingOptionsResponse callGetForwardingOptionsList(String sudid, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSForwardingOptionsResponse response = new RMSForwardingOptionsResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_GET_FORWARDING_OPTIONS);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                // A reply with no "response" string counts as OK. The destinations and options are
                // still parsed from whatever keys are present.
                if (jsonResponse.getString("response") == null) {
                    response.setResponse(ServerResponse.OK);
                } else {
                    response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                }
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
                response.setDestinations(parseDestinations(jsonResponse));
                response.setForwardingOptions(parseForwardingOptions(jsonResponse));
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Asks the server to email installation details to the given address with
     * "SendMultiRingInstallationEmail". The address is sent as given, with no format check here.
     */
    @Override
    public RMSDefaultResponse callSendMultiRingInstallationEmail(String sudid, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType, String email) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put("email", email);
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_SEND_MULTI_RING_INSTALLATION_EMAIL);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                // A missing "response" key means OK. Any text that is present goes through
                // ServerResponse.convert.
                if (jsonResponse.get("response") == null) {
                    response.setResponse(ServerResponse.OK);
                } else {
                    response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                }
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Reports a geofence transition with "GeoEvent": the geo id under "GeoID" and the transition
     * text under "TransitionType". Both are sent as given.
     */
    @Override
    public RMSDefaultResponse callGeoEvent(String geoId, String transitionType, String sudid, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put(PARAM_GEO_ID, geoId);
            rmsCommunicableObject.put(PARAM_GEO_TRANSITION_TYPE, transitionType);
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_GEO_EVENT);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                if (jsonResponse.getString("response") == null) {
                    response.setResponse(ServerResponse.OK);
                } else {
                    response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                }
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Reports outgoing SMS recipients with "ReportOutgoingSMS". The whole list goes under the
     * "invitedMSISDN" key, and a missing "response" in the reply is read as OK.
     */
    @Override
    public RMSDefaultResponse callReportOutgoingSMS(List<String> msisdns, String sudid, String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("imsi", imsi);
            rmsCommunicableObject.put(PARAM_ICCID, iccid);
            rmsCommunicableObject.put("dataRoaming", dataRoaming);
            rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK, isConnectedToMobileNetwork);
            rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
            rmsCommunicableObject.put(PARAM_MSG_MSISDN, msisdns);
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_REPORT_OUTGOING_SMS);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                if (jsonResponse.getString("response") == null) {
                    response.setResponse(ServerResponse.OK);
                } else {
                    response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                }
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Always returns a list with exactly one element, the "forwarding_options" string from the
     * reply. If the key is absent, that element is whatever getString yields for a missing key,
     * not an empty list.
     */
    private List<String> parseForwardingOptions(IRMSCommunicableObject jsonObject) throws IRMSCommunicableException {
        List<String> fwdOptions = new ArrayList<>();
        fwdOptions.add(jsonObject.getString(PARAM_FORWARDING_OPTIONS));
        return fwdOptions;
    }

    /**
     * Builds Destination holders from the reply's "destinations" array in order. It returns an
     * empty list when the key is absent, so callers never receive null.
     */
    private List<Destination> parseDestinations(IRMSCommunicableObject jsonObject) throws IRMSCommunicableException {
        List<Destination> destinations = new ArrayList<>();
        if (jsonObject.getIRMSCommunicableArray(PARAM_DESTINATIONS) != null) {
            List<IRMSCommunicableObject> jsonArray = jsonObject.getIRMSCommunicableArray(PARAM_DESTINATIONS);
            for (int i = 0; i < jsonArray.size(); i++) {
                IRMSCommunicableObject object = jsonArray.get(i);
                // Missing name, condition and guid default to "". The three constructor arguments
                // after the guid are always empty strings, because the reply's realm and uri keys
                // are not read here. The type text is mapped through DestinationType.convert.
                Destination dst = new Destination(object.getString("destinationID"), DestinationType.convert(object.getString(PARAM_DST_TYPE)), object.getString(PARAM_DST_NAME, ""), object.getBoolean("status"), object.getBoolean(PARAM_DST_IS_AUTOMATIC), object.getString(PARAM_DST_CONDITION, ""), object.getString("guid", ""), "", "", "", object.getBoolean(PARAM_DST_RING_EVEN_IF_PRIMARY_DEVICE_ON_VIBRATE));
                dst.setRingOnTimer(object.getBoolean(PARAM_DST_RING_ON_TIMER));
                // The daily start and end are read as ints, although the request side writes
                // whatever getDailyStart and getDailyEnd return. Both sides must agree on a
                // numeric encoding.
                dst.setDailyStart(object.getInt(PARAM_DST_DAILY_START));
                dst.setDailyEnd(object.getInt(PARAM_DST_DAILY_END));
                dst.setRepeatDays(object.getString(PARAM_DST_REPEAT_DAYS));
                destinations.add(dst);
            }
        }
        return destinations;
    }

    /**
     * Returns epoch milliseconds as a decimal string, for example "1500" for 1.5 seconds after the
     * epoch. Most requests send this format under "timestamp".
     */
    private String getTimeStamp() {
        return Long.toString(new Date().getTime());
    }

    /**
     * A new SimpleDateFormat is created on every call, because SimpleDateFormat instances are not
     * safe to share between threads. The pattern gives day.month.year,
     * hours:minutes:seconds.milliseconds and a numeric zone offset such as +0200, in the default
     * time zone.
     */
    private String getFormattedTimestamp() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS Z").format(new Date());
    }

    /**
     * Turns a reply's "messages" array into typed holders, one branch per known message name, and
     * returns them in array order. Unknown names become UnknownMessage, so nothing is silently
     * lost except AB_PARAMS, which feeds ABParams instead. An IRMSCommunicableException on any
     * entry aborts the whole list, and callers map that to SERVER_ERROR.
     */
    private List<AbstractMessage> parseMessages(List<IRMSCommunicableObject> jsonArray) throws IRMSCommunicableException {
        List<AbstractMessage> messages = new ArrayList<>();
        int length = jsonArray.size();
        for (int i = 0; i < length; i++) {
            IRMSCommunicableObject object = jsonArray.get(i);
            // Every entry must carry a "name". A null name makes the first equals check throw
            // NullPointerException, which is not the exception callers catch.
            String msgName = object.getString("name");
            AbstractMessage msg = null;
            if (msgName.equals(ServerResponse.GOT_SMS.getValue())) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                String stamp = content.getString(PARAM_MSG_DATESTAMP);
                String id = object.getString("id");
                String address = content.getString(PARAM_MSG_FROM_MSISDN);
                String body = content.getString("body");
                // A missing or empty datestamp becomes "0", so the SMS gets the epoch as its date
                // instead of failing to parse.
                if (stamp == null || stamp.isEmpty()) {
                    stamp = "0";
                }
                // The datestamp is in seconds and may be fractional; it is cut to a whole number,
                // then scaled to milliseconds. For example, "1500.7" becomes 1500 and then a Date
                // of 1500000 ms. Raw PDUs are passed along unchanged.
                msg = new SMSMessage(id, address, body, new Date(((long) Double.parseDouble(stamp)) * 1000L), content.getString("PDUs"));
            } else if (msgName.equals(ServerResponse.SIM_UNREGISTERED.getValue())) {
                msg = new SIMUnregisteredMessage(object.getString("id"), "");
            } else if (msgName.equals(MSG_TYPE_SMS_DELIVERY_NOTIFICATION)) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                // This branch has no empty-string fallback, so the delivery notification's
                // datestamp must be present and numeric. It uses the same seconds-to-milliseconds
                // scaling as the SMS branch.
                msg = new SMSDeliveryNotification(object.getString("id"), content.getString(PARAM_UDID), new Date(((long) Double.parseDouble(content.getString(PARAM_MSG_DATESTAMP))) * 1000L));
            } else if (msgName.equals(ServerResponse.SESSION_CLOSED.getValue())) {
                msg = new SessionClosedMessage(object.getString("id"), "");
            } else if (msgName.equals(MSG_TYPE_APP_PLEASE_ACTIVATE_CALL_FO_FORWARDING)) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                // This content object carries the did, an ICCID and an integer command timeout.
                // The cancel branch reads the same ICCID and timeout keys, plus a USSD string.
                msg = new AppPleaseActivateCallForwarding(object.getString("id"), content.getString(PARAM_DID), content.getString(PARAM_ICCID), content.getInt(PARAM_COMMAND_TIMEOUT));
            } else if (msgName.equals(ServerResponse.DISPLAY_REACH_TEXT_WITH_USER_APPROVAL.getValue())) {
                // Here "content" is read as plain text, not as a nested object. FETCH_IN does the
                // same, and FORWARDING_ACTIVE reads it as a boolean, so the type of content
                // depends on the message name.
                msg = new DisplayRichTextMessage(object.getString("id"), object.getString(PARAM_CONTENT));
            } else if (msgName.equals(ServerResponse.SHOW_DEVICE_SETTINGS.getValue())) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                // Only the destination GUID is set on this holder; the entry's "id" is not copied
                // into it.
                ShowDeviceSettings message = new ShowDeviceSettings();
                message.setDestinationGUID(content.getString("destinationGUID"));
                msg = message;
            } else if (msgName.equals(ServerResponse.UA_FETCH_IN.getValue())) {
                msg = new FetchInMessage(object.getString("id"), object.getString(PARAM_CONTENT));
            } else if (msgName.equals(ServerResponse.UA_UNFORWARD_IN.getValue())) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                // The unforward delay is read as a long number of seconds from "seconds", together
                // with the ICCID it applies to.
                msg = new UnforwardInMessage(object.getString("id"), content.getLong("seconds"), content.getString(PARAM_ICCID));
            } else if (msgName.equals(ServerResponse.APP_PLEASE_CANCEL_CALL_FORWARDING.getValue())) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                msg = new AppPleaseCancelCallForwarding(object.getString("id"), content.getString(PARAM_ICCID), content.getInt(PARAM_COMMAND_TIMEOUT), content.getString(PARAM_USSD));
            } else if (msgName.equals(ServerResponse.UNFORWARD_ON_DEACTIVATE_WITHOUT_CONNECTIVITY.getValue())) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                msg = new UnForwardOnDeactivateWithoutConnectivityMessage(object.getString("id"), content.getString(PARAM_ICCID), content.getString(PARAM_MSG_DISPLAY_IF_WRONG_ICCID), content.getString(PARAM_USSD));
            } else if (msgName.equals(ServerResponse.ROUTE_INCOMING_SMS.getValue())) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                // Three independent booleans say where incoming SMS should go: to the server, to
                // the app, or to the device. More than one can be true at once.
                msg = new RouteIncomingSMSMessage(object.getString("id"), content.getBoolean(PARAM_MSG_ROUTE_TO_RMS), content.getBoolean(PARAM_MSG_ROUTE_TO_APP), content.getBoolean(PARAM_MSG_ROUTE_TO_DEVICE));
            } else if (msgName.equals(ServerResponse.SESSION_OPENED.getValue())) {
                msg = new SessionOpenedMessage(object.getString("id"));
            } else if (msgName.equals(ServerResponse.FORWARDING_ACTIVE.getValue())) {
                msg = new ForwardingActiveResponse(object.getString("id"), object.getBoolean(PARAM_CONTENT));
            } else if (msgName.equals(ServerResponse.REPORT_CALLS.getValue())) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                IRMSCommunicableObject speedcall = content.get("speedcall");
                // The speedcall sub-object is optional. When present, its six connection strings
                // are passed through the longer constructor, and both constructors otherwise
                // receive identical arguments.
                if (speedcall != null) {
                    String url = speedcall.getString(PARAM_MSG_SPEED_CALL_URL);
                    String port = speedcall.getString("port");
                    String tcpPort = speedcall.getString(PARAM_MSG_SPEED_CALL_TCP_PORT);
                    String blob = speedcall.getString(PARAM_MSG_SPEED_CALL_BLOB);
                    String key = speedcall.getString(PARAM_MSG_SPEED_CALL_KEY);
                    String iv = speedcall.getString(PARAM_MSG_SPEED_CALL_IV);
                    // The reject list, reject flag, reject udid, timeout, call-log deletion flag
                    // and retry count are read the same way in both branches. The empty string
                    // precedes the speedcall values.
                    msg = new ReportCallsMessage(object.getString("id"), content.getBoolean("report"), content.getStringArray(PARAM_MSG_REJECTLIST), content.getBoolean(PARAM_MSG_REJECTNOW), content.getString(PARAM_MSG_UDID_REJECT), content.getInt(PARAM_COMMAND_TIMEOUT), content.getBoolean(PARAM_MSG_DELETE_FROM_CALL_LOG), content.getInt(PARAM_MSG_COMMAND_RETRY_COUNT), "", url, port, tcpPort, blob, key, iv);
                } else {
                    msg = new ReportCallsMessage(object.getString("id"), content.getBoolean("report"), content.getStringArray(PARAM_MSG_REJECTLIST), content.getBoolean(PARAM_MSG_REJECTNOW), content.getString(PARAM_MSG_UDID_REJECT), content.getInt(PARAM_COMMAND_TIMEOUT), content.getBoolean(PARAM_MSG_DELETE_FROM_CALL_LOG), content.getInt(PARAM_MSG_COMMAND_RETRY_COUNT), "");
                }
            } else if (msgName.equals(ServerResponse.INVALIDATE_FORWARDING_OPTIONS.getValue())) {
                msg = new InvalidateForwardingOptionsMessage(object.getString("id"));
            } else if (msgName.equals(ServerResponse.DISPLAY_PUSH_GUI.getValue())) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                // A missing "screenToOpen" becomes "", so the holder never receives null for it;
                // title and body have no default.
                msg = new PushGUIMessage(object.getString("id"), content.getString(PARAM_MSG_TITLE), content.getString("body"), content.getString(PARAM_MSG_SCREEN_TO_OPEN, ""));
            } else if (msgName.equals(ServerResponse.REPORT_OUTGOING_SMS.getValue())) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                // Carries whether outgoing SMS should be reported, plus a text filter from
                // "containingText".
                msg = new ReportOutgoingSMSMessage(object.getString("id"), content.getBoolean("report"), content.getString(PARAM_MSG_CONTAINING_TEXT));
            } else if (msgName.equals(ServerResponse.EXIT.getValue())) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                msg = new ExitNowResponse(object.getString("id"), content.getBoolean(PARAM_MSG_EXIT_NOW));
            } else if (msgName.equals(ServerResponse.UPLOAD_LOGS_TO_SERVER.getValue())) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                msg = new UploadLogsToServerResponse(object.getString("id"), content.getString(PARAM_CALL_UDID), content.getString(PARAM_DISPOSITION));
            } else if (msgName.equals(ServerResponse.SEND_REG_ID.getValue())) {
                msg = new SendRegistrationId(object.getString("id"));
            } else if (msgName.equals(ServerResponse.AB_PARAMS.getValue())) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                // No holder is made for AB parameters, so msg stays null and the entry is not
                // returned. The content is cast to the same-package RMSCommunicableObject and
                // pushed into the ABParams singleton. Every parse of a reply's messages re-applies
                // it.
                ABParams.getInstance().fetchParamsFromContent((RMSCommunicableObject) content);
            } else if (msgName.equals(ServerResponse.SEND_EVENT.getValue())) {
                IRMSCommunicableObject content = object.get(PARAM_CONTENT);
                String value = content.getString("value");
                // When the same-package System.isEmpty reports the value as empty, the event is
                // built with null, so consumers see a single marker for no value.
                if (!System.isEmpty(value)) {
                    msg = new SendEvent(object.getString("id"), content.getString("logId"), value);
                } else {
                    msg = new SendEvent(object.getString("id"), content.getString("logId"), null);
                }
            } else {
                // Unrecognised names keep their id and name, so callers can still acknowledge or
                // log them.
                msg = new UnknownMessage(object.getString("id"), msgName);
            }
            // Only the AB_PARAMS branch leaves msg null; every other branch, including the unknown
            // case, adds exactly one holder.
            if (msg != null) {
                messages.add(msg);
            }
        }
        return messages;
    }

    /**
     * Builds one Country per inner list from its first two entries, in order. A list with fewer
     * than two entries throws IndexOutOfBoundsException, and String.valueOf turns a null second
     * entry into the text "null".
     */
    private List<Country> parseCountries(List<List<String>> listOfCountries) {
        List<Country> list = new ArrayList<>();
        int length = listOfCountries.size();
        for (int i = 0; i < length; i++) {
            List<String> array = listOfCountries.get(i);
            list.add(new Country(array.get(0), String.valueOf(array.get(1))));
        }
        return list;
    }

    /**
     * Builds an authentication holder from a reply that may be null. A null reply gives
     * SERVER_ERROR with placeholder credentials: empty strings, port 0, status SERVER_ERROR. It is
     * shared by callAuthenticationResponse and callHelloWithAuth, so changing it affects both.
     */
    private RMSAuthenticationResponse getRMSAuthResponse(IRMSCommunicableObject jsonResponse) {
        RMSAuthenticationResponse response = new RMSAuthenticationResponse();
        // Created before the null check and filled only on a successful reply. The error paths
        // replace it with the placeholder credentials.
        Credentials credentials = new Credentials();
        if (jsonResponse == null) {
            response.setCredentials(new Credentials("", 0, "", "", ServerResponse.SERVER_ERROR));
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                ServerResponse resp = ServerResponse.convert(jsonResponse.getString("response"));
                response.setResponse(resp);
                // The credentials carry a copy of the top-level status, so code that receives only
                // the Credentials can still see whether authentication succeeded.
                credentials.setResponse(resp);
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
                // The credentials sub-object is optional. Without it, the Credentials keep their
                // default fields and only the status is set, so callers should check the status
                // before using domain, port, username or password.
                if (jsonResponse.get(PARAM_CREDENTIALS) != null) {
                    IRMSCommunicableObject jsonObject = jsonResponse.get(PARAM_CREDENTIALS);
                    credentials.setDomain(jsonObject.getString(PARAM_CRED_DOMAIN));
                    credentials.setPort(jsonObject.getInt(PARAM_CRED_PORT));
                    credentials.setUsername(jsonObject.getString(PARAM_CRED_USERNAME));
                    credentials.setPassword(jsonObject.getString(PARAM_CRED_PASSWORD));
                }
                response.setCredentials(credentials);
            } catch (IRMSCommunicableException e) {
                e.printStackTrace();
                // Any read error resets both the credentials and the status to SERVER_ERROR.
                // Messages parsed before the failure stay stored in the holder.
                response.setCredentials(new Credentials("", 0, "", "", ServerResponse.SERVER_ERROR));
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Asks with "ShowInvite" whether the invite screen should be shown for a caller id and name,
     * and returns the status, any messages and the showInvite flag.
     */
    @Override
    public RMStoShowInviteScreenResponse callGetShowInviteScreen(String sudid, String callerID, String callerName) throws RequestSentToServerException, IOException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put("timestamp", getTimeStamp());
            rmsCommunicableObject.put("callerID", callerID);
            rmsCommunicableObject.put("callerName", callerName);
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMStoShowInviteScreenResponse response = new RMStoShowInviteScreenResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_SHOW_INVITE);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                if (jsonResponse.getString("response") == null) {
                    response.setResponse(ServerResponse.OK);
                } else {
                    response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                }
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
                // The flag is read only after the status and messages. If it cannot be read, the
                // catch sets SERVER_ERROR even though a valid status was already stored.
                boolean showInvite = jsonResponse.getBoolean(PARAM_SHOW_INVITE);
                response.setShowInviteScreen(showInvite);
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }

    /**
     * Uploads log text with "UploadLogsFromClient" for a call udid and disposition. These match
     * the fields parseMessages reads from an UPLOAD_LOGS_TO_SERVER message, so the answer can
     * quote what the server asked for.
     */
    @Override
    public RMSDefaultResponse sendUploadLogsFromClient(String sudid, String callUdid, String disposition, String logText) throws IOException, RequestSentToServerException {
        IRMSCommunicableObject rmsCommunicableObject = this.system.getNewCommunicableObject();
        try {
            rmsCommunicableObject.put(PARAM_SUDID, sudid);
            rmsCommunicableObject.put(PARAM_CALL_UDID, callUdid);
            rmsCommunicableObject.put(PARAM_DISPOSITION, disposition);
            rmsCommunicableObject.put(PARAM_LOGTEXT, logText);
        } catch (IRMSCommunicableException e) {
            e.printStackTrace();
        }
        RMSDefaultResponse response = new RMSDefaultResponse();
        IRMSCommunicableObject jsonResponse = this.system.processReguest(rmsCommunicableObject, RMS_UPLOAD_LOGS_FROM_CLIENT);
        if (jsonResponse == null) {
            response.setResponse(ServerResponse.SERVER_ERROR);
        } else {
            try {
                response.setResponse(ServerResponse.convert(jsonResponse.getString("response")));
                if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
                    response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
                }
            } catch (IRMSCommunicableException e) {
                response.setResponse(ServerResponse.SERVER_ERROR);
            }
        }
        return response;
    }
}
