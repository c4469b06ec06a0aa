/*
 * Declares the app-facing side of the engine: session activation, phone-number authentication,
 * service deactivation, forward and keep switching, destination lists, SMS, device linking and a
 * long set of log methods for usage events. Many methods have an ITalralixEngine counterpart under
 * the same or a close name, but the log methods, apart from the MCC pair, have none there.
 * ITalralixApplication.getEngineWrapper supplies the instances.
 */
package com.obrenor.roamshield.engine.interfaces;

import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.exceptions.TalralixEngineException;
import com.obrenor.roamshield.engine.holders.ActivateSessionResponse;
import com.obrenor.roamshield.engine.holders.Country;
import com.obrenor.roamshield.engine.holders.Credentials;
import com.obrenor.roamshield.engine.holders.Destination;
import com.obrenor.roamshield.engine.holders.DestinationOnCall;
import com.obrenor.roamshield.engine.messages.GeoEventMessage;

import java.util.List;

/**
 * Exposes engine operations to the app, and getEngine returns the underlying ITalralixEngine.
 * Most methods here declare only EngineServerError, while the matching engine methods also throw
 * RequestSentToServerException and TalralixEngineException, so an implementation must handle
 * those two itself. sendGeoEventMessage is the one method that passes all three through.
 */
public interface IEngineWrapper {

	ActivateSessionResponse activateSession(String phoneNumber) throws EngineServerError;

	ActivateSessionResponse activateSession() throws EngineServerError;

	void authenticationRequest(String phoneNumber) throws EngineServerError;

	Credentials authenticationResponse(String phoneNumber, String code) throws EngineServerError;
	
	Credentials authenticationResponse(String code) throws EngineServerError;

	/**
	 * Neither overload takes a pin code, while both ITalralixEngine.deactivateService overloads
	 * require one, so an implementation must supply it itself.
	 */
	boolean deactivateService() throws EngineServerError;

	boolean deactivateService(int serviceID) throws EngineServerError;

	/**
	 * forward and keep declare no exceptions, although the engine versions throw
	 * RequestSentToServerException and TalralixEngineException, so a failure cannot reach the
	 * caller as a checked exception.
	 */
	void forward();

	List<Destination> getDestinationsList() throws EngineServerError;

	void keep();

	/**
	 * Counterpart of ITalralixEngine.toShowInviteScreen, whose second parameter is named
	 * senseBackTo rather than method.
	 */
	boolean setToShowInviteScreen(String campaign, String method)
			throws EngineServerError;

	void addNewDevice(String newDeviceUUID) throws EngineServerError;

	void deactivateAccount() throws EngineServerError;

	List<Country> getSupportedCountries() throws EngineServerError;

	boolean isSessionActive();

	boolean isForwardAvailable();
	
	boolean isKeep();

	boolean isForward();

	/**
	 * The engine counterpart is named isCallForwardingIsActive.
	 */
	boolean isCallForwardingActive();
	
	boolean shouldShowSMSTab();
	
	EngineState getEngineState();
	
	void logServiceOn();

	void logServiceOff(int errorCode);
	
	void logAddHomeLandline();

	void logDeleteHomeLandline();

	void logAddOtherLandline();

	void logDeleteOtherLandline();

	void logAddWorkLandline();

	void logDeleteWorkLandline();
	
	void logInviteYes(String methos);

	void logInviteNo(String method);

	void logInviteWindowClosedManually(String method);

	void logInviteWindowClosedAutomatically(String method);

	void logInviteBackButtonPressed(String method);
	
	void logNearLandlineYes();
	
	void logNearLandlineNo();
	
	void sendGeoEventMessage(GeoEventMessage message) throws EngineServerError, RequestSentToServerException, TalralixEngineException;
	
	void logInvitedViaSMS();
	
	void logInvitedViaFacebook();
	
	void logReminderToAddSecondLandlineSent(String event);
	
	List<Destination> setDestinations(List<Destination> setDestinations)
			throws EngineServerError;

	/**
	 * ITalralixEngine.sendSMS takes a date string as its third argument, where this one takes
	 * method.
	 */
	void sendSMS(String phoneNumber, String text, String method) throws EngineServerError;

	void topUpMade(long cost);

	void sendGCMRegId(String regId) throws EngineServerError;

	void messageReceivedFromTheGCM();

	void logNotificationReminderNo();

	void logNotificationReminderYes();
	
	public void logMCCHomeEvent(String mccMnc);
	
	public void logMCCAbroadEvent(String mccMnc);

	void logCustomEvent(String event, String value);
	
	/**
	 * Calls made on the returned engine bypass this interface's narrower throws clauses, so
	 * callers must also handle RequestSentToServerException and TalralixEngineException.
	 */
	ITalralixEngine getEngine();
	
	void logLongCall(int longCall);
	
	/**
	 * Takes the same three strings as ITalralixEngine.sendLogs.
	 */
	void uploadLogsFromClient(String logs, String email, String type) throws EngineServerError;
	
	/**
	 * Unlike ITalralixEngine.sendReRing, no CallStatus is passed, so the implementation must
	 * choose one.
	 */
	void sendReRing(String phoneNumber, String udid, List<DestinationOnCall> destinations) throws EngineServerError;
}
