package com.DV.roamshield.engine.interfaces;

import com.DV.roamshield.engine.enums.EngineState;
import com.DV.roamshield.engine.exceptions.EngineServerError;
import com.DV.roamshield.engine.holders.ActivateSessionResponse;
import com.DV.roamshield.engine.holders.Country;
import com.DV.roamshield.engine.holders.Credentials;
import com.DV.roamshield.engine.holders.Destination;

import java.util.List;

/**
 * This class wraps the functionality of %Talralix Engine.
 * <h1>Activation Flow</h1>
 * Depending on the state of the SIM, activation goes through one of these steps:
 * <ul>
 * <li> pin - call {@link #authenticationResponse(String, String)} with the entered pin
 * <li> authentication request - call {@link #authenticationRequest} and then {@link #authenticationResponse(String)} with the received code
 * <li> activation - call {@link #activateSession(String)} or {@link #activateSession()}
 * <li> add device - call {@link #addNewDevice} with the name of the new device
 * </ul>
 *
 * <h1>Setting Up Call Forwarding and Call Blocking</h1>
 * For call forwarding and call blocking you should use {@link #setDestinations} method of engine. Argument of the function is the list of destinations.
 * To obtain the list of already configured destinations use {@link #getDestinationsList}.
 * <h2>Removing Destination</h2>
 * To remove destination you need to call {@link #setDestinations} method and pass the list without the destination you want to remove.
 * Removing all destinations is achieved by passing in an empty list.
 *
 * <h2>Changing Destination</h2>
 * Deleting destination and adding it with another number to the passed list is the same as updating destination.
 *
 * <h2>Adding Destination</h2>
 * To add a destination you need to
 * <ul>
 * <li> Get the current destinations with {@link #getDestinationsList()} </li>
 * <li> Add the new destination to that list </li>
 * <li> Pass this list to {@link #setDestinations} </li>
 * </ul>
 */
public interface IEngineWrapper {
    /**
     * This should be used to get a ITalralixEngine object to be used for direct calls.
     */
    ITalralixEngine     getEngine();
    /**
     * This returns the Engine state
     */
    EngineState     getEngineState();

    /**
     * This function allows you to get the countries you can
     * send/receive SMS to
     * @return List of #Country
     */
    List<Country> getSupportedCountries() throws EngineServerError ;

    /**
     *
     * @return returns true when session have been established on server
     */
    boolean isSessionActive();

    /**
     *  This should be called when a message is received from the GCM.
     */
    void messageReceivedFromTheGCM();

    /**
     * Unlike ITalralixEngine.keep(), this declares no checked exceptions, so an implementation
     * that delegates to the engine must handle RequestSentToServerException and
     * TalralixEngineException itself rather than pass them on.
     */
    void keep();

    /**
     * Same exception rule as keep(): the engine's forward() throws RequestSentToServerException
     * and TalralixEngineException, and this signature lets neither through.
     */
    void forward();

    /**
     * Reads state only and declares no exceptions, so it can be called without the error handling
     * the server calls here need.
     */
    boolean isKeep();

    boolean isForward();

    /**
     * Declares no exceptions, like isKeep() and isForward().
     */
    boolean isForwardAvailable();
    /**
     * This function is used to deactivate the service.
     *
     * @throws EngineServerError    If there is an error on the RMS side with the request.
     * @return true             If the service has been deactivated successfully.
     */
    boolean deactivateService() throws EngineServerError;

    /**
     * This function is used to deactivate the service.
     *
     * @param serviceId Id of the service to be deactivated.
     * @throws EngineServerError    If there is an error on the RMS side with the request.
     * @return true             If the service has been deactivated successfully.
     */
    boolean deactivateService(int serviceId) throws EngineServerError;

    /**
     * Adds a new device to the account.
     *
     * @param deviceName    Name of the new device.
     * @throws EngineServerError    If there is an error on the RMS side with the request.
     */
    void addNewDevice(String deviceName) throws EngineServerError;
    /**
     * Sends an authentication request to the server.
     *
     * @param msisdn    Phone number to be authenticated.
     * @throws EngineServerError    If there is an error on the RMS side with the request.
     */
    void authenticationRequest(String msisdn) throws EngineServerError;

    /**
     *
     * @param code      Auth response code from the sms
     * @return credentials received from the server.
     * @throws EngineServerError    If there is an error on the RMS side with the request.
     */
    Credentials authenticationResponse( String code) throws EngineServerError;

    /**
     * Two-argument form used for the pin step of the activation flow in the class comment, where
     * the second argument carries the entered pin. Like every server call in this interface, it
     * surfaces only EngineServerError, while the engine method behind it also declares
     * RequestSentToServerException and TalralixEngineException.
     */
    Credentials authenticationResponse(String code, String pin) throws EngineServerError;

    /**
     * Activates the session on the server.
     *
     * @throws EngineServerError    If there is an error on the RMS side with the request.
     */
    ActivateSessionResponse activateSession() throws EngineServerError;

    /**
     * Activates the session on the server.
     *
     * @param activationCode    Activation code.
     * @throws EngineServerError    If there is an error on the RMS side with the request.
     */
    ActivateSessionResponse activateSession(String activationCode) throws EngineServerError;
    /**
     * This returns true if call forwarding is active
     */
    boolean isCallForwardingActive();
    /**
     * <p>This function is used to get the list of current active destinations of the account (phones).</p>
     * <ul>
     * <li><b>name</b>: The phone number.</li>
     * <li><b>description</b>: Brief description about what number the destination is.</li>
     * <li><b>type</b>: [home | work]</li>
     * <li><b>mobile</b>: The phone number again for convenience.</li>
     * </ul>
     * @return  A list of destinations in the described form.
     * @throws  EngineServerError   if there is any error on RMS server side
     */
    List<Destination> getDestinationsList() throws EngineServerError;

    /**
     * Call this function to set the destinations to RMS.
     *
     * @param destinations list of {@link Destination} objects which  are needed to be set as eligible for multiring destinations.
     * @return the list of destinations.
     * @throws EngineServerError
     * The description of the destination could be found on {@link #getDestinationsList()}
     */
    List<Destination> setDestinations(List<Destination> destinations) throws EngineServerError;

    /**
     * This method is used to check if SMS tab should be shown in the app.
     * @return              True if sms tab should be shown.
     */
    boolean shouldShowSMSTab();


    /**
     * Determines if invite screen should be shown to the user.
     * @param destination - msisdn in international format to be offered a promotion for.
     * @param deepLinkParams - deep link parameters.
     * @return - true if invite to be shown
     * @throws EngineServerError
     */
    boolean setToShowInviteScreen(String destination,String deepLinkParams) throws EngineServerError;

    /**
     * This method should be used for sending SMS.
     * Please see {@link #getSupportedCountries()} for more info.
     *
     * @param to The number in the form '00[country code][phone number]'
     * @param text      The message you want to send.
     * @param phone     User's phone number. May be blank.
     * @throws EngineServerError    if there is any error on RMS side
     */
    void sendSMS(String to, String text, String phone) throws EngineServerError;

    /**
     * Amount is a whole number of cents in a long, so 12.50 is passed as 1250; fractional cents
     * cannot be expressed.
     */
    void topUpMade(long amountInCents);

    /**
     * This sends a file to RMS in the manner of form
     * <p>
     *     Content-Disposition: form-data, name="logs[]", filename="logs.zip"
     * </p>
     * @param path          Full path to the file on the phone.
     * @param fileName      Name of the file being sent.
     * @param msisdn        MSISDN from which logs are sent. May be blank
     * @throws EngineServerError    if there is any error on RMS side
     */
    void uploadLogsFromClient(String path, String fileName, String msisdn) throws EngineServerError;

    /**
     *  Deactivates the account.
     */
    void deactivateAccount() throws EngineServerError;
    /**
     * This should be used for logging events to your statistics server.
     *
     * @param category The category of the event.
     * @param action The action of the event.
     */
    void logCustomEvent(String category, String action);


    /**
     * The signature fixes only an int; the unit of duration is not stated here, so callers and the
     * implementation must agree on it.
     */
    void logLongCall(int duration);

    void logInvitedViaSMS();

    void logInvitedViaFacebook();

    void logNotificationReminderYes();      // The user has opted to set-up a new home reminder

    void logNotificationReminderNo();// The user has opted to postpone the new home reminder

    void logAddHomeLandline();// Set-up home landline from the settings page

    void logDeleteHomeLandline();                    // Removed home landline from the settings page

    void logAddWorkLandline();                // Set-up work landline from the settings page

    void logDeleteWorkLandline();                     // Removed work landline from the settings page

    void logAddOtherLandline();                     // Set-up other landline from the settings page

    void logDeleteOtherLandline();                    // Removed other landline from the settings page

    void logNearLandlineYes();                        // Positive answer to "Near landline?" question

    void logNearLandlineNo();                         // Negative answer to "Near landline?" question

    /**
     * Takes the number the reminder concerns; unlike the landline add/delete events above, it
     * carries a value.
     */
    void logReminderToAddSecondLandlineSent(String number);

    /**
     * Should be called every time user turns on a service
     */
    void logServiceOn();
    /**
     * Should be called every time user shuts off a service
     * @param serviceId Id of the service turned off.
     */
    void logServiceOff(int serviceId);

    /**
     * Takes mcc_mnc as one String; IRMS.callHello documents this value in the form "310,410".
     */
    void logMCCHomeEvent (String mcc_mnc);
    /**
     * Abroad counterpart of logMCCHomeEvent with the same single-string argument; ITalralixEngine
     * declares the same pair.
     */
    void logMCCAbroadEvent (String mcc_mnc);

    /**
     * Allows to track if user actually proceed with invitation. Use "No" button id with id assigned by you before in order to later separate all types of buttons you have.
     */
    void logInviteNo(String buttonId);
    /**
     * Allows to track if user actually proceed with invitation. Use "Yes" button id with id assigned by you before in order to later separate all types of buttons you have.
     */
    void logInviteYes(String buttonId);
    /**
     * Allows to track if user actually proceed with invitation. Use "Back" button id with id assigned by you before in order to later separate all types of buttons you have.
     */
    void logInviteBackButtonPressed(String buttonId);
    /**
     * Allows to track if user actually proceed with invitation. Use "WindowClosedAutomatically" button id with id assigned by you before in order to later separate all types of buttons you have.
     */
    void logInviteWindowClosedAutomatically(String buttonId);
    /**
     * Allows to track if user actually proceed with invitation. Use "windowClosedManually" button id with id assigned by you before in order to later separate all types of buttons you have.
     */
    void logInviteWindowClosedManually(String buttonId);

}
