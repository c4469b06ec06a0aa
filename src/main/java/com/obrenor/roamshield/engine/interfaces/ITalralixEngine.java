package com.obrenor.roamshield.engine.interfaces;

import com.obrenor.roamshield.engine.callbacks.IInternalEngineListener;
import com.obrenor.roamshield.engine.callbacks.ITalralixEngineListener;
import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.exceptions.DeviceNotSupportedException;
import com.obrenor.roamshield.engine.exceptions.EngineMissconfiguredException;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.exceptions.TalralixEngineException;
import com.obrenor.roamshield.engine.holders.ActivateSessionResponse;
import com.obrenor.roamshield.engine.holders.Country;
import com.obrenor.roamshield.engine.holders.Credentials;
import com.obrenor.roamshield.engine.holders.Destination;
import com.obrenor.roamshield.engine.holders.DestinationOnCall;
import com.obrenor.roamshield.engine.holders.RingingTimestampsHolder;
import com.obrenor.roamshield.engine.messages.GeoEventMessage;
import com.obrenor.roamshield.engine.messages.ReportCallMessage;
import com.obrenor.roamshield.engine.messages.ReportOutgoingSMS;

import java.util.Date;
import java.util.List;

/**
 * Core engine contract. Server-facing operations declare RequestSentToServerException and
 * TalralixEngineException on top of EngineServerError. Listener setters, the click and event
 * reporters, the MCC loggers and onCallStateChanged declare none. A pin code is passed to init and
 * to both deactivateService overloads.
 */
public interface ITalralixEngine {
	
	/**
	 * The engine and its ISystem point at each other, since ISystem.setEngine registers engines
	 * and getEngineMap returns them.
	 */
	ISystem getSystem();

	/**
	 * Engine initialization.<br>
	 * <p/>
	 * The application has to provide the {@code IRMS} implementation of the RMS (Remote Management Server) communication.
	 *
	 * @param rms           IRMS implementation of the RMS communication.
	 * @throws DeviceNotSupportedException
	 * @throws EngineMissconfiguredException
	 * @throws RequestSentToServerException
	 */
	void init(IRMS rms, String pinCode) throws DeviceNotSupportedException, EngineMissconfiguredException, EngineServerError, RequestSentToServerException, TalralixEngineException;

	/***
	 * Handles the connection of the wifi
	 */
	void wifiConnected();

	/***
	 * Handles the disconnection of the wifi
	 */
	void wifiDisconnected();

	/***
	 * Handles the roaming change state
	 * 
	 * @param isRoaming are in roaming?
	 */
	void roamingChanged(boolean isRoaming);

	/***
	 * Handles the active/inactive state of the call forwarding, and if it's successfull or not.
	 * 
	 * @param isActive is it active?
	 * @param manual what is it? manual? CBU?
	 * @throws RequestSentToServerException
	 */
	void onCallForwardingChanged(boolean isActive, boolean manual) throws RequestSentToServerException, TalralixEngineException;

	/***
	 * Method that handle the time expiration of the to send the Report Call Message
	 * 
	 * @param message the Message to be sent.
	 * @throws RequestSentToServerException
	 */
	void onReportCallTimer(ReportCallMessage message) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

	/**
	 * This method send the {@link IRMS} the message by SMS sender is the sender Phone
	 * 
	 * @param sender the number who send the message
	 * @param message the message in text.
	 * @param sent Date when the Sms was sent
	 * @throws RequestSentToServerException.
	 */
	boolean onSmsIntercepted(String sender, String message, Date sent)throws RequestSentToServerException, TalralixEngineException;
	
	/**
	 * Handles the State change of the call. it could be idle / ringing / incall
	 * 
	 * @param state State of the Call
	 * @param incomingNumber the phone number who is calling
	 * @param udid UDID of the application
	 */
	void onCallStateChanged(String incomingNumber, CallStatus state, String udid);

	/**
	 * Handles the wifiAckMessage Message
	 */
	void onMessage();

	/**
	 * Handles the state of the connection to the network.
	 * 
	 * @param isNetworkConnected
	 */
	public void networkConnectivityChanged(boolean isNetworkConnected);

	/**
	 * Handles the State of the sim if it change.
	 */
	void onSimStateChanged();

	/**
	 * Sends de the engine type RMS and RMS_CLIENT or RMS
	 */
	EngineType getEngineType();

	/**
	 * Checks for Suspended status.
	 * @returns true if the server is suspended.
	 */
	boolean isRMSExist();

	/**
	 * send the rest call for activate a session, it will activate the server, depending the RMS Type (MAIN/CLIENT).
	 */
	ActivateSessionResponse activateSession(String udid) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

	/**
	 * send the rest call for activate a session, it will activate the server, depending the RMS Type (MAIN/CLIENT).
	 */
	ActivateSessionResponse activateSession() throws EngineServerError, RequestSentToServerException, TalralixEngineException;

	/**
	 * Requests the authentication of the given phone number.
	 *
	 * @param phoneNumber the phone number to authenticate.
	 */
	void authenticationRequest(String phoneNumber) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

	/**
	 * Sends the authentication code received by the user.
	 *
	 * @param code the authentication code.
	 * @return the resulting {@link Credentials}.
	 */
	Credentials authenticationResponse(String code) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

	/**
	 * Sends the authentication code received by the user for the given phone number.
	 *
	 * @param phoneNumber the authenticated phone number.
	 * @param code the authentication code.
	 * @return the resulting {@link Credentials}.
	 */
	Credentials authenticationResponse(String phoneNumber, String code) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

	/**
	 * Adds a new slave for sharing the service. If the server is damned it throws an exception. If the device is already authenticated on the engine nothing occurs.
	 * 
	 * @param udidToAdd the new slave UDID to add.
	 * @throws RequestSentToServerException
	 */
	void addNewDevice(String udidToAdd) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

	/**
	 * Forces to the server to remove the current slave and make it as master, and generate new credentials.
	 */
	void deactivateAccount() throws EngineServerError, RequestSentToServerException, TalralixEngineException;

	/**
	 * Request to the backend the list of available supported countries.
	 * @returns a list of @{link Country} with a cost,name and id.
	 */
	public List<Country> getSupportedCountries() throws EngineServerError, RequestSentToServerException, TalralixEngineException;

	/**
	 * Check if has the forwarding available, check if is forwarded or not. if the network handle the forwarding, or the destination list is disabled or not.
	 * 
	 * @returns if the Engine is forwarded.
	 */
	boolean isForwardAvailable();

	/**
	 * Indicates whether the engine is currently forwarding.
	 * 
	 * @return
	 */
	boolean isForward();

	/**
	 * Indicates whether the engine is currently keeping the calling.
	 * 
	 * @return
	 */
	boolean isKeep();

	/**
	 * Indicates if there is an active session.
	 * 
	 * @return
	 */
	boolean isSessionActive();

	/**
	 * Returns the current state of the engine.
	 */
	EngineState getEngineState();

	/**
	 * Sets the status of the engine to "keep".
	 * 
	 * @throws RequestSentToServerException 
	 */
	void keep() throws RequestSentToServerException, TalralixEngineException;

	/**
	 * Sets the status of the engine to "forward".
	 * 
	 * @throws RequestSentToServerException 
	 */
	void forward() throws RequestSentToServerException, TalralixEngineException;

	/**
	 * set the destination on the engine, to be used on the server. and updates the destinations
	 * 
	 * @throws EngineServerError if something went wrong with the server.
	 */
	List<Destination> setDestinations(List<Destination> destinations) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

	/**
	 * Verifies if there is is a call forwarding active or not.
	 * 
	 * @return
	 */
	boolean isCallForwardingIsActive();

	/**
	 * Gets the current locally stored destinations.
	 * 
	 * @return
	 */
	List<Destination> getDestinationsList() throws EngineServerError, RequestSentToServerException, TalralixEngineException;

	/**
	 * Sends to the engine the register id for the GCM sender.
	 * 
	 * @param regId the register id generated by google.
	 * @throws EngineServerError
	 * @throws RequestSentToServerException
	 */
	void sendGCMRegId(String regId) throws EngineServerError, RequestSentToServerException, TalralixEngineException;
	
	/**
	 * This method send the {@link IRMS} the message by SMS sender is the sender Phone
	 * 
	 * @param phoneNumber the number who send the message
	 * @param message the message in text.
	 * @param date Date when the Sms was sent
	 * @throws RequestSentToServerException.
	 */
	void sendSMS(String phoneNumber, String message, String date)throws EngineServerError, RequestSentToServerException, TalralixEngineException;
	
	/**
	 * Declares no checked exceptions, unlike most engine queries that may reach the server.
	 */
	boolean shouldShowSMSTab();

	/**
	 * Method that checks if the engine must show the invite screen.
	 * @return true if is visible or not.
	 * @throws RequestSentToServerException
	 * @throws TalralixEngineException 
	 */
	boolean toShowInviteScreen(String campaign, String senseBackTo) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

	/**
	 * Method that will be to send the status on click to the system.
	 * 
	 * @param dialogId the name of the dialog
	 * @param accepted if the user click YES or No
	 */
	void sendUserClickedDialogButton(String dialogId, boolean accepted, String clickedIn);

	/**
	 * Method that will be to send the status on click to the system.
	 * 
	 * @param dialogId the name of the dialog
	 * @param accepted if the user click YES or No
	 */
	void sendUserClickedInviteDialogButton(String dialogId, boolean accepted);

	/**
	 * Set the {@link ITalralixEngineListener} to interact on the engine
	 * @param listener
	 */
	public void setTalralixEngineListener(ITalralixEngineListener listener);

	/**
	 * Set the {@link IInternalEngineListener} to interact with the engine.
	 * @param listener the @{link IInternalEngineListener} to interact.
	 */
	public void setInternalListener(IInternalEngineListener listener);

	/**
	 * Deactivate the DataBase on the engine.
	 * @return if it worked or not.
	 */
	public boolean deactivateService(String pinCode) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

	/**
	 * The int CFU matches the cfu argument that ISystem.activateCallForwarding and
	 * deactivateCallForwarding take alongside a USSD code.
	 */
	public boolean deactivateService(String pinCode, int CFU) throws EngineServerError, RequestSentToServerException, TalralixEngineException;
	
	/**
	 * Signals the engine an event to be send to backend for logging.
	 * 
	 * @param eventId the id of the Event.
	 * @param type type of the Event.
	 */
	public void sendEvent(String eventId, String type, String destination);
	
	/**
	 * Sends the message to the server for logging the Geo Event.
	 * @param message the message of the Geo Event.
	 * @throws EngineServerError
	 * @throws RequestSentToServerException
	 * @throws TalralixEngineException
	 */
	public void sendGeoEventMessage(GeoEventMessage message) throws EngineServerError, RequestSentToServerException, TalralixEngineException;
	
	/**
	 * Sends the message to the server for reporting an outgoing SMS.
	 * @param message the message of the outgoing SMS report.
	 * @throws EngineServerError
	 * @throws RequestSentToServerException
	 * @throws TalralixEngineException
	 */
	public void sendReportOutgoingSMSMessage(ReportOutgoingSMS message) throws EngineServerError, RequestSentToServerException, TalralixEngineException;
	
	/**
	 * Parameter order matches IEngineWrapper.uploadLogsFromClient: logs, then email, then type.
	 */
	public void sendLogs(String logs, String email, String type) throws RequestSentToServerException, TalralixEngineException, EngineServerError;

	/**
	 * The int duration matches the duration parameter of IRMS.callReportCallWithDuration, which is
	 * the only transport call that carries one.
	 */
	void sendCallDuration(String caller, String udid,  int duration, RingingTimestampsHolder ringingTimestampsHolder) throws RequestSentToServerException, TalralixEngineException, EngineServerError;

	/**
	 * The destinations list matches the trailing parameter of IRMS.callReportCallWithRingList.
	 */
	public void sendReRing(String callerNumber, String udid, CallStatus callStatus, List<DestinationOnCall> destinations) throws RequestSentToServerException, TalralixEngineException, EngineServerError;
	
	/**
	 * Method that force the engine to perform an update of the destinations in the overlay view of the last call log.
	 * 
	 * @param destinationsOnCall the destinationsList
	 */
	public void performUpdateDestinationsOverlay(boolean isBlackListed, String lastCallLog, String absDimLastCallLog, List<DestinationOnCall> destinationsOnCall);
	
	/**
	 * Has the same signature as IEngineWrapper.logMCCHomeEvent and declares no checked exceptions.
	 */
	public void logMCCHomeEvent(String mccMnc);
	
	/**
	 * Has the same signature as IEngineWrapper.logMCCAbroadEvent and declares no checked
	 * exceptions.
	 */
	public void logMCCAbroadEvent(String mccMnc);

	String getMccMnc();
}
