/*
 * Turns each device operation into a named request for a remote server and turns the reply back
 * into typed results. Every call method asks the ISystem for a fresh key-value object, fills it
 * with session, SIM, location and connectivity fields, and sends it with an operation name through
 * system.processReguest; the call-report methods use processRequestOfReportCall instead. A null
 * reply becomes a server-error status. A non-null reply has its "response" string converted to
 * ServerResponse and its optional "messages" array decoded by parseMessages into AbstractMessage
 * objects for the caller. The ISystem reference is the only instance state, and most calls send a
 * sudid under the key the Hello calls read it from.
 */
package com.obrenor.roamshield.engine;

import com.obrenor.roamshield.engine.ab.ABParams;
import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.enums.ConnectionType;
import com.obrenor.roamshield.engine.enums.DestinationType;
import com.obrenor.roamshield.engine.enums.DeviceType;
import com.obrenor.roamshield.engine.enums.FenceType;
import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.holders.AbstractMessage;
import com.obrenor.roamshield.engine.holders.AppPleaseActivateCallForwarding;
import com.obrenor.roamshield.engine.holders.AppPleaseCancelCallForwarding;
import com.obrenor.roamshield.engine.holders.CallNumber;
import com.obrenor.roamshield.engine.holders.CallOnLandlineEnded;
import com.obrenor.roamshield.engine.holders.ClientServerTimeStamps;
import com.obrenor.roamshield.engine.holders.Country;
import com.obrenor.roamshield.engine.holders.Credentials;
import com.obrenor.roamshield.engine.holders.Destination;
import com.obrenor.roamshield.engine.holders.DestinationOnCall;
import com.obrenor.roamshield.engine.holders.DisplayRichTextMessage;
import com.obrenor.roamshield.engine.holders.Fence;
import com.obrenor.roamshield.engine.holders.FetchInMessage;
import com.obrenor.roamshield.engine.holders.FetchMessagesResponse;
import com.obrenor.roamshield.engine.holders.ForwardingActiveResponse;
import com.obrenor.roamshield.engine.holders.InvalidateForwardingOptionsMessage;
import com.obrenor.roamshield.engine.holders.Location;
import com.obrenor.roamshield.engine.holders.PushGUIMessage;
import com.obrenor.roamshield.engine.holders.ReportCallsMessage;
import com.obrenor.roamshield.engine.holders.ReportFenceMessage;
import com.obrenor.roamshield.engine.holders.ReportOutgoingSMSMessage;
import com.obrenor.roamshield.engine.holders.RingListMessage;
import com.obrenor.roamshield.engine.holders.RingingTimestampsHolder;
import com.obrenor.roamshield.engine.holders.RouteIncomingSMSMessage;
import com.obrenor.roamshield.engine.holders.SIMUnregisteredMessage;
import com.obrenor.roamshield.engine.holders.SMSDeliveryNotification;
import com.obrenor.roamshield.engine.holders.SMSMessage;
import com.obrenor.roamshield.engine.holders.SendEmail;
import com.obrenor.roamshield.engine.holders.SendEvent;
import com.obrenor.roamshield.engine.holders.SendSMSFromClient;
import com.obrenor.roamshield.engine.holders.SessionClosedMessage;
import com.obrenor.roamshield.engine.holders.SessionOpenedMessage;
import com.obrenor.roamshield.engine.holders.ShowDeviceSettings;
import com.obrenor.roamshield.engine.holders.ShowUserDialog;
import com.obrenor.roamshield.engine.holders.UnForwardOnDeactivateWithoutConnectivityMessage;
import com.obrenor.roamshield.engine.holders.UnforwardInMessage;
import com.obrenor.roamshield.engine.holders.UnknownMessage;
import com.obrenor.roamshield.engine.holders.WiFiConnection;
import com.obrenor.roamshield.engine.interfaces.IRMS;
import com.obrenor.roamshield.engine.interfaces.IRMSCommunicableException;
import com.obrenor.roamshield.engine.interfaces.IRMSCommunicableObject;
import com.obrenor.roamshield.engine.interfaces.ISystem;
import com.obrenor.roamshield.engine.responses.RMSActivateSessionResponse;
import com.obrenor.roamshield.engine.responses.RMSAuthenticationResponse;
import com.obrenor.roamshield.engine.responses.RMSDefaultResponse;
import com.obrenor.roamshield.engine.responses.RMSForwardingOptionsResponse;
import com.obrenor.roamshield.engine.responses.RMSSupportedCountriesResponse;
import com.obrenor.roamshield.engine.responses.RMStoShowInviteScreenResponse;
import com.obrenor.roamshield.engine.rms.responses.CloseInCallScreenResponse;
import com.obrenor.roamshield.engine.rms.responses.DialNumberResponse;
import com.obrenor.roamshield.engine.rms.responses.DisplayInCallScreenResponse;
import com.obrenor.roamshield.engine.rms.responses.ExitNowResponse;
import com.obrenor.roamshield.engine.rms.responses.SendRegistrationId;
import com.obrenor.roamshield.engine.rms.responses.ShowAddLandlineResponse;
import com.obrenor.roamshield.engine.rms.responses.UploadLogsToServerResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request method follows one pattern. A failing put is printed and ends the filling early,
 * and the request is still sent with the fields put so far. A null reply becomes SERVER_ERROR, or
 * SERVER_ERROR_REPORT_CALL for call reports. An IRMSCommunicableException while reading a reply
 * replaces the status with that same error. IOException and RequestSentToServerException are not
 * caught around the send call and reach the caller.
 */
public class RMS implements IRMS {

  // Constants - RMS request methods
  private static final String RMS_HELLO = "Hello";
  /**
   * Authentication takes two requests. AuthRequest carries the msisdn and returns only a status
   * and messages. AuthResponse carries the pincode, and a login when one is given, and its reply
   * is the only one decoded into credentials by getRMSAuthResponse.
   */
  private static final String RMS_AUTH_REQUEST = "AuthRequest";
  private static final String RMS_AUTH_RESPONSE = "AuthResponse";
  private static final String RMS_ACTIVATE_SESSION = "ActivateSession";
  private static final String RMS_DEACTIVATE_SERVICE = "DeactivateService";
  private static final String RMS_DEACTIVATE_ACCOUNT = "DeactivateAccount";
  private static final String RMS_FORWARDING_ACTIVE = "ForwardingActive";
  private static final String RMS_ACKNOWLEDGE_MESSAGES = "AcknowledgeMessages";
  private static final String RMS_FETCH_MESSAGES = "FetchMessages";
  private static final String RMS_SEND_SMS = "SendSMS";
  private static final String RMS_FORWARDING_OPTIONS = "SetForwardingOptions";
  private static final String RMS_USER_CLICKED_DIALOG_BUTTON = "UserClickedDialogButton";
  private static final String RMS_USER_CLICKED_INVITE_DIALOG_BUTTON =
      "UserClickedInviteDialogButton";
  private static final String RMS_LOG = "Event";
  private static final String RMS_USER_REMOVED_SIM = "UserRemovedSIM";
  private static final String RMS_USER_CHANGED_SIM = "UserChangedSIM";
  private static final String RMS_SMS_RECEIVED = "SMSReceived";
  private static final String RMS_GET_SUPPORTED_COUNTRIES = "GetSupportedCountries";
  /**
   * Public, unlike most request names here. All three call-report methods send under this one
   * name. The requests differ only in extra fields: ringList for callReportCallWithRingList, and
   * duration and TStimeToSend for callReportCallWithDuration.
   */
  public static final String RMS_REPORT_CALL = "ReportCall";
  private static final String RMS_SEND_MULTI_RING_INSTALLATION_EMAIL =
      "SendMultiRingInstallationEmail";
  private static final String RMS_SHOW_INVITE = "ShowInvite";
  private static final String RMS_GET_FORWARDING_OPTIONS = "GetForwardingOptions";
  private static final String RMS_REPORT_OUTGOING_SMS = "ReportOutgoingSMS";
  private static final String RMS_GEO_EVENT = "GeoEvent";
  private static final String RMS_UPLOAD_LOGS_FROM_CLIENT = "UploadLogsFromClient";


  // Constants - request parameter names
  private static final String PARAM_MSISDN = "msisdn";
  private static final String PARAM_PINCODE = "pincode";
  private static final String PARAM_LOGIN = "login";
  private static final String PARAM_UDID = "udid";
  private static final String PARAM_IMEI = "IMEI";
  /**
   * Also a key of the map returned by callHelloWithAuth. There it holds the reply's sudid or, when
   * no reply came back, the SERVER_ERROR value string.
   */
  public static final String PARAM_SUDID = "sudid";
  private static final String PARAM_GCM_REG_ID = "gcmRegId";
  public static final String PARAM_DATA_ROAMING = "dataRoaming";
  private static final String PARAM_APP_NAME = "appName";
  private static final String PARAM_APP_VERSION = "appVersion";
  private static final String PARAM_CREATION_TIMESTAMP = "creationTimestamp";
  private static final String PARAM_ENGINE_VERSION = "engineVersion";
  private static final String PARAM_OS = "OS";
  private static final String PARAM_OS_VERSION = "OSVersion";
  private static final String PARAM_HARDWARE = "Hardware";
  public static final String PARAM_LOCATION = "Location";
  public static final String PARAM_ICCID = "iccid";
  public static final String PARAM_IMSI = "imsi";
  public static final String PARAM_TIMESTAMP = "timestamp";
  /**
   * Written only by the call-report methods, and only when the caller passes a non-null delta. A
   * null delta leaves the key out of the request instead of sending a null value.
   */
  public static final String PARAM_TS_DELTA = "TSdelta";
  public static final String PARAM_TS_SENT_FROM_CLIENT = "TSsentFromClient";
  private static final String PARAM_TS_TIME_TO_SEND = "TStimeToSend";
  private static final String PARAM_FORWARDING_STATUS = "ForwardingStatus";
  private static final String PARAM_DID = "did";
  private static final String PARAM_ACK_MESSAGES = "ack_message";
  private static final String PARAM_CONTENT = "content";
  private static final String PARAM_SKYPE_ID = "SkypeID";
  private static final String PARAM_DISPOSITION = "disposition";
  private static final String PARAM_CALL_DURATION = "duration";
  private static final String PARAM_USSD_STATUS = "ussdStatus";
  private static final String PARAM_MUTING_INTERVAL = "mutingInterval";
  private static final String PARAM_REASON = "Reason";
  public static final String PARAM_CELL_ID = "cellId";
  public static final String PARAM_LAC = "lac";
  public static final String PARAM_CONNECTIVITY_MEDIUM = "connectivityMedium";
  public static final String PARAM_REGION_CODE = "regionCode";
  private static final String PARAM_USSD_RESPONSE = "ussdResponse";
  private static final String PARAM_USSD = "ussd";
  private static final String PARAM_EMAIL = "email";
  /**
   * Sent as a single string, the first entry of the caller's list. parseForwardingOptions reads it
   * back from replies as a single string wrapped into a one-element list. It is also a key of the
   * callHelloWithAuth result map.
   */
  public static final String PARAM_FORWARDING_OPTIONS = "forwarding_options";
  private static final String PARAM_DESTINATIONS = "destinations";
  private static final String PARAM_MESSAGES = "messages";
  /**
   * Status field of the replies. Most methods pass it straight to ServerResponse.convert.
   * callGetForwardingOptionsList, callSendMultiRingInstallationEmail, callGeoEvent,
   * callReportOutgoingSMS and callGetShowInviteScreen treat a missing value as OK.
   * callGetSupportedCountries treats it as SUPPORTED_COUNTRIES.
   */
  public static final String PARAM_RESPONSE = "response";
  /**
   * Key of the authRequest field in callHelloWithAuth's request, where it is filled with the
   * MULTIRING constant. It is also the key under which that method's result map holds the
   * RMSAuthenticationResponse.
   */
  public static final String PARAM_AUTH_REQUEST = "authRequest";
  private static final String PARAM_LIST_OF_GUIDS = "listOfGuids";
  private static final String PARAM_GEO_TRANSITION_TYPE = "TransitionType";
  private static final String PARAM_GEO_ID = "GeoID";
  private static final String PARAM_COMMAND_TIMEOUT = "commandTimeout";
  private static final String PARAM_FROM_MSISDN = "fromMSISDN";
  private static final String PARAM_WIFI_NAME = "name";
  private static final String PARAM_WIFI_BSSID = "BSSID";
  private static final String PARAM_WIFI_SIGNAL_STRENGTH = "signal_strength";
  private static final String PARAM_SUPPORTED_COUNTRIES = "SupportedCountries";
  /**
   * Has the same string "status" as PARAM_DST_STATUS. They do not clash because this one is put on
   * the top-level call report, while the other is put on each nested destination object.
   */
  public static final String PARAM_CALL_STATUS = "status";
  public static final String PARAM_CALL_UDID = "call_udid";
  public static final String PARAM_CALLER_ID = "callerID";
  public static final String PARAM_CALLER_NAME = "callerName";
  /**
   * Array of objects, each holding a destination guid and a ring status, sent by
   * callReportCallWithRingList. Incoming RING_LIST messages carry the same pair for each entry,
   * but under listOfGuids.
   */
  private static final String PARAM_RING_LIST = "ringList";
  private static final String PARAM_SHOW_INVITE = "showInvite";
  private static final String PARAM_USER_ASKED_TO_INVITE = "userAskedToInvite";
  /**
   * addWifiConnections always writes this key. When the caller has no list it writes an empty
   * array, so the key is present in every request that calls the helper.
   */
  public static final String PARAM_WIFI_CONNECTIONS = "nearbyWiFiNetworks";
  /**
   * Tells whether a network list was supplied at all. It is false when the caller passes null and
   * true for any list, including an empty one.
   */
  public static final String PARAM_CAN_GET_WIFI_CONNECTIONS =
      "canProvideListOfNearbyWiFi_WhenWiFiChipIsOff";
  public static final String PARAM_IS_WIFI_ENABLED = "isWifiEnabled";
  public static final String PARAM_IS_ON_VIBRATE = "isOnVibrate";
  public static final String PARAM_IS_CONNECTED_TO_MOBILE_NETWORK = "isConnectedToMobileNetwork";
  /**
   * Event id and value for sendEvent, the only request built from these two keys.
   */
  private static final String LOG_ID = "logId";
  private static final String LOG_VALUE = "logValue";
  private static final String DIALOG_NAME = "dialogName";
  public static final String PARAM_LANGUAGE = "language";
  private static final String PARAM_IS_PHONE = "isPhone";
  private static final String PARAM_DEVICE_TYPE = "deviceType";
  public static final String PARAM_LOGTEXT = "logText";
  /**
   * Keys inside a DIAL_NUMBER message's content. The name is read with a null default, and
   * RemoveFromCallLog is read as a boolean.
   */
  private static final String PARAM_DN_MSISDN = "MSISDN";
  private static final String PARAM_DN_NAME = "Name";
  private static final String PARAM_DN_REMOVE_FROM_CALL_LOG = "RemoveFromCallLog";

  // Constants - request parameter names for destination
  private static final String PARAM_DST_TYPE = "type";
  /**
   * The destination keys serve both directions. callForwardingOptions writes one object per
   * Destination with them, and parseDestinations reads the same keys from replies. A renamed key
   * has to suit both sides.
   */
  private static final String PARAM_DST_STATUS = "status";
  private static final String PARAM_DST_NAME = "displayName";
  private static final String PARAM_DST_GUID = "guid";
  private static final String PARAM_DST_URI = "uri";
  private static final String PARAM_DST_REALM_NAME = "realm_name";
  private static final String PARAM_DST_REALM_USERNAME = "realm_username";
  /**
   * Always written with one of three values: whenNear, always or pending. The condition mapping in
   * callForwardingOptions picks which one.
   */
  private static final String PARAM_DST_CONDITION = "forwardingCriterion";
  private static final String PARAM_DST_IS_AUTOMATIC = "forwardingActive";
  private static final String PARAM_DST_NUMBER = "destinationID";
  private static final String PARAM_DST_CONDITION_WHEN_NEAR = "whenNear";
  private static final String PARAM_DST_CONDITION_ALWAYS = "always";
  private static final String PARAM_DST_CONDITION_PENDING = "pending";
  private static final String PARAM_DST_RING_EVEN_IF_PRIMARY_DEVICE_ON_VIBRATE =
      "RingEvenIfPrimaryDeviceOnVibrate";
  /**
   * Schedule fields of a destination. DailyStart and DailyEnd are read back from replies as ints.
   * RepeatDays is sent from getRepeatDaysString and read back with setRepeatDays as a string.
   */
  private static final String PARAM_DST_RING_ON_TIMER = "RingOnTimer";
  private static final String PARAM_DST_DAILY_START = "DailyStart";
  private static final String PARAM_DST_DAILY_END = "DailyEnd";
  private static final String PARAM_DST_REPEAT_DAYS = "RepeatDays";

  // Constants - RMS response names
  private static final String MSG_TYPE_APP_PLEASE_ACTIVATE_CALL_FO_FORWARDING =
      ServerResponse.APP_PLEASE_ACTIVATE_CALL_FORWARDING.getValue();
  /**
   * Matched by its literal text in parseMessages, while the constant above it takes its text from
   * the ServerResponse enum. Both end up as plain strings compared with a message's name.
   */
  private static final String MSG_TYPE_SMS_DELIVERY_NOTIFICATION = "SMSDeliveryNotification";

  // Constants - RMS message names
  private static final String MULTIRING = "multiring";

  // Constants - parameter names in RMS message object
  private static final String PARAM_MSG_ID = "id";
  /**
   * Each incoming message is an object with a name that selects the parser branch, an id, and a
   * content field. The content's shape depends on the name: a string, a boolean, a nested object
   * or an array.
   */
  private static final String PARAM_MSG_NAME = "name";
  private static final String PARAM_MSG_CONTENT = "content";
  private static final String PARAM_MSG_DATESTAMP = "datestamp";
  private static final String PARAM_MSG_FROM_MSISDN = "fromMSISDN";
  private static final String PARAM_MSG_BODY = "body";
  private static final String PARAM_MSG_PDUS = "PDUs";
  private static final String PARAM_MSG_DIALOG_NAME = "dialogName";
  private static final String PARAM_MSG_TITLE = "title";
  private static final String YES_CLICKED = "yesClicked";
  private static final String PARAM_MSG_VALUE = "value";
  private static final String PARAM_MSG_BTN_YES = "btnYesText";
  private static final String PARAM_MSG_BTN_NO = "btnNoText";
  private static final String PARAM_MSG_PLEASE_WAIT_YES = "pleaseWaitMessageYes";
  private static final String PARAM_MSG_PLEASE_WAIT_NO = "pleaseWaitMessageNo";
  private static final String PARAM_MSG_ICCID = "iccid";
  private static final String PARAM_MSG_DISPLAY_IF_WRONG_ICCID = "displayIfWrongICCID";
  private static final String PARAM_MSG_SECONDS = "seconds";
  private static final String PARAM_MSG_DELETE_FROM_CALL_LOG = "deleteFromCallLog";
  /**
   * The three timestamp keys read from a CLIENT_SERVER_TIME_STAMPS message as longs.
   * TSsentFromClient is the same string that the call-report requests write with the current time
   * in milliseconds.
   */
  private static final String PARAM_MSG_TS_SENT_FROM_CLIENT = "TSsentFromClient";
  private static final String PARAM_MSG_TS_RECEIVED_ON_SERVER = "TSreceivedOnServer";
  private static final String PARAM_MSG_TS_SENT_FROM_SERVER = "TSsentFromServer";
  private static final String PARAM_MSG_DURATION = "duration";
  private static final String PARAM_MSG_SCREEN_TO_OPEN = "screenToOpen";
  private static final String PARAM_MSG_CONTAINING_TEXT = "containingText";
  private static final String PARAM_MSG_REPORT = "report";
  private static final String PARAM_MSG_CALLER_ID = "callerID";
  private static final String PARAM_MSG_CALLER_NAME = "callerName";
  private static final String PARAM_MSG_CALL_UDID = "callUdid";
  private static final String PARAM_MSG_DESTINATION = "destination";
  private static final String PARAM_MSG_ADDRESS = "address";
  private static final String PARAM_MSG_LOG_ID = "logId";
  private static final String PARAM_MSG_DESTINATION_GUID = "destinationGUID";
  private static final String PARAM_MSG_CONTEXT_PARAMS = "contextParams";
  private static final String PARAM_MSG_TO_MSISDN = "toMSISDN";
  private static final String PARAM_MSG_RING_STATUS = "ringStatus";
  private static final String PARAM_MSG_UDID_REJECT = "udidReject";
  private static final String PARAM_MSG_MSISDN = "invitedMSISDN";
  /**
   * Keys inside each fence item of a REPORT_FENCE message. "type" and "id" reuse strings of other
   * keys, but these constants are read only from fence items.
   */
  private static final String PARAM_MSG_FENCE_TYPE = "type";
  private static final String PARAM_MSG_FENCE_ID = "id";
  private static final String PARAM_MSG_FENCE_LAT = "lat";
  private static final String PARAM_MSG_FENCE_LON = "lon";
  private static final String PARAM_MSG_FENCE_R = "r";
  private static final String PARAM_MSG_REJECTLIST = "rejectlist";
  private static final String PARAM_MSG_REJECTNOW = "rejectnow";
  private static final String PARAM_MSG_COMMAND_RETRY_COUNT = "commandRetryCount";
  /**
   * Optional nested object inside a REPORT_CALLS message. When it is present, its six string
   * fields go to the longer ReportCallsMessage constructor.
   */
  private static final String PARAM_MSG_SPEED_CALL = "speedcall";
  private static final String PARAM_MSG_SPEED_CALL_URL = "IP";
  private static final String PARAM_MSG_SPEED_CALL_PORT = "port";
  private static final String PARAM_MSG_SPEED_CALL_TCP_PORT = "tcpPort";
  private static final String PARAM_MSG_SPEED_CALL_BLOB = "blob";
  private static final String PARAM_MSG_SPEED_CALL_KEY = "key";
  private static final String PARAM_MSG_SPEED_CALL_IV = "IV";
  private static final String PARAM_MSG_EXIT_NOW = "exitNow";
  private static final String PARAM_MSG_SHOW_INVITE = "showInvite";
  private static final String PARAM_MSG_NUMBER = "number";
  private static final String PARAM_MSG_ROUTE_TO_RMS = "routeToRMS";
  private static final String PARAM_MSG_ROUTE_TO_APP = "routeToApp";
  private static final String PARAM_MSG_ROUTE_TO_DEVICE = "routeToDevice";
  private static final String PARAM_MSG_LOCATION_TO_ADD = "locationToAdd";


  /**
   * Keys of the nested credentials object that getRMSAuthResponse reads. The port is read as an
   * int and the other three as strings.
   */
  private static final String PARAM_CRED_DOMAIN = "domain";
  private static final String PARAM_CRED_PORT = "port";
  private static final String PARAM_CRED_USERNAME = "username";
  private static final String PARAM_CRED_PASSWORD = "password";
  private static final String PARAM_CREDENTIALS = "credentials";

  /**
   * The only instance field. It creates request objects, sends them and logs. It is assigned only
   * in the constructor.
   */
  private volatile ISystem system;

  /**
   * Every call method relies on the ISystem given here to build and send its request.
   */
  public RMS(ISystem sys) {
    this.system = sys;
  }

  /**
   * First Hello, for a device that has no sudid yet. It sends identity and device fields and
   * returns the sudid from the reply. With no reply it returns the SERVER_ERROR value string
   * instead, so callers must compare the result with ServerResponse.SERVER_ERROR.getValue() before
   * using it as a sudid.
   */
  @Override
  public String callHello(String udid, String os, String osVersion, String hardware,
      String gcmRegId, String appName, String appVersion, String imsi, String iccid,
      boolean dataRoaming, Location location, String isConnectedToMobileNetwork, String IMEI,
      boolean isPhone, DeviceType deviceType) throws IOException,
      RequestSentToServerException {

    // A fresh object for each request, so no fields carry over from an earlier call.
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    // If a put throws, the later fields are skipped and the partly filled object is still sent
    // below.
    try {
      rmsCommunicableObject.put(PARAM_UDID, udid);
      rmsCommunicableObject.put(PARAM_OS, os);
      rmsCommunicableObject.put(PARAM_OS_VERSION, osVersion);
      rmsCommunicableObject.put(PARAM_HARDWARE, hardware);
      rmsCommunicableObject.put(PARAM_GCM_REG_ID, gcmRegId);
      rmsCommunicableObject.put(PARAM_APP_NAME, appName);
      rmsCommunicableObject.put(PARAM_APP_VERSION, appVersion);
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      // location.toString() is called directly, so location must be non-null. The same holds in
      // every method here that sends a location.
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_IMEI, IMEI);
      rmsCommunicableObject.put(PARAM_IS_PHONE, isPhone);
      // deviceType must be non-null. The server receives the string from its getValue().
      rmsCommunicableObject.put(PARAM_DEVICE_TYPE, deviceType.getValue());
      // The language tag goes with most requests. sendEvent, callSMSReceived,
      // sendUserClickedDialogButton and a few others leave it out.
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    IRMSCommunicableObject response = system.processReguest(rmsCommunicableObject, RMS_HELLO);

    String sudid = null;

    if (response == null) {
      sudid = ServerResponse.SERVER_ERROR.getValue();
    } else {

      try {
        // If reading the sudid throws, the exception is printed and the method returns null rather
        // than an error string.
        sudid = response.getString(PARAM_SUDID);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The decoded list is not kept. Parsing still runs for its side effects, such as an AB
      // params message updating ABParams.
      if (response.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
        try {
          parseMessages(response.getIRMSCommunicableArray(PARAM_MESSAGES));
        } catch (IRMSCommunicableException e) {
          e.printStackTrace();
        }
      }
    }

    return sudid;
  }

  /**
   * Hello for a device that already has a sudid. It sends that sudid with the device fields,
   * without the IMEI, and returns the sudid from the reply. Messages are decoded before the sudid
   * is read, and as in the first overload their list is dropped.
   */
  @Override
  public String callHello(String sudid, String udid, String os, String osVersion, String hardware,
      String gcmRegId, String appName, String appVersion, String imsi, String iccid,
      boolean dataRoaming, Location location, String isConnectedToMobileNetwork,
      boolean isPhone, DeviceType deviceType) throws IOException,
      RequestSentToServerException {

    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_UDID, udid);
      rmsCommunicableObject.put(PARAM_OS, os);
      rmsCommunicableObject.put(PARAM_OS_VERSION, osVersion);
      rmsCommunicableObject.put(PARAM_HARDWARE, hardware);
      rmsCommunicableObject.put(PARAM_GCM_REG_ID, gcmRegId);
      rmsCommunicableObject.put(PARAM_APP_NAME, appName);
      rmsCommunicableObject.put(PARAM_APP_VERSION, appVersion);
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_IS_PHONE, isPhone);
      rmsCommunicableObject.put(PARAM_DEVICE_TYPE, deviceType.getValue());
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    IRMSCommunicableObject response = system.processReguest(rmsCommunicableObject, RMS_HELLO);

    String responseSudid = null;

    if (response == null) {
      responseSudid = ServerResponse.SERVER_ERROR.getValue();
    } else {

      if (response.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
        try {
          parseMessages(response.getIRMSCommunicableArray(PARAM_MESSAGES));
        } catch (IRMSCommunicableException e) {
          e.printStackTrace();
        }
      }

      // Read outside any try block. The method returns whatever getString yields for this key.
      responseSudid = response.getString(PARAM_SUDID);
    }

    return responseSudid;
  }

  /**
   * Hello that also carries an authentication block. With a reply, the result map holds four keys:
   * sudid, authRequest (an RMSAuthenticationResponse), regionCode and forwarding_options. With no
   * reply it holds only sudid, set to the SERVER_ERROR value string, so callers must allow the
   * other three keys to be missing.
   */
  @Override
  public Map<String, Object> callHelloWithAuth(String udid, String os,
      String osVersion, String hardware, String gcmRegId, String appName,
      String appVersion, String imsi, String iccid, boolean dataRoaming,
      Location location, String isConnectedToMobileNetwork, String IMEI,
      boolean isPhone, DeviceType deviceType) throws IOException,
      RequestSentToServerException {

    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_UDID, udid);
      rmsCommunicableObject.put(PARAM_OS, os);
      rmsCommunicableObject.put(PARAM_OS_VERSION, osVersion);
      rmsCommunicableObject.put(PARAM_HARDWARE, hardware);
      rmsCommunicableObject.put(PARAM_GCM_REG_ID, gcmRegId);
      rmsCommunicableObject.put(PARAM_APP_NAME, appName);
      rmsCommunicableObject.put(PARAM_APP_VERSION, appVersion);
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_IMEI, IMEI);
      rmsCommunicableObject.put(PARAM_IS_PHONE, isPhone);
      rmsCommunicableObject.put(PARAM_DEVICE_TYPE, deviceType.getValue());

      rmsCommunicableObject.put("PoW", "TBD");
      // Epoch milliseconds as a decimal string, taken from getTimeStamp.
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());

      // The same MULTIRING constant fills the authRequest, msisdn and pincode fields.
      rmsCommunicableObject.put(PARAM_AUTH_REQUEST, MULTIRING);
      rmsCommunicableObject.put(PARAM_MSISDN, MULTIRING);
      rmsCommunicableObject.put(PARAM_PINCODE, MULTIRING);
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    IRMSCommunicableObject response = system.processReguest(rmsCommunicableObject, RMS_HELLO);

    // Mixed-type map: the values are Strings, an RMSAuthenticationResponse and a List, so callers
    // cast by key.
    Map<String, Object> retVal = new HashMap<String, Object>();

    if (response == null) {
      retVal.put(PARAM_SUDID, ServerResponse.SERVER_ERROR.getValue());
    } else {
      // in this case we can have auth response
      retVal.put(PARAM_AUTH_REQUEST, getRMSAuthResponse(response));
      // Copied as read from the reply. No conversion or default is applied here.
      retVal.put(PARAM_REGION_CODE, response.getString(PARAM_REGION_CODE));

      String sudidResp = response.getString(PARAM_SUDID);
      retVal.put(PARAM_SUDID, sudidResp);

      try {
        // If reading the options throws, the key still gets an empty list. A map built from a
        // reply therefore always has a list under this key.
        retVal.put(PARAM_FORWARDING_OPTIONS, parseForwardingOptions(response));
      } catch (IRMSCommunicableException e) {
        e.printStackTrace();
        retVal.put(PARAM_FORWARDING_OPTIONS, new ArrayList<String>());
      }

      // This array was already decoded inside getRMSAuthResponse, which stored the list in the
      // auth response. This second pass drops its list, but any side effect of a message, such as
      // the ABParams update, happens again.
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
   * First authentication request. It sends the msisdn with SIM, location and forwarding state. It
   * returns only the converted status and any decoded messages; credentials come later from
   * callAuthenticationResponse.
   */
  @Override
  public RMSDefaultResponse callAuthenticationRequest(String sudid, String msisdn,
      String imsi, String iccid, boolean dataRoaming, Location location,
      String isConnectedToMobileNetwork, String appName,
      boolean forwardingActive, boolean isPhone) throws IOException,
      RequestSentToServerException {

    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_MSISDN, msisdn);
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put("PoW", "TBD");
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_APP_NAME, appName);
      rmsCommunicableObject.put(PARAM_FORWARDING_STATUS, forwardingActive);
      rmsCommunicableObject.put(PARAM_IS_PHONE, isPhone);
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_AUTH_REQUEST);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        // The status is set before the messages are decoded. If decoding throws, the catch
        // overwrites the status with SERVER_ERROR and the messages stay unset.
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Second authentication request. It sends the pincode, and the login only when non-null, and
   * returns credentials and status built by getRMSAuthResponse. A null reply is passed on to that
   * helper, which turns it into SERVER_ERROR with empty credentials.
   */
  @Override
  public RMSAuthenticationResponse callAuthenticationResponse(String sudid, String pincode,
      String imsi, String iccid, String login, boolean dataRoaming,
      Location location, String isConnectedToMobileNetwork) throws IOException,
      RequestSentToServerException {

    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_PINCODE, pincode);
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);

      // With no login, the key is left out of the request rather than sent as null.
      if (login != null) {
        rmsCommunicableObject.put(PARAM_LOGIN, login);
      }

      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_AUTH_RESPONSE);

    // The messages are decoded here and again inside getRMSAuthResponse. Only the helper's list
    // reaches the caller; this pass runs only for side effects.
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
   * Opens a session with SIM, connectivity, forwarding, USSD and vibrate state. It returns the
   * server's did, the decoded messages and the status in one holder.
   */
  @Override
  public RMSActivateSessionResponse callActivateSession(String sudid, String imsi, String iccid,
      String skypeId, boolean dataRoaming, String isConnectedToMobileNetwork, Location location,
      ConnectionType connectionType, boolean forwardingActive, boolean ussdStatus, boolean isOnVibrate)
      throws IOException, RequestSentToServerException {

    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_SKYPE_ID, skypeId);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_FORWARDING_STATUS, forwardingActive);
      rmsCommunicableObject.put(PARAM_USSD_STATUS, ussdStatus);
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
      rmsCommunicableObject.put(PARAM_IS_ON_VIBRATE, isOnVibrate);
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    IRMSCommunicableObject jsonResp =
        system.processReguest(rmsCommunicableObject, RMS_ACTIVATE_SESSION);

    RMSActivateSessionResponse response;
    if (jsonResp == null) {
      // in case of Server Error we return empty List
      response = new RMSActivateSessionResponse(ServerResponse.SERVER_ERROR,
          new ArrayList<AbstractMessage>(), "");
    } else {

      response = new RMSActivateSessionResponse();

      try {
        // The did is set only when the key is present. Otherwise the holder keeps whatever its
        // no-argument constructor gives it.
        if (jsonResp.get(PARAM_DID) != null) {
          response.setDid(jsonResp.getString(PARAM_DID));
        }


        if (jsonResp.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
          response.setMessages(parseMessages(jsonResp.getIRMSCommunicableArray(PARAM_MESSAGES)));
        }

        // The status is converted last. A decoding failure above skips this line and the catch
        // sets SERVER_ERROR, while a did already stored is kept.
        response.setResponse(ServerResponse.convert(jsonResp.getString(PARAM_RESPONSE)));
      } catch (IRMSCommunicableException e) {
        e.printStackTrace();
        response.setResponse(ServerResponse.SERVER_ERROR);
      }
    }

    return response;
  }

  /**
   * Deactivates the service. It sends the reason text and the muting interval as an int, along
   * with the usual SIM, location and connectivity fields.
   */
  @Override
  public RMSDefaultResponse callDeactivateService(String sudid, String reason,
      int mutingInterval, Location location, String imsi, String iccid,
      boolean dataRoaming, String isConnectedToMobileNetwork,
      ConnectionType connectionType, boolean ussdStatus) throws IOException,
      RequestSentToServerException {

    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_REASON, reason);
      rmsCommunicableObject.put(PARAM_MUTING_INTERVAL, mutingInterval);
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_USSD_STATUS, ussdStatus);
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    IRMSCommunicableObject response =
        system.processReguest(rmsCommunicableObject, RMS_DEACTIVATE_SERVICE);

    RMSDefaultResponse resp = new RMSDefaultResponse();

    if (response == null) {
      resp.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        resp.setResponse(ServerResponse.convert(response.getString(PARAM_RESPONSE)));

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
   * Tells the server whether call forwarding is active for the given did. It also passes along the
   * raw USSD response text under ussdResponse.
   */
  @Override
  public RMSDefaultResponse callForwardingActive(String sudid, String did,
      boolean forwardingActive, String imsi, String iccid, boolean dataRoaming,
      Location location, String isConnectedToMobileNetwork,
      ConnectionType connectionType, String ussdResponse) throws IOException,
      RequestSentToServerException {

    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_DID, did);
      rmsCommunicableObject.put(PARAM_FORWARDING_STATUS, forwardingActive);
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_USSD_RESPONSE, ussdResponse);
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_FORWARDING_ACTIVE);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Acknowledges messages by sending the caller's list of strings under ack_message. The reply can
   * itself carry new messages, which are decoded as usual.
   */
  @Override
  public RMSDefaultResponse callAcknowledgeMessages(String sudid, List<String> messages,
      String imsi, String iccid, boolean dataRoaming, Location location,
      String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException,
      RequestSentToServerException {
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_ACK_MESSAGES, messages);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_ACKNOWLEDGE_MESSAGES);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Polls the server for pending messages. Unlike most calls it sends the engine and app versions
   * and no timestamp.
   */
  @Override
  public FetchMessagesResponse callFetchMessages(String sudid, String engineVersion,
      String appVersion, ConnectionType connectionType, String imsi,
      String iccid, boolean dataRoaming, Location location,
      String isConnectedToMobileNetwork) throws IOException,
      RequestSentToServerException {
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_ENGINE_VERSION, engineVersion);
      rmsCommunicableObject.put(PARAM_APP_VERSION, appVersion);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    IRMSCommunicableObject jsonResp =
        system.processReguest(rmsCommunicableObject, RMS_FETCH_MESSAGES);

    FetchMessagesResponse response;
    // With no reply, the caller gets an empty list rather than a null one, so it can iterate
    // without a null check.
    if (jsonResp == null) { // in case of server error respond with empty List
      response = new FetchMessagesResponse(new ArrayList<AbstractMessage>(),
          ServerResponse.SERVER_ERROR);
    } else {

      response = new FetchMessagesResponse();

      try {
        response.setResponse(ServerResponse.convert(jsonResp.getString(PARAM_RESPONSE)));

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
   * Sends an SMS through the server. The text goes under content, the recipient under toMSISDN,
   * and the caller's msgUdid under udid. Unlike several other methods, a reply decoding failure
   * here is not printed.
   */
  @Override
  public RMSDefaultResponse callSendSMS(String msgUdid, String sudid, String content,
      String toMsisdn, String imsi, String iccid, boolean dataRoaming,
      Location location, String isConnectedToMobileNetwork,
      ConnectionType connectionType) throws IOException,
      RequestSentToServerException {
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_CONTENT, content);
      rmsCommunicableObject.put(PARAM_MSG_TO_MSISDN, toMsisdn);
      rmsCommunicableObject.put(PARAM_UDID, msgUdid);
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_SEND_SMS);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Tells the server the SIM was removed, sending the last known imsi, iccid and location.
   */
  @Override
  public RMSDefaultResponse callUserRemovedSim(String sudid, Location location, String imsi,
      String iccid, boolean dataRoaming, String isConnectedToMobileNetwork,
      ConnectionType connectionType) throws IOException,
      RequestSentToServerException {

    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_USER_REMOVED_SIM);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Tells the server the SIM was changed. The imsi and iccid passed in are sent as the current
   * identifiers.
   */
  @Override
  public RMSDefaultResponse callUserChangedSim(String sudid, String imsi, String iccid,
      Location location, boolean dataRoaming, String isConnectedToMobileNetwork,
      ConnectionType connectionType) throws IOException,
      RequestSentToServerException {

    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_USER_CHANGED_SIM);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Deactivates the account. The request has the same fields as the SIM-change report; only the
   * request name differs.
   */
  @Override
  public RMSDefaultResponse callDeactivateAccount(String sudid, String imsi, String iccid,
      boolean dataRoaming, Location location, String isConnectedToMobileNetwork,
      ConnectionType connectionType) throws IOException,
      RequestSentToServerException {

    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_DEACTIVATE_ACCOUNT);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Sends the whole destination list, with WiFi, cell, vibrate and forwarding context. It gets
   * back the server's destinations and forwarding option, parsed into the response holder.
   */
  @Override
  public RMSForwardingOptionsResponse callForwardingOptions(String sudid,
      List<String> forwardingOptions, String imsi, String iccid,
      boolean dataRoaming, Location location, String isConnectedToMobileNetwork,
      ConnectionType connectionType, List<Destination> destinations, List<WiFiConnection> wifiConnections,
      boolean isWifiEnabled, int cellId, int lac, boolean isOnVibrate) throws IOException,
      RequestSentToServerException {

    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      // forwardingOptions must hold at least one entry. get(0) on an empty list throws
      // IndexOutOfBoundsException, and the catch below does not handle it because it is not an
      // IRMSCommunicableException.
      rmsCommunicableObject.put(PARAM_SUDID, sudid);

      // Only the first forwarding option is sent
      rmsCommunicableObject.put(PARAM_FORWARDING_OPTIONS, forwardingOptions.get(0));

      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());

      List<Object> array = new ArrayList<Object>();
      IRMSCommunicableObject object;

      // One object for each destination, in list order, so destinations must be non-null. The
      // array's order matches the caller's list.
      for (int i = 0; i < destinations.size(); i++) {
        Destination destination = destinations.get(i);

        object = system.getNewCommunicableObject();
        object.put(PARAM_DST_NUMBER, destination.getNumber());
        object.put(PARAM_DST_TYPE, destination.getType().getValue());
        object.put(PARAM_DST_NAME, destination.getName());
        object.put(PARAM_DST_STATUS, destination.getStatus());
        object.put(PARAM_DST_IS_AUTOMATIC, destination.isAutomatic());
        object.put(PARAM_DST_GUID, destination.getGuid());

        // Realm name, realm username and uri are left out when empty, so an empty value and a
        // missing key mean the same to the request. equals is called on each getter's result, so
        // each must return a non-null string.
        if (!destination.getRealm_name().equals("")) {
          object.put(PARAM_DST_REALM_NAME, destination.getRealm_name());
        }

        if (!destination.getRealm_username().equals("")) {
          object.put(PARAM_DST_REALM_USERNAME, destination.getRealm_username());
        }

        if (!destination.getUri().equals("")) {
          object.put(PARAM_DST_URI, destination.getUri());
        }

        // The condition is matched ignoring case and written in canonical spelling. For example,
        // "WHENNEAR" becomes "whenNear" and "Always" becomes "always". Any other text, such as
        // "here" or "", falls through to "pending".
        if (destination.getWhenHereOrNear().equalsIgnoreCase(PARAM_DST_CONDITION_WHEN_NEAR)) {
          object.put(PARAM_DST_CONDITION, PARAM_DST_CONDITION_WHEN_NEAR);
        } else if (destination.getWhenHereOrNear().equalsIgnoreCase(PARAM_DST_CONDITION_ALWAYS)) {
          object.put(PARAM_DST_CONDITION, PARAM_DST_CONDITION_ALWAYS);
        } else { /* any other condition defaults to pending */
          object.put(PARAM_DST_CONDITION, PARAM_DST_CONDITION_PENDING);
        }

        // These are sent as the Destination holds them. parseDestinations reads the same five keys
        // back.
        object.put(PARAM_DST_RING_EVEN_IF_PRIMARY_DEVICE_ON_VIBRATE,
            destination.isRingEvenIfPrimaryDeviceOnVibrate());
        object.put(PARAM_DST_RING_ON_TIMER, destination.isRingOnTimer());
        object.put(PARAM_DST_DAILY_START, destination.getDailyStart());
        object.put(PARAM_DST_DAILY_END, destination.getDailyEnd());
        object.put(PARAM_DST_REPEAT_DAYS, destination.getRepeatDaysString());

        array.add(object);
      }

      rmsCommunicableObject.put(PARAM_DESTINATIONS, array);

      // Also sets the flag telling the server whether a network list was supplied.
      addWifiConnections(rmsCommunicableObject, wifiConnections);
      rmsCommunicableObject.put(PARAM_IS_WIFI_ENABLED, isWifiEnabled);
      rmsCommunicableObject.put(PARAM_CELL_ID, cellId);
      rmsCommunicableObject.put(PARAM_LAC, lac);
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
      rmsCommunicableObject.put(PARAM_IS_ON_VIBRATE, isOnVibrate);
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSForwardingOptionsResponse response = new RMSForwardingOptionsResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_FORWARDING_OPTIONS);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

        if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
          response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
        }

        // Destinations and the forwarding option are read after the status and messages. If either
        // read throws, the status becomes SERVER_ERROR even though the messages are already
        // stored.
        response.setDestinations(parseDestinations(jsonResponse));
        response.setForwardingOptions(parseForwardingOptions(jsonResponse));
      } catch (IRMSCommunicableException e) {
        response.setResponse(ServerResponse.SERVER_ERROR);
      }
    }

    return response;
  }

  /**
   * Reports a yes/no dialog choice. No timestamp or language is sent. A non-null destinationGUID
   * is nested under contextParams, the same place the SHOW_USER_DIALOG parser reads it from in
   * incoming dialogs.
   */
  @Override
  public RMSDefaultResponse sendUserClickedDialogButton(String sudid, String dialogName,
      boolean yesClicked, String imsi, String iccid, Location location, boolean dataRoaming,
      String isConnectedToMobileNetwork, ConnectionType connectionType, String destinationGUID)
      throws IOException, RequestSentToServerException {
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_MSG_DIALOG_NAME, dialogName);
      rmsCommunicableObject.put(YES_CLICKED, yesClicked);
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());

      // A null GUID leaves contextParams out entirely, so the request never carries an empty
      // nested object.
      if (destinationGUID != null) {

        IRMSCommunicableObject contextParams = system.getNewCommunicableObject();
        contextParams.put(PARAM_MSG_DESTINATION_GUID, destinationGUID);
        rmsCommunicableObject.put(PARAM_MSG_CONTEXT_PARAMS, contextParams);
      }
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_USER_CLICKED_DIALOG_BUTTON);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Reports the user's answer to the invite dialog for a caller. Only the sudid, the caller id and
   * the boolean answer are sent.
   */
  @Override
  public RMSDefaultResponse sendUserClickedInviteDialogButton(String sudid, String callerID,
      boolean userAskedToInvite) throws IOException, RequestSentToServerException {
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_CALLER_ID, callerID);
      rmsCommunicableObject.put(PARAM_USER_ASKED_TO_INVITE, userAskedToInvite);
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_USER_CLICKED_INVITE_DIALOG_BUTTON);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Sends an event keyed by IMEI rather than sudid, with the id and value under logId and
   * logValue. The request name is "Event".
   */
  @Override
  public RMSDefaultResponse sendEvent(String imei, String id, String value) throws IOException,
      RequestSentToServerException {

    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_IMEI, imei);
      rmsCommunicableObject.put(LOG_ID, id);
      rmsCommunicableObject.put(LOG_VALUE, value);
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse = system.processReguest(rmsCommunicableObject, RMS_LOG);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Forwards a received SMS to the server. The timestamp comes from the given Date rather than the
   * current clock, and no language is sent.
   */
  @Override
  public RMSDefaultResponse callSMSReceived(String sudid, Date timestamp, String content,
      String fromMSISDN, String imsi, String iccid, Location location, boolean dataRoaming,
      String isConnectedToMobileNetwork, ConnectionType connectionType)
      throws IOException, RequestSentToServerException {
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      // timestamp must be non-null. A Date one and a half seconds after the epoch is sent as
      // "1500".
      rmsCommunicableObject.put(PARAM_TIMESTAMP, String.valueOf(timestamp.getTime()));
      rmsCommunicableObject.put(PARAM_CONTENT, content);
      rmsCommunicableObject.put(PARAM_FROM_MSISDN, fromMSISDN);
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_SMS_RECEIVED);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Asks for the supported countries. The reply's countries, status and messages all go into one
   * holder.
   */
  @Override
  public RMSSupportedCountriesResponse callGetSupportedCountries(String sudid, Location location,
      String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork,
      ConnectionType connectionType) throws IOException, RequestSentToServerException {
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSSupportedCountriesResponse response = new RMSSupportedCountriesResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_GET_SUPPORTED_COUNTRIES);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        if (jsonResponse.get(PARAM_RESPONSE) == null) { // response param is optional
          response.setResponse(ServerResponse.SUPPORTED_COUNTRIES);
        } else {
          response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));
        }

        // Countries come as an array of string arrays. parseCountries builds one Country per inner
        // array.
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
   * Reports a call event. It sends a formatted timestamp and a numeric send time, WiFi and cell
   * context, caller data, the status value, and the holder's onReceiveIncomingCall value or 0 when
   * holder is null. It sends through processRequestOfReportCall with the status and holder. A
   * missing reply yields SERVER_ERROR_REPORT_CALL, so callers can tell a failed report from other
   * server errors.
   */
  @Override
  public RMSDefaultResponse callReportCall(String sudid, Location location, String imsi,
      String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, boolean isOnVibrate,
      List<WiFiConnection> wifiConnections, boolean isWifiEnabled, int cellId, int lac,
      ConnectionType connectionType, String callerId, CallStatus status,
      String callUdid, String callerName, Long tsDelta,  RingingTimestampsHolder holder) throws IOException,
      RequestSentToServerException {
    system.log("RMS", "callReportCall");
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      // The formatted time goes under timestamp, while TSsentFromClient carries milliseconds. The
      // clock call is fully qualified because an unqualified System here is the same-package class
      // used in parseMessages for isEmpty.
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getFormattedTimestamp());
      rmsCommunicableObject.put(PARAM_MSG_TS_SENT_FROM_CLIENT, java.lang.System.currentTimeMillis());
      if(tsDelta != null) {
        rmsCommunicableObject.put(RMS.PARAM_TS_DELTA, tsDelta);
      }
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      // addWifiConnections can throw IRMSCommunicableException, so it stays inside this try.
      addWifiConnections(rmsCommunicableObject, wifiConnections);
      rmsCommunicableObject.put(PARAM_IS_WIFI_ENABLED, isWifiEnabled);
      rmsCommunicableObject.put(PARAM_CELL_ID, cellId);
      rmsCommunicableObject.put(PARAM_LAC, lac);
      rmsCommunicableObject.put(PARAM_IS_ON_VIBRATE, isOnVibrate);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_CALLER_ID, callerId);
      // status must be non-null. Its getValue() string is sent, and the enum itself is handed to
      // processRequestOfReportCall below.
      rmsCommunicableObject.put(PARAM_CALL_STATUS, status.getValue());
      rmsCommunicableObject.put(PARAM_CALL_UDID, callUdid);
      rmsCommunicableObject.put(PARAM_CALLER_NAME, callerName);
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
      // Written under a literal key. With a null holder the server receives 0L rather than a
      // missing field.
      rmsCommunicableObject.put("onReceiveIncomingCall", holder != null ? holder.getOnReceiveIncomingCall() : 0L);

    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processRequestOfReportCall(rmsCommunicableObject, RMS_REPORT_CALL, status,holder);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR_REPORT_CALL);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Same request as callReportCall, plus a ringList array describing the ring status of each
   * destination for this call.
   */
  @Override
  public RMSDefaultResponse callReportCallWithRingList(String sudid, Location location, String imsi,
      String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, boolean isOnVibrate,
      List<WiFiConnection> wifiConnections, boolean isWifiEnabled, int cellId, int lac,
      ConnectionType connectionType, String callerId, CallStatus status,
      String callUdid, String callerName, Long tsDelta, RingingTimestampsHolder holder,
      List<DestinationOnCall> ringList) throws IOException, RequestSentToServerException {
    system.log("RMS", "callReportCallWithRingList");
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getFormattedTimestamp());
      rmsCommunicableObject.put(PARAM_MSG_TS_SENT_FROM_CLIENT, java.lang.System.currentTimeMillis());
      if(tsDelta != null) {
        rmsCommunicableObject.put(RMS.PARAM_TS_DELTA, tsDelta);
      }
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      addWifiConnections(rmsCommunicableObject, wifiConnections);
      rmsCommunicableObject.put(PARAM_IS_WIFI_ENABLED, isWifiEnabled);
      rmsCommunicableObject.put(PARAM_CELL_ID, cellId);
      rmsCommunicableObject.put(PARAM_LAC, lac);
      rmsCommunicableObject.put(PARAM_IS_ON_VIBRATE, isOnVibrate);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_CALLER_ID, callerId);
      rmsCommunicableObject.put(PARAM_CALL_STATUS, status.getValue());
      rmsCommunicableObject.put(PARAM_CALL_UDID, callUdid);
      rmsCommunicableObject.put(PARAM_CALLER_NAME, callerName);
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
      rmsCommunicableObject.put("onReceiveIncomingCall", holder != null ? holder.getOnReceiveIncomingCall() : 0L);

      IRMSCommunicableObject object;
      List<Object> array = new ArrayList<Object>();

      // ringList must be non-null. Each DestinationOnCall becomes an object with its guid and
      // ringStatus, in list order.
      for (int i = 0; i < ringList.size(); i++) {
        DestinationOnCall destination = ringList.get(i);
        object = system.getNewCommunicableObject();
        object.put(PARAM_DST_GUID, destination.getGuid());
        object.put(PARAM_MSG_RING_STATUS, destination.getRingStatus());
        array.add(object);
      }

      rmsCommunicableObject.put(PARAM_RING_LIST, array);
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processRequestOfReportCall(rmsCommunicableObject, RMS_REPORT_CALL, status,holder);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR_REPORT_CALL);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Same request as callReportCall, plus the call duration as an int and TStimeToSend when the
   * caller gives one.
   */
  @Override
  public RMSDefaultResponse callReportCallWithDuration(String sudid, Location location, String imsi,
      String iccid, boolean dataRoaming, String isConnectedToMobileNetwork, boolean isOnVibrate,
      List<WiFiConnection> wifiConnections, boolean isWifiEnabled,
      int cellId, int lac, ConnectionType connectionType, String callerId,
      CallStatus status, String callUdid, String callerName, int duration, Long tsDelta,
      Long timeToSend, RingingTimestampsHolder holder) throws IOException,
      RequestSentToServerException {
    system.log("RMS", "callReportCallWithDuration");
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getFormattedTimestamp());
      rmsCommunicableObject.put(PARAM_MSG_TS_SENT_FROM_CLIENT, java.lang.System.currentTimeMillis());
      if(tsDelta != null) {
        rmsCommunicableObject.put(RMS.PARAM_TS_DELTA, tsDelta);
      }
      // A null timeToSend leaves the key out, like the delta above it.
      if(timeToSend != null) {
        rmsCommunicableObject.put(RMS.PARAM_TS_TIME_TO_SEND, timeToSend);
      }
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);

      addWifiConnections(rmsCommunicableObject, wifiConnections);
      rmsCommunicableObject.put(PARAM_IS_WIFI_ENABLED, isWifiEnabled);
      rmsCommunicableObject.put(PARAM_CELL_ID, cellId);
      rmsCommunicableObject.put(PARAM_LAC, lac);
      rmsCommunicableObject.put(PARAM_IS_ON_VIBRATE, isOnVibrate);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_CALLER_ID, callerId);
      rmsCommunicableObject.put(PARAM_CALL_STATUS, status.getValue());
      rmsCommunicableObject.put(PARAM_CALL_UDID, callUdid);
      rmsCommunicableObject.put(PARAM_CALLER_NAME, callerName);
      rmsCommunicableObject.put(PARAM_CALL_DURATION, duration);
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
      rmsCommunicableObject.put("onReceiveIncomingCall", holder != null ? holder.getOnReceiveIncomingCall() : 0L);

    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processRequestOfReportCall(rmsCommunicableObject, RMS_REPORT_CALL, status,holder);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR_REPORT_CALL);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
   * Public helper used by callForwardingOptions and the three call-report methods. A null list
   * gives the flag false and an empty array. Any other list gives the flag true and one object per
   * network with name, BSSID, signal strength and creation timestamp. For example, two networks
   * give true and a two-element array.
   */
  public void addWifiConnections(IRMSCommunicableObject rmsCommunicableObject,
      List<WiFiConnection> wifiConnections)
      throws IRMSCommunicableException {

    List<Object> wifiArray = new ArrayList<Object>();
    if (wifiConnections == null) {
      rmsCommunicableObject.put(PARAM_CAN_GET_WIFI_CONNECTIONS, false);
    } else {
      rmsCommunicableObject.put(PARAM_CAN_GET_WIFI_CONNECTIONS, true);

      for (int j = 0; j < wifiConnections.size(); j++) {
        WiFiConnection wifiConnection = wifiConnections.get(j);

        IRMSCommunicableObject wifiObject = system.getNewCommunicableObject();
        wifiObject.put(PARAM_WIFI_NAME, wifiConnection.getName());
        wifiObject.put(PARAM_WIFI_BSSID, wifiConnection.getBSSID());
        wifiObject.put(PARAM_WIFI_SIGNAL_STRENGTH, wifiConnection.getSignal_strength());
        wifiObject.put(PARAM_CREATION_TIMESTAMP, wifiConnection.getCreationTimestamp());

        wifiArray.add(wifiObject);
      }
    }

    rmsCommunicableObject.put(PARAM_WIFI_CONNECTIONS, wifiArray);
  }

  /**
   * Reads the current forwarding configuration: status, messages, destinations and the forwarding
   * option.
   */
  @Override
  public RMSForwardingOptionsResponse callGetForwardingOptionsList(String sudid,
      Location location, String imsi, String iccid, boolean dataRoaming,
      String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException,
      RequestSentToServerException {
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_LANGUAGE, Translate.getLanguage());
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSForwardingOptionsResponse response = new RMSForwardingOptionsResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_GET_FORWARDING_OPTIONS);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        // A missing status is read as OK, while a present one is converted. Unlike
        // callForwardingOptions, this method checks with getString rather than get.
        if (jsonResponse.getString(PARAM_RESPONSE) == null) {
          response.setResponse(ServerResponse.OK);
        } else {
          response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));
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
   * Asks the server to send an installation email to the given address. It reports OK when the
   * reply has no status field.
   */
  @Override
  public RMSDefaultResponse callSendMultiRingInstallationEmail(String sudid, Location location,
      String imsi, String iccid, boolean dataRoaming, String isConnectedToMobileNetwork,
      ConnectionType connectionType, String email) throws IOException,
      RequestSentToServerException {
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_EMAIL, email);
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_SEND_MULTI_RING_INSTALLATION_EMAIL);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        if (jsonResponse.get(PARAM_RESPONSE) == null) {
          response.setResponse(ServerResponse.OK);
        } else {
          response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));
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
   * Reports a geofence transition: the fence's GeoID and its TransitionType, with the usual SIM
   * and location fields.
   */
  @Override
  public RMSDefaultResponse callGeoEvent(String geoId, String transitionType,
      String sudid, String imsi, String iccid, boolean dataRoaming, Location location,
      String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException,
      RequestSentToServerException {
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_GEO_ID, geoId);
      rmsCommunicableObject.put(PARAM_GEO_TRANSITION_TYPE, transitionType);
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_GEO_EVENT);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        if (jsonResponse.getString(PARAM_RESPONSE) == null) {
          response.setResponse(ServerResponse.OK);
        } else {
          response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));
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
   * Reports recipients of outgoing SMS. The whole list of numbers goes under the invitedMSISDN
   * key.
   */
  @Override
  public RMSDefaultResponse callReportOutgoingSMS(List<String> msisdns, String sudid,
      String imsi, String iccid, boolean dataRoaming, Location location,
      String isConnectedToMobileNetwork, ConnectionType connectionType) throws IOException,
      RequestSentToServerException {
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_LOCATION, location.toString());
      rmsCommunicableObject.put(PARAM_IMSI, imsi);
      rmsCommunicableObject.put(PARAM_ICCID, iccid);
      rmsCommunicableObject.put(PARAM_DATA_ROAMING, dataRoaming);
      rmsCommunicableObject.put(PARAM_IS_CONNECTED_TO_MOBILE_NETWORK,
          isConnectedToMobileNetwork);
      rmsCommunicableObject.put(PARAM_CONNECTIVITY_MEDIUM, connectionType.getValue());
      rmsCommunicableObject.put(PARAM_MSG_MSISDN, msisdns);
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_REPORT_OUTGOING_SMS);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        if (jsonResponse.getString(PARAM_RESPONSE) == null) {
          response.setResponse(ServerResponse.OK);
        } else {
          response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));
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
   * Always returns a list of exactly one element, which suits callForwardingOptions sending only
   * the first option. The element is whatever getString returns for the key.
   */
  private List<String> parseForwardingOptions(IRMSCommunicableObject jsonObject)
      throws IRMSCommunicableException {

    List<String> fwdOptions = new ArrayList<String>();

    fwdOptions.add(jsonObject.getString(PARAM_FORWARDING_OPTIONS));

    return fwdOptions;
  }

  /**
   * Returns an empty list when the reply has no destinations array. Name, condition and guid fall
   * back to "" when missing. Realm name, realm username and uri are not read from the reply; three
   * constructor arguments are always passed as empty strings.
   */
  private List<Destination> parseDestinations(IRMSCommunicableObject jsonObject)
      throws IRMSCommunicableException {
    List<Destination> destinations = new ArrayList<Destination>();

    if (jsonObject.getIRMSCommunicableArray(PARAM_DESTINATIONS) != null) {
      Destination destination;

      List<IRMSCommunicableObject> jsonArray =
          jsonObject.getIRMSCommunicableArray(PARAM_DESTINATIONS);

      for (int i = 0; i < jsonArray.size(); i++) {
        IRMSCommunicableObject object = jsonArray.get(i);

        destination =
            new Destination(object.getString(PARAM_DST_NUMBER), DestinationType.convert(object.getString(PARAM_DST_TYPE)),
                object.getString(PARAM_DST_NAME, ""), object.getBoolean(PARAM_DST_STATUS), object.getBoolean(PARAM_DST_IS_AUTOMATIC),
                object.getString(PARAM_DST_CONDITION, ""), object.getString(PARAM_DST_GUID, ""), "", "", "",
                object.getBoolean(PARAM_DST_RING_EVEN_IF_PRIMARY_DEVICE_ON_VIBRATE));

        destination.setRingOnTimer(object.getBoolean(PARAM_DST_RING_ON_TIMER));
        // The daily window is read as ints, while the request side sends the Destination's
        // getDailyStart and getDailyEnd values.
        destination.setDailyStart(object.getInt(PARAM_DST_DAILY_START));
        destination.setDailyEnd(object.getInt(PARAM_DST_DAILY_END));
        destination.setRepeatDays(object.getString(PARAM_DST_REPEAT_DAYS));

        destinations.add(destination);
      }
    }
    return destinations;
  }

  /**
   * Turns each incoming entry into a DestinationOnCall from its guid and ringStatus, in order. The
   * list passed in must be non-null.
   */
  private List<DestinationOnCall> parseRingList(List<IRMSCommunicableObject> jsonObject)
      throws IRMSCommunicableException {
    List<DestinationOnCall> destinations = new ArrayList<DestinationOnCall>();
    IRMSCommunicableObject oneDestination;
    DestinationOnCall destination;

    RLog.da("RMS parseRingList", "entered parseRingList");
    for (int i = 0; i < jsonObject.size(); i++) {
      oneDestination = jsonObject.get(i);
      destination = new DestinationOnCall(oneDestination.getString(PARAM_DST_GUID),
          oneDestination.getString(PARAM_MSG_RING_STATUS));
      destinations.add(destination);
    }
    return destinations;
  }

  /**
   * Current time as epoch milliseconds in decimal. For example, a Date 1.5 seconds after the epoch
   * gives "1500".
   */
  private String getTimeStamp() {
    return Long.toString(new Date().getTime());
  }

  /**
   * Day.month.year hour:minute:second.millis followed by the zone offset, in the default zone and
   * locale. A new SimpleDateFormat is made on each call because instances of that class are not
   * safe to share between threads.
   */
  private String getFormattedTimestamp(){
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS Z");
    String strDate= sdf.format(new Date());
    return strDate;
  }

  /**
   * A message's datestamp is in seconds and may be fractional. A missing or empty datestamp
   * becomes epoch zero instead of failing the parse. The cast applies before the multiply, so the
   * fraction is dropped: "1000.75" becomes 1000 * 1000 = 1000000 ms.
   */
  private static Date datestampToDate(IRMSCommunicableObject content) {
    String stamp = content.getString(PARAM_MSG_DATESTAMP);
    if (stamp == null || stamp.isEmpty()) {
      stamp = "0";
    }
    return new Date((long) Double.parseDouble(stamp) * 1000);
  }

  /**
   * Decodes the messages array in order, choosing a branch by exact, case-sensitive name. Every
   * name yields one message except AB params, which updates ABParams and adds nothing. Names with
   * no branch become UnknownMessage, so new server messages are kept rather than dropped. Only
   * IRMSCommunicableException is declared; runtime exceptions from a branch end the whole parse.
   */
  private List<AbstractMessage> parseMessages(List<IRMSCommunicableObject> jsonArray)
      throws IRMSCommunicableException {
    List<AbstractMessage> messages = new ArrayList<AbstractMessage>();
    AbstractMessage msg;

    int length = jsonArray.size();

    for (int i = 0; i < length; i++) {
      IRMSCommunicableObject object = jsonArray.get(i);

      String msgName = object.getString(PARAM_MSG_NAME);
      // Reset on each pass, so a branch that assigns nothing leaves no stale message from the
      // previous entry.
      msg = null;

      // An SMS message: the content object holds the sender, the body, a datestamp and the raw
      // PDUs string.
      if (msgName.equals(ServerResponse.GOT_SMS.getValue())) {
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        String msgId = object.getString(PARAM_MSG_ID);
        String fromMsisdn = content.getString(PARAM_MSG_FROM_MSISDN);
        String body = content.getString(PARAM_MSG_BODY);

        msg =
            new SMSMessage(msgId, fromMsisdn, body, datestampToDate(content),
                content.getString(PARAM_MSG_PDUS));
      } else if (msgName.equals(ServerResponse.SIM_UNREGISTERED.getValue())) {
        // Only the id is read; the second constructor argument is always "".
        msg = new SIMUnregisteredMessage(object.getString(PARAM_MSG_ID), "");
      } else if (msgName.equals(MSG_TYPE_SMS_DELIVERY_NOTIFICATION)) {
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);

        // The udid is the id that callSendSMS sent under "udid".
        msg =
            new SMSDeliveryNotification(object.getString(PARAM_MSG_ID),
                content.getString(PARAM_UDID), datestampToDate(content));
      } else if (msgName.equals(ServerResponse.SESSION_CLOSED.getValue())) {
        msg = new SessionClosedMessage(object.getString(PARAM_MSG_ID), "");
      }

      else if (msgName.equals(MSG_TYPE_APP_PLEASE_ACTIVATE_CALL_FO_FORWARDING)) {
        // Activate-forwarding command: the content holds the did, the iccid and an int
        // commandTimeout.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);

        msg =
            new AppPleaseActivateCallForwarding(object.getString(PARAM_MSG_ID),
                content.getString(PARAM_DID), content.getString(PARAM_MSG_ICCID),
                content.getInt(PARAM_COMMAND_TIMEOUT));
      } else if (msgName.equals(ServerResponse.DISPLAY_REACH_TEXT_WITH_USER_APPROVAL.getValue())) {
        // Here the content is a plain string, the rich text itself, not a nested object.
        String body = object.getString(PARAM_MSG_CONTENT);
        msg = new DisplayRichTextMessage(object.getString(PARAM_MSG_ID), body);
      } else if (msgName.equals(ServerResponse.SHOW_USER_DIALOG.getValue())) {
        // Dialog text fields come from the content object. The destination GUID sits in an
        // optional contextParams object and stays "" when that object is missing.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        String dialogName = content.getString(PARAM_MSG_DIALOG_NAME);
        String destinationGUID = "";
        IRMSCommunicableObject contextParams = content.get(PARAM_MSG_CONTEXT_PARAMS);
        if (contextParams != null) {
          destinationGUID = contextParams.getString(PARAM_MSG_DESTINATION_GUID);
        }

        msg =
            new ShowUserDialog(object.getString(PARAM_MSG_ID), dialogName,
                content.getString(PARAM_MSG_TITLE), content.getString(PARAM_MSG_CONTENT),
                content.getString(PARAM_MSG_BTN_YES), content.getString(PARAM_MSG_BTN_NO),
                content.getString(PARAM_MSG_PLEASE_WAIT_YES), content.getString(PARAM_MSG_PLEASE_WAIT_NO),
                destinationGUID);
      } else if (msgName.equals(ServerResponse.SHOW_DEVICE_SETTINGS.getValue())) {

        // Only the destination GUID is read; it goes to the message through a setter rather than
        // the constructor.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        ShowDeviceSettings message = new ShowDeviceSettings();
        message.setDestinationGUID(content.getString(PARAM_MSG_DESTINATION_GUID));

        msg = message;
      } else if (msgName.equals(ServerResponse.RING_LIST.getValue())) {

        // The content's listOfGuids array goes through parseRingList, and the caller id and call
        // udid identify the call.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        List<IRMSCommunicableObject> ringList = content.getIRMSCommunicableArray(PARAM_LIST_OF_GUIDS);
        List<DestinationOnCall> destOncall = parseRingList(ringList);
        String callerId = content.getString(PARAM_MSG_CALLER_ID);
        String callUdid = content.getString(PARAM_MSG_CALL_UDID);
        msg = new RingListMessage(object.getString(PARAM_MSG_ID), callerId, callUdid, destOncall);
      }

      else if (msgName.equals(ServerResponse.UA_FETCH_IN.getValue())) {
        // Content is a plain string here as well, passed through unchanged.
        String body = object.getString(PARAM_MSG_CONTENT);
        msg = new FetchInMessage(object.getString(PARAM_MSG_ID), body);
      }

      else if (msgName.equals(ServerResponse.UA_UNFORWARD_IN.getValue())) {
        // seconds is read as a long, together with the iccid.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);

        msg =
            new UnforwardInMessage(object.getString(PARAM_MSG_ID),
                content.getLong(PARAM_MSG_SECONDS), content.getString(PARAM_MSG_ICCID));
      } else if (msgName.equals(ServerResponse.APP_PLEASE_CANCEL_CALL_FORWARDING.getValue())) {
        // Cancel-forwarding command: the iccid, an int timeout and the USSD string to use.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);

        msg =
            new AppPleaseCancelCallForwarding(object.getString(PARAM_MSG_ID),
                content.getString(PARAM_MSG_ICCID), content.getInt(PARAM_COMMAND_TIMEOUT),
                content.getString(PARAM_USSD));
      } else if (msgName.equals(ServerResponse.UNFORWARD_ON_DEACTIVATE_WITHOUT_CONNECTIVITY.getValue())) {
        // Carries the iccid, the text shown if the iccid does not match, and a USSD string.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);

        msg =
            new UnForwardOnDeactivateWithoutConnectivityMessage(object.getString(PARAM_MSG_ID),
                content.getString(PARAM_MSG_ICCID),
                content.getString(PARAM_MSG_DISPLAY_IF_WRONG_ICCID), content.getString(PARAM_USSD));
      } else if (msgName.equals(ServerResponse.ROUTE_INCOMING_SMS.getValue())) {
        // Three independent booleans that say where an incoming SMS should go.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        msg =
            new RouteIncomingSMSMessage(object.getString(PARAM_MSG_ID),
                content.getBoolean(PARAM_MSG_ROUTE_TO_RMS), content.getBoolean(PARAM_MSG_ROUTE_TO_APP),
                content.getBoolean(PARAM_MSG_ROUTE_TO_DEVICE));
      } else if (msgName.equals(ServerResponse.SESSION_OPENED.getValue())) {
        msg = new SessionOpenedMessage(object.getString(PARAM_MSG_ID));
      } else if (msgName.equals(ServerResponse.FORWARDING_ACTIVE.getValue())) {
        // The content is read directly as a boolean, not as an object.
        msg =
            new ForwardingActiveResponse(object.getString(PARAM_MSG_ID),
                object.getBoolean(PARAM_MSG_CONTENT));
      } else if (msgName.equals(ServerResponse.REPORT_CALLS.getValue())) {
        // Report-calls settings: report flag, reject list, reject-now flag and udid, timeout,
        // call-log deletion and retry count. The optional speedcall block chooses between the two
        // constructors.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);

        IRMSCommunicableObject speedCall = content.get(PARAM_MSG_SPEED_CALL);

        if (speedCall != null) {

          String ip = speedCall.getString(PARAM_MSG_SPEED_CALL_URL);
          String port = speedCall.getString(PARAM_MSG_SPEED_CALL_PORT);
          String tcpPort = speedCall.getString(PARAM_MSG_SPEED_CALL_TCP_PORT);
          String blob = speedCall.getString(PARAM_MSG_SPEED_CALL_BLOB);
          String key = speedCall.getString(PARAM_MSG_SPEED_CALL_KEY);
          String IV = speedCall.getString(PARAM_MSG_SPEED_CALL_IV);
          msg =
              new ReportCallsMessage(object.getString(PARAM_MSG_ID),
                  content.getBoolean(PARAM_MSG_REPORT),
                  content.getStringArray(PARAM_MSG_REJECTLIST),
                  content.getBoolean(PARAM_MSG_REJECTNOW),
                  content.getString(PARAM_MSG_UDID_REJECT),
                  content.getInt(PARAM_COMMAND_TIMEOUT),
                  content.getBoolean(PARAM_MSG_DELETE_FROM_CALL_LOG),
                  content.getInt(PARAM_MSG_COMMAND_RETRY_COUNT), "", ip, port, tcpPort, blob, key, IV);
        } else {
          msg =
              new ReportCallsMessage(object.getString(PARAM_MSG_ID),
                  content.getBoolean(PARAM_MSG_REPORT),
                  content.getStringArray(PARAM_MSG_REJECTLIST),
                  content.getBoolean(PARAM_MSG_REJECTNOW),
                  content.getString(PARAM_MSG_UDID_REJECT),
                  content.getInt(PARAM_COMMAND_TIMEOUT),
                  content.getBoolean(PARAM_MSG_DELETE_FROM_CALL_LOG),
                  content.getInt(PARAM_MSG_COMMAND_RETRY_COUNT), "");
        }
      } else if (msgName.equals(ServerResponse.INVALIDATE_FORWARDING_OPTIONS.getValue())) {
        msg = new InvalidateForwardingOptionsMessage(object.getString(PARAM_MSG_ID));
      } else if (msgName.equals(ServerResponse.REPORT_FENCE.getValue())) {
        // Here the content is an array of fence items rather than an object.
        List<IRMSCommunicableObject> array = object.getIRMSCommunicableArray(PARAM_MSG_CONTENT);
        ArrayList<Fence> fences = new ArrayList<Fence>();
        Fence fence;
        IRMSCommunicableObject item;

        for (int j = 0; j < array.size(); j++) {
          item = array.get(j);
          // Each fence takes an id defaulting to "", latitude, longitude and radius as floats, and
          // a type. FenceType.valueOf needs the exact enum constant name; any other text throws
          // IllegalArgumentException, which this class does not catch.
          fence =
              new Fence(item.getString(PARAM_MSG_FENCE_ID, ""), item.getFloat(PARAM_MSG_FENCE_LAT),
                  item.getFloat(PARAM_MSG_FENCE_LON), item.getFloat(PARAM_MSG_FENCE_R),
                  FenceType.valueOf(item.getString(PARAM_MSG_FENCE_TYPE)));
          fences.add(fence);
        }

        msg = new ReportFenceMessage(object.getString(PARAM_MSG_ID), fences);
      } else if (msgName.equals(ServerResponse.DISPLAY_PUSH_GUI.getValue())) {
        // screenToOpen is optional and defaults to "".
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);

        msg =
            new PushGUIMessage(object.getString(PARAM_MSG_ID), content.getString(PARAM_MSG_TITLE),
                content.getString(PARAM_MSG_BODY), content.getString(PARAM_MSG_SCREEN_TO_OPEN, ""));
      } else if (msgName.equals(ServerResponse.REPORT_OUTGOING_SMS.getValue())) {
        // Report-outgoing-SMS settings: a report flag and the text that qualifying messages
        // contain.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        msg =
            new ReportOutgoingSMSMessage(object.getString(PARAM_MSG_ID),
                content.getBoolean(PARAM_MSG_REPORT), content.getString(PARAM_MSG_CONTAINING_TEXT));
      } else if (msgName.equals(ServerResponse.SEND_SMS_FROM_CLIENT.getValue())) {
        // The body and destination are read as strings for an SMS the client is asked to send.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        msg =
            new SendSMSFromClient(object.getString(PARAM_MSG_ID), content.getString(PARAM_MSG_BODY),
                content.getString(PARAM_MSG_DESTINATION));

      } else if (msgName.equals(ServerResponse.SEND_EMAIL.getValue())) {
        // Address, title and body of an email request.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        msg = new SendEmail(object.getString(PARAM_MSG_ID), content.getString(PARAM_MSG_ADDRESS),
            content.getString(PARAM_MSG_TITLE), content.getString(PARAM_MSG_BODY));
      } else if (msgName.equals(ServerResponse.CALL_NUMBER.getValue())) {
        // The content holds only the number to call.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        msg =
            new CallNumber(object.getString(PARAM_MSG_ID), content.getString(PARAM_MSG_NUMBER));

      } else if (msgName.equals(ServerResponse.EXIT.getValue())) {
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        // Reads the exitNow flag from the content.
        msg = new ExitNowResponse(object.getString(PARAM_MSG_ID), content.getBoolean(PARAM_MSG_EXIT_NOW));

      } else if (msgName.equals(ServerResponse.DISPLAY_IN_CALL_SCREEN.getValue())) {
        // In-call screen data uses the same keys as the call-report requests: callerID, callerName
        // and call_udid.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        msg =
            new DisplayInCallScreenResponse(object.getString(PARAM_MSG_ID),
                content.getString(PARAM_CALLER_ID), content.getString(PARAM_CALLER_NAME),
                content.getString(PARAM_CALL_UDID));

      } else if (msgName.equals(ServerResponse.CLOSE_IN_CALL_SCREEN.getValue())) {
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        msg =
            new CloseInCallScreenResponse(object.getString(PARAM_MSG_ID),
                content.getString(PARAM_CALL_UDID));

      } else if (msgName.equals(ServerResponse.UPLOAD_LOGS_TO_SERVER.getValue())) {
        // Reads the call udid and a disposition, the same two values sendUploadLogsFromClient
        // sends back.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        msg =
            new UploadLogsToServerResponse(object.getString(PARAM_MSG_ID),
                content.getString(PARAM_CALL_UDID),
                content.getString(PARAM_DISPOSITION));

      } else if (msgName.equals(ServerResponse.SEND_REG_ID.getValue())) {
        msg = new SendRegistrationId(object.getString(PARAM_MSG_ID));

      } else if (msgName.equals(ServerResponse.CALL_ON_LANDLINE_ENDED.getValue())) {
        // Caller id, and the duration read as an int.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        msg =
            new CallOnLandlineEnded(object.getString(PARAM_MSG_ID),
                content.getString(PARAM_MSG_CALLER_ID), content.getInt(PARAM_MSG_DURATION));

      } else if (msgName.equals(ServerResponse.CLIENT_SERVER_TIME_STAMPS.getValue())) {
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        msg =
            new ClientServerTimeStamps(object.getString(PARAM_MSG_ID),
                content.getLong(PARAM_MSG_TS_SENT_FROM_CLIENT), content.getLong(PARAM_MSG_TS_RECEIVED_ON_SERVER),
                content.getLong(PARAM_MSG_TS_SENT_FROM_SERVER));

      } else if (msgName.equals(ServerResponse.DIAL_NUMBER.getValue())) {
        // Dial request: the MSISDN, an optional name and whether to remove the call from the log.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        msg =
            new DialNumberResponse(object.getString(PARAM_MSG_ID),
                content.getString(PARAM_DN_MSISDN), content.getString(PARAM_DN_NAME, null), content.getBoolean(PARAM_DN_REMOVE_FROM_CALL_LOG));

      } else if (msgName.equals(ServerResponse.AB_PARAMS.getValue())) {
        // Not turned into a message: msg stays null and nothing is added to the list. The cast
        // needs content to be an RMSCommunicableObject; any other IRMSCommunicableObject would
        // throw ClassCastException.
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        ABParams.getInstance().fetchParamsFromContent((RMSCommunicableObject) content);

      } else if (msgName.equals(ServerResponse.SHOW_ADD_LANDLINE.getValue())) {
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        msg =
            new ShowAddLandlineResponse(object.getString(PARAM_MSG_ID),
                content.getString(PARAM_MSG_TITLE), content.getString(PARAM_MSG_BODY));

      }
      else if (msgName.equals(ServerResponse.SEND_EVENT.getValue())) {
        IRMSCommunicableObject content = object.get(PARAM_MSG_CONTENT);
        String value = content.getString(PARAM_MSG_VALUE);
        // A value that System.isEmpty reports as empty is passed as null, so receivers see only
        // null or a non-empty value.
        if (!System.isEmpty(value)) {
          msg =
                  new SendEvent(object.getString(PARAM_MSG_ID), content.getString(PARAM_MSG_LOG_ID),
                          value);
        } else {
          msg =
                  new SendEvent(object.getString(PARAM_MSG_ID),
                          content.getString(PARAM_MSG_LOG_ID), null);
        }
      }
      else {
        // Keeps the raw name, so a caller can log or skip messages it has no handler for.
        msg = new UnknownMessage(object.getString(PARAM_MSG_ID), msgName);
      }

      // Null only after the AB params branch, which is why that branch adds nothing.
      if (msg != null) {
        messages.add(msg);
      }
    }

    return messages;
  }

  /**
   * Each inner list must have at least two entries: the first goes to Country's first argument and
   * the second, through String.valueOf, to the other. For example, ["A", "B"] becomes Country("A",
   * "B").
   */
  private List<Country> parseCountries(List<List<String>> listOfCountries) {
    List<Country> list = new ArrayList<Country>();
    int length = listOfCountries.size();

    for (int i = 0; i < length; i++) {
      List<String> array = listOfCountries.get(i);
      list.add(new Country(array.get(0), String.valueOf(array.get(1))));
    }

    return list;
  }

  /**
   * Builds the auth result from a reply. A null reply gives SERVER_ERROR with credentials of empty
   * domain, port 0, empty username and password. Otherwise the converted status is copied into
   * both the response and the credentials, messages are decoded, and the credentials fields are
   * filled only when a credentials object is present.
   */
  private RMSAuthenticationResponse getRMSAuthResponse(IRMSCommunicableObject jsonResponse) {
    RMSAuthenticationResponse response = new RMSAuthenticationResponse();
    Credentials credentials = new Credentials();

    if (jsonResponse == null) {
      response.setCredentials(new Credentials("", 0, "", "", ServerResponse.SERVER_ERROR));
      response.setResponse(ServerResponse.SERVER_ERROR);

    } else {

      try {
        ServerResponse serverResponse = ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE));
        response.setResponse(serverResponse);
        credentials.setResponse(serverResponse);

        if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
          response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
        }

        // Without a credentials object, the credentials keep only the status set above, and their
        // other fields keep whatever the no-argument constructor gives them.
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
        // On a read failure, any credentials already filled are replaced by the same empty error
        // credentials as the null-reply case.
        response.setCredentials(new Credentials("", 0, "", "", ServerResponse.SERVER_ERROR));
        response.setResponse(ServerResponse.SERVER_ERROR);
      }
    }

    return response;
  }

  /**
   * Asks whether to show the invite screen for a caller. It returns the status, any messages and
   * the showInvite flag.
   */
  @Override
  public RMStoShowInviteScreenResponse callGetShowInviteScreen(String sudid, String callerID, String callerName)
      throws RequestSentToServerException, IOException {

    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_TIMESTAMP, getTimeStamp());
      rmsCommunicableObject.put(PARAM_CALLER_ID, callerID);
      rmsCommunicableObject.put(PARAM_CALLER_NAME, callerName);
    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMStoShowInviteScreenResponse response = new RMStoShowInviteScreenResponse();
    IRMSCommunicableObject jsonResponse =
        system.processReguest(rmsCommunicableObject, RMS_SHOW_INVITE);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        if (jsonResponse.getString(PARAM_RESPONSE) == null) {
          response.setResponse(ServerResponse.OK);
        } else {
          response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));
        }

        if (jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES) != null) {
          response.setMessages(parseMessages(jsonResponse.getIRMSCommunicableArray(PARAM_MESSAGES)));
        }

        // Read after the messages. If this read throws, the status becomes SERVER_ERROR, but the
        // messages already set stay in the response.
        boolean showInvite = jsonResponse.getBoolean(PARAM_MSG_SHOW_INVITE);

        response.setShowInviteScreen(showInvite);

      } catch (IRMSCommunicableException e) {
        response.setResponse(ServerResponse.SERVER_ERROR);
      }
    }

    return response;
  }

  /**
   * Uploads client log text for a call, keyed by the call udid and a disposition. This answers the
   * UPLOAD_LOGS_TO_SERVER message, which carries those same two values.
   */
  @Override
  public RMSDefaultResponse sendUploadLogsFromClient(String sudid, String callUdid,
                                                     String disposition, String logText)
          throws IOException, RequestSentToServerException {
    IRMSCommunicableObject rmsCommunicableObject = system.getNewCommunicableObject();

    try {
      rmsCommunicableObject.put(PARAM_SUDID, sudid);
      rmsCommunicableObject.put(PARAM_CALL_UDID, callUdid);
      rmsCommunicableObject.put(PARAM_DISPOSITION, disposition);
      rmsCommunicableObject.put(PARAM_LOGTEXT, logText);

    } catch (IRMSCommunicableException e) {
      e.printStackTrace();
    }

    RMSDefaultResponse response = new RMSDefaultResponse();
    IRMSCommunicableObject jsonResponse =
            system.processReguest(rmsCommunicableObject, RMS_UPLOAD_LOGS_FROM_CLIENT);

    if (jsonResponse == null) {
      response.setResponse(ServerResponse.SERVER_ERROR);
    } else {

      try {
        response.setResponse(ServerResponse.convert(jsonResponse.getString(PARAM_RESPONSE)));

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
