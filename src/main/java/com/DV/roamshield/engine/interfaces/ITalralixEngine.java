package com.DV.roamshield.engine.interfaces;

import com.DV.roamshield.engine.callbacks.IInternalEngineListener;
import com.DV.roamshield.engine.callbacks.ITalralixEngineListener;
import com.DV.roamshield.engine.enums.CallStatus;
import com.DV.roamshield.engine.enums.EngineState;
import com.DV.roamshield.engine.enums.EngineType;
import com.DV.roamshield.engine.exceptions.DeviceNotSupportedException;
import com.DV.roamshield.engine.exceptions.EngineMissconfiguredException;
import com.DV.roamshield.engine.exceptions.EngineServerError;
import com.DV.roamshield.engine.exceptions.RequestSentToServerException;
import com.DV.roamshield.engine.exceptions.TalralixEngineException;
import com.DV.roamshield.engine.holders.ActivateSessionResponse;
import com.DV.roamshield.engine.holders.Country;
import com.DV.roamshield.engine.holders.Credentials;
import com.DV.roamshield.engine.holders.Destination;
import com.DV.roamshield.engine.messages.ReportCallMessage;
import com.DV.roamshield.engine.messages.ReportOutgoingSMS;

import java.util.Date;
import java.util.List;

/**
 *  This is the main Interface for RMS Engine to be called from system bridge.
 */
@SuppressWarnings("UnusedDeclaration")
public interface ITalralixEngine {
    /**
     * Activates the session on the server.
     *
     * @throws EngineServerError    If there is an error on the RMS side with the request.
     */
    ActivateSessionResponse activateSession() throws EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     * Activates the session on the server.
     *
     * @param activationCode    Activation code.
     * @throws EngineServerError    If there is an error on the RMS side with the request.
     */
    ActivateSessionResponse activateSession(String activationCode) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     * Adds a new device to the account.
     *
     * @param deviceName    Name of the new device.
     * @throws EngineServerError    If there is an error on the RMS side with the request.
     */
    void addNewDevice(String deviceName) throws EngineServerError, RequestSentToServerException, TalralixEngineException;
    /**
     * Sends an authentication request to the server.
     *
     * @param number    Phone number to be authenticated.
     * @throws EngineServerError    If there is an error on the RMS side with the request.
     */
    void authenticationRequest(String number) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     *
     * @param code      Auth response code from the sms
     * @return credentials received from the server.
     * @throws EngineServerError    If there is an error on the RMS side with the request.
     */
    Credentials authenticationResponse( String code) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     * @param number    Phone number being authenticated.
     * @param code      Auth response code
     * @throws EngineServerError    If there is an error on the RMS side with the request.
     *
     * @return credentials received from the server.
     */
    Credentials authenticationResponse( String number, String code) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     * Deactivates the account.
     */
    void deactivateAccount() throws EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     * This method lets engine know that callforwarding has just been changed.
     * @param active True if call forwarding has been turned on
     * @param phone second call forwarding flag
     * @throws RequestSentToServerException
     * @throws TalralixEngineException
     */
    void onCallForwardingChanged(boolean active, boolean phone) throws RequestSentToServerException, TalralixEngineException;

    /**
     * Declares RequestSentToServerException and TalralixEngineException but not
     * EngineServerError, unlike the other server-facing calls in this interface.
     */
    void keep() throws RequestSentToServerException, TalralixEngineException;

    void forward() throws RequestSentToServerException, TalralixEngineException;

    /**
     * Plain state reads with no exceptions, kept apart from the throwing keep() and forward().
     */
    boolean isKeep();

    boolean isForward();

    boolean isForwardAvailable();

    /**
     * <p>This function is used to get the list of current active destinations of the account (phones).</p>
     * @return  A list of destinations.
     * @throws  EngineServerError   if there is any error on RMS server side
     */
    List<Destination> getDestinationsList() throws EngineServerError, RequestSentToServerException, TalralixEngineException;
    /**
     * Call this function to set up the destinations for the callforwarding.
     *
     * @param destinations list of {@link Destination} objects which  are needed to be set as eligible for the destinations.
     * @return the list of destinations.
     */
    List<Destination> setDestinations(List<Destination> destinations) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     * This function allows you to get the countries you can
     * send/receive SMS to
     * @return List of supported countries.
     */
    List<Country> getSupportedCountries() throws EngineServerError, RequestSentToServerException, TalralixEngineException;


    /**
     * This method is used to check if SMS tab should be shown in the app.
     * @return              True if sms tab should be shown.
     */
    boolean shouldShowSMSTab();

    /**
     * @param phoneNumber          Phone number in the E.164 format.
     * @param deepLinkParams       Deep link parameters.
     * @return      True if invite screen should be shown.
     * @throws EngineServerError
     */
    boolean toShowInviteScreen(String phoneNumber, String deepLinkParams) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     * This method should be used for sending SMS.
     *
     * @param number The number in the form '00[country code][phone number]'
     * @param text      The message you want to send.
     * @param msisdn    User's phone number. May be blank.
     * @throws EngineServerError    if there is any error on RMS side
     */
    void sendSMS(String number, String text, String msisdn) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     * This sends a file to RMS in the manner of form
     * <p>
     *     Content-Disposition: form-data, name="logs[]", filename="logs.zip"
     * </p>
     * @param filePath       device full path to the log file.
     * @param fileName  device name of the log file.
     * @param msisdn    MSISDN sending logs. May be blank
     * @throws EngineServerError    if there is any error on RMS side
     */
    void sendLogs(String filePath, String fileName, String msisdn) throws RequestSentToServerException, TalralixEngineException, EngineServerError;


    /**
     *  This method allows you to disable roamshield for this device.
     * @return      Returns true if service was succesfully disabled.
     * @param msisdn - sim's msisdn
     */
    boolean deactivateService(String msisdn) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     * This method allows you to disable roamshield for this device.
     * @return      Returns true if service was succesfully disabled.
     * @param msisdn - sim's msisdn
     */
    boolean deactivateService(String msisdn, int websiteId) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     * Gives access to the platform bridge the engine works through.
     */
    ISystem getSystem();

    /**
     * IEngineWrapper.getEngineState() returns the same EngineState type.
     */
    EngineState getEngineState();

    /**
     * Initializes the engine with the given RMS interface.
     * @param rms    RMS Interface
     * @throws          EngineServerError   if RMS returns any error status
     *
     */
    void init(IRMS rms) throws DeviceNotSupportedException, EngineMissconfiguredException, EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     * This sets the RMS server communication interface
     * @param rms RMS Interface
     */
    void setRMS(IRMS rms);

    boolean isRMSExist();

    void sendEvent(String category, String facebook, String sms);

    boolean isSessionActive();

    void setTalralixEngineListener(ITalralixEngineListener listener);

    /**
     * The connectivity and roaming callbacks declare no checked exceptions, so any server failure
     * raised while handling them must be dealt with inside the implementation.
     */
    void networkConnectivityChanged(boolean connected);

    void wifiConnected();

    void wifiDisconnected();

    void roamingChanged(boolean roaming);

    /**
     * Takes only event-level values; the IRMS method of the same name additionally needs uuid,
     * imsi, transport and connection details.
     */
    void sendUserClickedDialogButton(String eventId, boolean isImplicit, String buttonId);

    void sendUserClickedInviteDialogButton(String eventId, boolean isImplicit);

    void onMessage();

    void onSimStateChanged();

    void setInternalListener(IInternalEngineListener listener);

    String getMccMnc();

    EngineType getEngineType();

    /**
     * Callback with no declared exceptions; callId is a String and is separate from the phone
     * number.
     */
    void onCallStateChanged(String phoneNumber, CallStatus callStatus, String callId);

    void logMCCHomeEvent(String mcc_mnc);

    void logMCCAbroadEvent(String mcc_mnc);

    /**
     * Receives a ReportCallMessage, the same type that ISystem.startReportCallRetriesTimer is
     * started with.
     */
    void onReportCallTimer(ReportCallMessage message) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     * Declares RequestSentToServerException and TalralixEngineException but not
     * EngineServerError; the boolean result is part of the contract.
     */
    boolean onSmsIntercepted(String address, String messageBody, Date time) throws RequestSentToServerException, TalralixEngineException;

    /**
     * Declares the same three exceptions as the other server-facing engine calls.
     */
    void sendReportOutgoingSMSMessage(ReportOutgoingSMS message) throws EngineServerError, RequestSentToServerException, TalralixEngineException;

    /**
     * The name differs from IEngineWrapper.isCallForwardingActive and
     * ISystem.isCallForwardingActive; renaming one does not rename the others.
     */
    boolean isCallForwardingIsActive();
}
