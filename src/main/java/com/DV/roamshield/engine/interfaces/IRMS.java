package com.DV.roamshield.engine.interfaces;

import com.DV.roamshield.engine.enums.CallStatus;
import com.DV.roamshield.engine.enums.ConnectionType;
import com.DV.roamshield.engine.enums.DeviceType;
import com.DV.roamshield.engine.exceptions.RequestSentToServerException;
import com.DV.roamshield.engine.holders.Destination;
import com.DV.roamshield.engine.holders.FetchMessagesResponse;
import com.DV.roamshield.engine.holders.RingingTimestampsHolder;
import com.DV.roamshield.engine.responses.RMSActivateSessionResponse;
import com.DV.roamshield.engine.responses.RMSAuthenticationResponse;
import com.DV.roamshield.engine.responses.RMSDefaultResponse;
import com.DV.roamshield.engine.responses.RMSForwardingOptionsResponse;
import com.DV.roamshield.engine.responses.RMSSupportedCountriesResponse;
import com.DV.roamshield.engine.responses.RMStoShowInviteScreenResponse;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Every call declares IOException for a connection failure to RMS and RequestSentToServerException
 * for a reply other than "ok", as documented on callHello. Most calls share the uuid, imsi,
 * msisdn, useDiameter, transportType, connectionType context, but the order varies between
 * methods, and many adjacent parameters are Strings, so a transposed argument still compiles.
 */
public interface IRMS {

    /**
     * eventTime is a plain String, so its format is whatever the caller builds; the flags
     * isRoaming and internetConnection come last, after connectionType.
     */
    RMSActivateSessionResponse callActivateSession(String uuid, String eventTime, String imsi, String msisdn, boolean useDiameter, String transportType, ConnectionType connectionType, boolean isRoaming, boolean internetConnection) throws IOException, RequestSentToServerException;

    /**
     * The phone number parameter here is named mobile, not msisdn; it sits between imsi and
     * useDiameter. There are nine String parameters in a row with only booleans between some of
     * them, so argument order must be checked by hand.
     */
    RMSDefaultResponse callAuthenticationRequest(String uuid,
                                                 String eventTime,
                                                 String imsi,
                                                 String mobile,
                                                 boolean useDiameter,
                                                 String transportType,
                                                 String inviteId,
                                                 boolean isRoaming,
                                                 boolean internetConnection,
                                                 String deviceModel,
                                                 String deviceVendorId,
                                                 String networkOperator,
                                                 String networkOperatorMCCMNC) throws IOException, RequestSentToServerException;
    /**
     * Unlike the request call, this takes no transportType or connectionType; code comes after
     * mobile, and inviteId comes last.
     */
    RMSAuthenticationResponse callAuthenticationResponse(String uuid,
                                                         String eventTime,
                                                         String imsi,
                                                         String mobile,
                                                         String code,
                                                         boolean useDiameter,
                                                         String inviteId) throws IOException, RequestSentToServerException;

    /**
     * from and to are adjacent Strings right after msisdn, and body follows; swapping them
     * compiles silently.
     */
    RMSDefaultResponse callSendSMS(String uuid, String imsi, String msisdn, String from,
                                   String to, String body,
                                   boolean useDiameter, String transportType,
                                   ConnectionType connectionType) throws IOException, RequestSentToServerException;

    /**
     * messageIdList comes before uuid here, whereas callAcknowledgeMessages takes uuid first and
     * the list second.
     */
    RMSDefaultResponse callReportOutgoingSMS(List<String> messageIdList, String uuid, String imsi, String msisdn, boolean useDiameter,
                                             String transportType, ConnectionType connectionType) throws IOException, RequestSentToServerException;

    /**
     * The ringing times travel in a RingingTimestampsHolder, but the disconnect time is a bare
     * String.
     */
    RMSDefaultResponse callReportCall(String uuid, String imsi, String msisdn, boolean useDiameter,
                                      String transportType, ConnectionType connectionType,
                                      String originalCaller, CallStatus callStatus, String callMessageId,
                                      RingingTimestampsHolder ringingTimestamps, String disconnectedTimestamp) throws IOException, RequestSentToServerException;

    /**
     * isActive sits between imsi and msisdn rather than with the other flags.
     * callForwardActivationState is a separate String passed alongside that boolean.
     */
    RMSDefaultResponse callForwardingActive(String uuid, String imsi, boolean isActive,
                                            String msisdn, String inviteId, boolean useDiameter, String transportType,
                                            ConnectionType connectionType, String callForwardActivationState) throws IOException, RequestSentToServerException;

    /**
     * @param uuid                  Token that was generated by phone application
     * @param events                Events list
     * @param imsi                  SIM IMSI
     * @param msisdn                Mobile phone number
     * @param useDiameter           useDiameter flag
     * @param transportType         Type of the transport
     * @param connectionType        Type of the connection
     * @param destinations          List of destinations
     * @return                      RMS response
     */
    RMSForwardingOptionsResponse callForwardingOptions(String uuid, List<String> events, String imsi, String msisdn,
                                                       boolean useDiameter, String transportType,
                                                       ConnectionType connectionType,
                                                       List<Destination> destinations) throws IOException, RequestSentToServerException;

    /**
     * Returns the same RMSForwardingOptionsResponse type as callForwardingOptions, but sends
     * neither events nor destinations.
     */
    RMSForwardingOptionsResponse callGetForwardingOptionsList(String uuid, String imsi, String msisdn,
                                                              boolean useDiameter, String transportType,
                                                              ConnectionType connectionType) throws IOException, RequestSentToServerException;

    /**
     * connectionType comes before transportType here, the reverse of most calls; inviteId and
     * lastMessageId are extra Strings that sit on either side of useDiameter.
     */
    FetchMessagesResponse callFetchMessages(String uuid, String imsi, String msisdn, ConnectionType connectionType,
                                            String transportType, String inviteId, boolean useDiameter, String lastMessageId) throws IOException, RequestSentToServerException;

    /**
     * Deactivates a service for msisdn and imei
     * @param uuid Token that was generated by phone application
     * @param imsi SIM IMSI
     * @param serviceId Id of the service
     * @param msisdn
     * @param imei
     * @param useDiameter true if FW was off, false if was on
     * @param transportType
     * @param connectionType
     * @param isRoaming
     * @return RMS response
     */
    RMSDefaultResponse callDeactivateService(String uuid, String imsi, int serviceId, String msisdn, String imei,
                                             boolean useDiameter, String transportType, ConnectionType connectionType,
                                             boolean isRoaming) throws IOException, RequestSentToServerException;

    /**
     * Takes only the shared context parameters, in the common order uuid, imsi, msisdn,
     * useDiameter, transportType, connectionType.
     */
    RMSSupportedCountriesResponse callGetSupportedCountries(String uuid, String imsi, String msisdn, boolean useDiameter, String transportType, ConnectionType connectionType) throws IOException, RequestSentToServerException;

    /**
     *
     * @param uuid                  Token that was generated by phone application
     * @param submittedAt           SMS received date/time
     * @param imsi                  SIM IMSI
     * @param msisdn                Mobile phone number
     * @param originalSender        SMS original sender
     * @param text                  SMS text
     * @param useDiameter           true if FW was off, false if was on
     * @param transportType         Type of the transport
     * @param connectionType        Type of the connection
     * @return  RMSDefaultResponse
     */
    RMSDefaultResponse callSMSReceived (String uuid, Date submittedAt, String imsi, String msisdn,
                                        String originalSender, String text, boolean useDiameter, String transportType, ConnectionType connectionType) throws IOException, RequestSentToServerException;

    /**
     * @param uuid                  Token that was generated by phone application
     * @param imsi                  SIM IMSI
     * @param msisdn                Mobile phone number
     * @param latitude              Geolocation latitude
     * @param longitude             Geolocation longitude
     * @param useDiameter           true if FW was off, false if was on
     * @param transportType         Type of the transport
     * @param connectionType        Type of the connection
     * @return  RMSDefaultResponse
     */
    RMSDefaultResponse callGeoEvent(String uuid, String imsi, String msisdn,
                                    String latitude, String longitude,
                                    boolean useDiameter, String transportType,
                                    ConnectionType connectionType) throws IOException, RequestSentToServerException;

    /**
     * Method for tracking generic events.
     * @param uuid          Token that was generated by phone application
     * @param imsi          SIM IMSI
     * @param eventId       Event ID
     */
    RMSDefaultResponse sendEvent(String uuid, String imsi, String eventId) throws IOException, RequestSentToServerException;

    /**
     * This sends a file to RMS in the manner of form
     * <p>
     *     Content-Disposition: form-data, name="logs[]", filename="logs.zip"
     * </p>
     * @param uuid          Token that was generated by phone application
     * @param imsi          SIM IMSI
     * @param path          Full path to the file on the phone.
     * @param fileName      Name of the file being sent.
     */
    RMSDefaultResponse sendUploadLogsFromClient(String uuid, String imsi, String path, String fileName) throws IOException, RequestSentToServerException;

    /**
     * User clicked dialog button
     * @param uuid              Token that was generated by phone application
     * @param imsi              IMSI
     * @param result            true if positive button
     * @param buttonId          Button ID
     * @param targetId          Target ID
     * @param useDiameter       true if FW was off, false if was on
     * @param transportType     Type of the transport
     * @param connectionType    Type of the connection
     * @param subtargetId       Subtarget ID, may be empty
     */
    RMSDefaultResponse sendUserClickedDialogButton(String uuid, String imsi, boolean result, String buttonId, String targetId, boolean useDiameter, String transportType, ConnectionType connectionType, String subtargetId) throws IOException, RequestSentToServerException;

    /**
     * User clicked Invite dialog button
     * @param uuid              Token that was generated by phone application
     * @param inviteChannel     Invite channel that was sent on some previous request
     * @param result            true if positive button
     */
    RMSDefaultResponse sendUserClickedInviteDialogButton(String uuid, String inviteChannel, boolean result) throws IOException, RequestSentToServerException;

    /**
     * Deactivate account and forwarding but not uninstall app
     * @param uuid              Token that was generated by phone application
     * @param imsi              IMSI
     * @param msisdn            Phone number
     * @param useDiameter       true if FW was off, false if was on
     * @param transportType     Type of the transport
     * @param connectionType    Type of the connection
     */
    RMSDefaultResponse callDeactivateAccount(String uuid, String imsi, String msisdn,
                                             boolean useDiameter, String transportType, ConnectionType connectionType) throws IOException, RequestSentToServerException;
    /**
     * SIM card was changed by user
     * @param uuid              Token that was generated by phone application
     * @param imsi              IMSI
     * @param msisdn            Phone number
     * @param useDiameter       true if FW was off, false if was on
     * @param transportType     Type of the transport
     * @param connectionType    Type of the connection
     */
    RMSDefaultResponse callUserChangedSim(String uuid, String imsi, String msisdn,
                                          boolean useDiameter, String transportType, ConnectionType connectionType) throws IOException, RequestSentToServerException;
    /**
     * SIM card was removed by user
     * @param uuid              Token that was generated by phone application
     * @param imsi              IMSI
     * @param msisdn            Phone number
     * @param useDiameter       true if FW was off, false if was on
     * @param transportType     Type of the transport
     * @param connectionType    Type of the connection
     */
    RMSDefaultResponse callUserRemovedSim(String uuid, String imsi, String msisdn,
                                          boolean useDiameter, String transportType, ConnectionType connectionType) throws IOException, RequestSentToServerException;
    /**
     * Sends Acknowledge response with array IDs of messages that user processed
     */
    RMSDefaultResponse callAcknowledgeMessages(String uuid, List<String> messageIdList, String imsi, String msisdn, boolean useDiameter, String transportType, ConnectionType connectionType) throws IOException, RequestSentToServerException;

    /**
     * Ask RMS if show invite screen
     */
    RMStoShowInviteScreenResponse callGetShowInviteScreen(String uuid, String msisdn, String deepLinkParams) throws RequestSentToServerException, IOException;

    /**
     *
     * @param uuid              Token that was generated by phone application
     * @param imsi              IMSI
     * @param msisdn            Phone number
     * @param useDiameter       true if FW was off, false if was on
     * @param transportType     Type of the transport
     * @param connectionType    Type of the connection
     * @param installationCode  Installation code
     */
    RMSDefaultResponse callSendMultiRingInstallationEmail(String uuid, String imsi, String msisdn,
                                                          boolean useDiameter, String transportType,
                                                          ConnectionType connectionType, String installationCode) throws IOException, RequestSentToServerException;
    /**
     * Hello method
     * @param uuid token that was generated by phone application
     * @param imei phone imei
     * @param msisdn phone’s msisdn
     * @param imsi SIM IMSI
     * @param languageTag e.g. en_US
     * @param model device model
     * @param appVersion current app version
     * @param serviceID platform ID
     * @param batteryLevel example - 10.0
     * @param networkOperatorName network operator name
     * @param simCardSupported true if SIM card is supported
     * @param mcc_mnc example - 310,410
     * @param isRoaming true if roaming and false otherwise
     * @param deviceType device type
     * @return String device code
     * @throws IOException in case of connection error to RMS
     * @throws RequestSentToServerException if server returned not "ok" answer
     */
    @SuppressWarnings("UnusedDeclaration")
    String callHello(String uuid, String imei, String msisdn, String imsi, String languageTag, String model, String appVersion, String serviceID, String batteryLevel, String networkOperatorName, boolean simCardSupported, String mcc_mnc, boolean isRoaming, DeviceType deviceType) throws IOException, RequestSentToServerException;

    /**
     * Not the same parameter list as the overload above. networkOperatorName is absent, and
     * simCardSupported moves ahead of batteryLevel, so calls cannot be switched between overloads
     * by dropping one argument.
     */
    String callHello(String uuid, String imei, String msisdn, String imsi, String languageTag, String model, String appVersion, String serviceID, boolean simCardSupported, String batteryLevel, String mcc_mnc, boolean isRoaming, DeviceType deviceType) throws IOException, RequestSentToServerException;

    /**
     * Same order as the second callHello overload, with authCode inserted after serviceID; it
     * returns a Map instead of the String device code.
     */
    Map<String, Object> callHelloWithAuth(String uuid, String imei, String msisdn, String imsi, String languageTag, String model, String appVersion, String serviceID, String authCode, boolean simCardSupported, String batteryLevel, String mcc_mnc, boolean isRoaming, DeviceType deviceType) throws IOException, RequestSentToServerException;
}
