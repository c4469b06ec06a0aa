/*
 * Defines the requests the engine makes to the remote server, one method per request type. Most
 * take identity fields such as udid, email, msisdn or iccid, plus device context such as Location,
 * ConnectionType and tablet or roaming flags. Every method declares IOException and
 * RequestSentToServerException, so the caller must handle I/O failures. Replies are typed response
 * holders, except that callHello returns a String and callHelloWithAuth returns a Map. An
 * implementation is passed to ITalralixEngine.init. Many parameters are adjacent Strings, ints or
 * booleans, so a wrong argument order still compiles.
 */
package com.obrenor.roamshield.engine.interfaces;

import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.enums.ConnectionType;
import com.obrenor.roamshield.engine.enums.DeviceType;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.holders.Destination;
import com.obrenor.roamshield.engine.holders.DestinationOnCall;
import com.obrenor.roamshield.engine.holders.FetchMessagesResponse;
import com.obrenor.roamshield.engine.holders.Location;
import com.obrenor.roamshield.engine.holders.RingingTimestampsHolder;
import com.obrenor.roamshield.engine.holders.WiFiConnection;
import com.obrenor.roamshield.engine.responses.RMSActivateSessionResponse;
import com.obrenor.roamshield.engine.responses.RMSAuthenticationResponse;
import com.obrenor.roamshield.engine.responses.RMSDefaultResponse;
import com.obrenor.roamshield.engine.responses.RMSForwardingOptionsResponse;
import com.obrenor.roamshield.engine.responses.RMSSupportedCountriesResponse;
import com.obrenor.roamshield.engine.responses.RMStoShowInviteScreenResponse;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IRMS {

	/**
	 * Both callHello overloads take fifteen arguments, so Java tells them apart by the types in
	 * positions ten to thirteen. Here that run is String userFolder, boolean service, Location,
	 * String version; in the other overload it is boolean service, Location, String version,
	 * String provider.
	 */
	public String callHello(String udid, String msisd, String imsi, String iccid, String model,
			String os, String osVersion, String udidIos, String userEmail, String userFolder,
			boolean service, Location location, String version, boolean isRoaming, DeviceType deviceType)
			throws IOException, RequestSentToServerException;

	public String callHello(String udid, String msisd, String imsi, String iccid, String model,
			String os, String osVersion, String udidIos, String userEmail, boolean service, Location location, String version,
			String provider, boolean isRoaming, DeviceType deviceType) throws IOException, RequestSentToServerException;
	
	/**
	 * Same parameter list as the second callHello overload, but the reply comes back as a Map of
	 * String to Object rather than a String.
	 */
	public Map<String, Object> callHelloWithAuth(String udid, String msisd, String imsi, String iccid, String model,
			String os, String osVersion, String udidIos, String userEmail, boolean service, Location location, String version, 
			String provider, boolean isRoaming, DeviceType deviceType) throws IOException, RequestSentToServerException;

	/**
	 * Device kind is passed as a boolean isTablet here, whereas both callHello overloads take a
	 * DeviceType.
	 */
	public RMSDefaultResponse callAuthenticationRequest(String udid, String userEmail, String phoneNumber,
			String msisd, boolean service, Location location,
			String version, String provider, boolean isTablet, boolean isRoaming)
			throws IOException, RequestSentToServerException;

	public RMSDefaultResponse callForwardingActive(String udid, String userEmail, boolean active, String iccid,
			String msisd, boolean isTablet, Location location, String version,
			ConnectionType connectionType, String provider) throws IOException, RequestSentToServerException;

	/**
	 * threshold and thresholdFix are adjacent ints, so swapping them compiles without error; the
	 * destinations and the WiFiConnection list travel in the same request.
	 */
	public RMSForwardingOptionsResponse callForwardingOptions(String udid, List<String> messages,
			String userEmail, String version, boolean isTablet, Location location, String provider,
			ConnectionType connectionType, List<Destination> destinations,List<WiFiConnection> wiFiHash, boolean isRoaming, int threshold, int thresholdFix,
			boolean wifi) throws IOException, RequestSentToServerException;

	public RMSForwardingOptionsResponse callGetForwardingOptionsList(String udid, Location location,
			String version, String userEmail, boolean isTablet, String provider, ConnectionType connectionType)
			throws IOException, RequestSentToServerException;

	public RMSDefaultResponse callDeactivateService(String udid, String userEmail, 
			int serviceId, Location location, String version, String provider, boolean isTablet, String iccid, ConnectionType connectionType, boolean isRoaming) throws IOException, RequestSentToServerException;

	public RMSDefaultResponse callSMSReceived(String provider, Date delivered, String sender,
			String msisd, String userEmail, String message, Location location, boolean isTablet, String iccid, ConnectionType connectionType) throws IOException, RequestSentToServerException;

	public RMSDefaultResponse callSendSMS(String provider,  String msisd, String userEmail, 
			String message, String to, String version, boolean isTablet, Location location, String iccid, ConnectionType connectionType) throws IOException, RequestSentToServerException;

	/**
	 * The three report-call methods share their first sixteen parameters, provider through udid.
	 * The variants below either insert duration and callTimestampStart or append destinations. amt
	 * and rings are adjacent ints.
	 */
	public RMSDefaultResponse callReportCall(String provider, Location location, String
			userEmail, String msisd, boolean isTablet, String simNumber, boolean data, List<WiFiConnection> wiFiHash,
			boolean wifi, int amt, int rings, ConnectionType connectionType, String userFrom,
			CallStatus callStatus, String dialNumber, String udid, Long timeStamp, RingingTimestampsHolder ringingTimestamps)
			throws IOException, RequestSentToServerException;
	
	/**
	 * duration comes right after udid, and timeStamp and callTimestampStart are both Long, one
	 * argument apart, so their order must be kept by hand.
	 */
	public RMSDefaultResponse callReportCallWithDuration(String provider, Location location, String
			userEmail, String msisd, boolean isTablet, String simNumber, boolean data, List<WiFiConnection> wiFiHash,
			boolean wifi, int amt, int rings, ConnectionType connectionType, String userFrom,
			CallStatus callStatus, String dialNumber, String udid, int duration, Long timeStamp, Long callTimestampStart, RingingTimestampsHolder ringingTimestamps)
					throws IOException, RequestSentToServerException;
	
	/**
	 * Identical to callReportCall except that the DestinationOnCall list is appended as the last
	 * argument.
	 */
	public RMSDefaultResponse callReportCallWithRingList(String provider, Location location, String
			userEmail, String msisd, boolean isTablet, String simNumber, boolean data, List<WiFiConnection> wiFiHash,
			boolean wifi, int amt, int rings, ConnectionType connectionType, String userFrom,
			CallStatus callStatus, String dialNumber, String udid, Long timeStamp, RingingTimestampsHolder ringingTimestamps, List<DestinationOnCall> destinations)
					throws IOException, RequestSentToServerException;
	
	public RMSSupportedCountriesResponse callGetSupportedCountries(String userEmail,
			Location location, String version, String provider, boolean isTablet, String mccMnc, ConnectionType connectionType) throws IOException, RequestSentToServerException;

	public RMSDefaultResponse callDeactivateAccount(String name,
			String msdisn, String iccid, boolean isTablet, Location location,
			String version, ConnectionType connectionType) throws IOException, RequestSentToServerException;

	public FetchMessagesResponse callFetchMessages(String userEmail,String version,
			String lastMessage, ConnectionType connectionType, String iccid, String mccmnc, boolean isTablet, Location location, String msisdn) throws IOException, RequestSentToServerException;

	public RMSDefaultResponse callAcknowledgeMessages(String userEmail,
			List<String> messages, String udidAndroid, String version, boolean service, Location location, String mccMnc, ConnectionType connectionType) throws IOException, RequestSentToServerException;

	public RMSDefaultResponse callReportOutgoingSMS(List<String> list,
			String udidAndroid, String userFrom,String simNumber, boolean isTablet, Location location, String mccMnc, ConnectionType connectionType) throws IOException, RequestSentToServerException;

	/**
	 * Takes only three Strings, with no Location, connection or device data.
	 */
	public RMSDefaultResponse sendEvent(String event, String userEmail,
			String phoneNumber) throws IOException, RequestSentToServerException;

	public RMStoShowInviteScreenResponse callGetShowInviteScreen(
			String userFolder, String mccMnc, String udid) throws RequestSentToServerException, IOException;

	/**
	 * Carries the full context set, while sendUserClickedInviteDialogButton below takes only the
	 * button id, user folder and accepted flag.
	 */
	public RMSDefaultResponse sendUserClickedDialogButton(String buttonId,
			String userFolder,boolean acepted, String simNumber, String mccMnc, Location location, boolean isTablet, String action, ConnectionType connectionType, String dialNumber) throws IOException, RequestSentToServerException;

	public RMSDefaultResponse sendUserClickedInviteDialogButton(String buttonId,
			String userFolder,boolean acepted) throws IOException, RequestSentToServerException;

	/**
	 * isTablet, mobileDataEnabled and isAirplanModeOn are three consecutive booleans, easy to pass
	 * in the wrong order.
	 */
	public RMSActivateSessionResponse callActivateSession(String mccMnc,
			String userEmail, String udidAndroid, String userFolder, boolean isRoamingNetwork, String version, Location location, ConnectionType connectionType, boolean isTablet, boolean mobileDataEnabled, boolean isAirplanModeOn) throws IOException, RequestSentToServerException;
	
	public RMSDefaultResponse sendUploadLogsFromClient(String mccMnc,
			String userEmail, String logs, String type) throws IOException, RequestSentToServerException;
	
	public RMSAuthenticationResponse callAuthenticationResponse(String udid,
			String userEmail, String msisdn, String code, String version,
			boolean isRoamingNetwork, Location location, String mccMnc) throws IOException, RequestSentToServerException;

	public RMSDefaultResponse callGeoEvent(String mccMnc,
			String userEmail, String msisdn, String iccid, String version, boolean isTablet, Location location, String geoEventType, ConnectionType connectionType) throws IOException, RequestSentToServerException;

	/**
	 * Takes the same arguments as callUserRemovedSim below, in a different order: here userEmail,
	 * version, Location after mccMnc, there Location, version, userEmail.
	 */
	public RMSDefaultResponse callUserChangedSim(String mccMnc,
			String userEmail, String version, Location location, boolean isTablet, String simNumber, ConnectionType connectionType) throws IOException, RequestSentToServerException;

	public RMSDefaultResponse callUserRemovedSim(String mccMnc,
			Location location, String version, String userEmail, boolean isTablet, String simNumber, ConnectionType connectionType) throws IOException, RequestSentToServerException;

	/**
	 * version and version2 are both Strings, third and last, so swapping them still compiles.
	 */
	public RMSDefaultResponse callSendMultiRingInstallationEmail(String mccMnc,
			Location location, String version, String userEmail, boolean isTablet, String iccid, ConnectionType connectionType, String version2) throws IOException, RequestSentToServerException;
}
