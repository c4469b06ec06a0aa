package com.obrenor.roamshield.engine;

import android.telephony.SmsManager;
import android.text.TextUtils;

import com.obrenor.roamshield.engine.ab.ABParams;
import com.obrenor.roamshield.engine.android.managers.TalralixWiFiManagerSingleton;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.callbacks.IInternalEngineListener;
import com.obrenor.roamshield.engine.callbacks.ITalralixEngineListener;
import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.enums.ConnectionType;
import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.enums.FenceType;
import com.obrenor.roamshield.engine.enums.Forward;
import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.exceptions.DeviceNotSupportedException;
import com.obrenor.roamshield.engine.exceptions.EngineMissconfiguredException;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.exceptions.ExitNowException;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.exceptions.TalralixEngineException;
import com.obrenor.roamshield.engine.holders.AbstractMessage;
import com.obrenor.roamshield.engine.holders.ActivateSessionResponse;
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
import com.obrenor.roamshield.engine.holders.FetchInMessage;
import com.obrenor.roamshield.engine.holders.FetchMessagesResponse;
import com.obrenor.roamshield.engine.holders.ForwardingActiveResponse;
import com.obrenor.roamshield.engine.holders.Location;
import com.obrenor.roamshield.engine.holders.PushGUIMessage;
import com.obrenor.roamshield.engine.holders.ReportCallsMessage;
import com.obrenor.roamshield.engine.holders.ReportFenceMessage;
import com.obrenor.roamshield.engine.holders.ReportOutgoingSMSMessage;
import com.obrenor.roamshield.engine.holders.RingListMessage;
import com.obrenor.roamshield.engine.holders.RingingTimestampsHolder;
import com.obrenor.roamshield.engine.holders.RouteIncomingSMSMessage;
import com.obrenor.roamshield.engine.holders.SMSDeliveryNotification;
import com.obrenor.roamshield.engine.holders.SMSMessage;
import com.obrenor.roamshield.engine.holders.SendEmail;
import com.obrenor.roamshield.engine.holders.SendEvent;
import com.obrenor.roamshield.engine.holders.SendSMSFromClient;
import com.obrenor.roamshield.engine.holders.SessionClosedMessage;
import com.obrenor.roamshield.engine.holders.ShowDeviceSettings;
import com.obrenor.roamshield.engine.holders.ShowUserDialog;
import com.obrenor.roamshield.engine.holders.SpeedCallHolder;
import com.obrenor.roamshield.engine.holders.UnForwardOnDeactivateWithoutConnectivityMessage;
import com.obrenor.roamshield.engine.holders.UnforwardInMessage;
import com.obrenor.roamshield.engine.holders.UssdResponse;
import com.obrenor.roamshield.engine.holders.WiFiConnection;
import com.obrenor.roamshield.engine.interfaces.IRMS;
import com.obrenor.roamshield.engine.interfaces.ITalralixEngine;
import com.obrenor.roamshield.engine.interfaces.ISystem;
import com.obrenor.roamshield.engine.interfaces.ISystemTimer;
import com.obrenor.roamshield.engine.interfaces.SystemRunnableTask;
import com.obrenor.roamshield.engine.messages.AcknowledgeMessage;
import com.obrenor.roamshield.engine.messages.ActivateMessage;
import com.obrenor.roamshield.engine.messages.DeactivateMessage;
import com.obrenor.roamshield.engine.messages.ForwardingActiveMessage;
import com.obrenor.roamshield.engine.messages.ForwardingOptionsMessage;
import com.obrenor.roamshield.engine.messages.GeoEventMessage;
import com.obrenor.roamshield.engine.messages.ReportCallMessage;
import com.obrenor.roamshield.engine.messages.ReportOutgoingSMS;
import com.obrenor.roamshield.engine.messages.SMSReceivedMessage;
import com.obrenor.roamshield.engine.messages.SimChangedMessage;
import com.obrenor.roamshield.engine.messages.SimRemovedMessage;
import com.obrenor.roamshield.engine.messages.interfaces.IActivateDeactivateMessage;
import com.obrenor.roamshield.engine.messages.interfaces.ISimRemovedOrChangedMessage;
import com.obrenor.roamshield.engine.queues.interfaces.IMessageQueues;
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
import com.obrenor.roamshield.engine.rms.responses.ShowAddLandlineResponse;
import com.obrenor.roamshield.engine.rms.responses.UploadLogsToServerResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TalralixEngine implements ITalralixEngine {
    
    private static final String TAG = TalralixEngine.class.getSimpleName();
    
    public static final String version = "1.0.0";
    private static final String NETWORK_ACCESSIBLE_NOTIFICATION_TITLE = "Network is not accessible.";
    private static final String NETWORK_ACCESSIBLE_NOTIFICATION_BODY = "Cannot send ReportCall message to server.";
    private static final String MULTIRING = "Multiring";
    
    private EngineType engineType;
    
    public volatile ISystem system;
    private volatile IMessageQueues messageQueues;
    
    private String did = ""; // Forwarding target, stored when call forwarding is activated.
    
    private volatile EngineState engineState = EngineState.WAITING_FOR_MSISDN;
    
    private String hsim = "";
    
    private boolean deviceForwarding;
    
    private volatile boolean isCallForwardingIsActive;
    
    public volatile boolean fetchingMessages = false;
    private volatile boolean isAuthRequestFinished = false;
    
    private Forward forward;
    
    public static final String senderId = "YOUR_GCM_SENDER_ID"; // Google-only.
    
    private String gcmRegId;
    
    private volatile UnforwardInMessage unforwardInMessage;
    private volatile UnForwardOnDeactivateWithoutConnectivityMessage unForwardOnDeactivateMessage;
    
    private volatile RouteIncomingSMSMessage routeIncomingSMSMessage;
    private volatile IRMS irms;
    
    private volatile ISystemTimer rejectTimeoutTimer;
    private volatile ReportCallsMessage reportCallsMessage;
    private volatile ISystemTimer unforwardTimer;
    private volatile ISystemTimer fetchTimer;
    private Object deactivateForwardingLock = new Object();
    
    //All accesses to processedMessagesIds should be enclosed with a processMessageIdsLock synchronized block
    private Object processMessageIdsLock = new Object();
    private volatile List<String> processedMessagesIds = new ArrayList<String>();
    private volatile List<String> listOfActiveCalls = new CopyOnWriteArrayList<String>();
    
    public static final int defaultCommandTimeout = 30;
    public static final String defaultDeactivateForwardingCommand = "##21#";
    
    private volatile ITalralixEngineListener talralixEngineListener; // Callback listener for the API methods.
    
    private volatile IInternalEngineListener internalEngineListener;
    
    private TalralixEngine(ISystem system)
    {
    }
    
    public static TalralixEngine getInstance(ISystem system, IMessageQueues queues) {
        return getInstance(system, queues, EngineType.REGULAR);
    }
    
    public static TalralixEngine getInstance(ISystem system, IMessageQueues queues, EngineType engineType) {

        TalralixEngine instance = new TalralixEngine(system);
        instance.engineType = engineType;
        system.setEngine(instance, engineType);
        
        queues.restoreQueues();
        instance.messageQueues = queues;
        
        instance.system = system;
        
        // State (e.g. WAITING_FOR_MSISDN)
        //Retrieve the engine state from SharedPreferences
        instance.engineState = SharedPreferencesManager.getInstance(instance.getEngineType()).restoreEngineState();
        if(instance.engineState.equals(EngineState.EXIT)){
            instance.engineState = EngineState.WAITING_FOR_MSISDN;
        }
        
        // DID
        //Retrieve the Did from SharedPreferences
        instance.did = SharedPreferencesManager.getInstance(instance.getEngineType()).restoreDid();
        
        instance.forward = SharedPreferencesManager.getInstance(instance.getEngineType()).restoreForwarding();
        
        instance.hsim = SharedPreferencesManager.getInstance(instance.getEngineType()).restoreHsim();
        
        instance.unForwardOnDeactivateMessage = SharedPreferencesManager.getInstance(instance.getEngineType()).restoreUnForwardOnDeactivateWithoutConnectivity();
        
        instance.routeIncomingSMSMessage = SharedPreferencesManager.getInstance(instance.getEngineType()).restoreRouteIncomingSMSMessage();
        
        // Send out leftover messages.
        if (!instance.messageQueues.isAllQueuesEmpty()) {
            // Start up exponential back off timer, to clean out left over messages.
            instance.system.onMessageExponentialBackoffReset();
            instance.system.onMessageExponentialBackoff();
        }
        instance.deviceForwarding = system.isCallForwardingActive();
        
        if(instance.engineState == EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING){
            instance.setCallForwardingIsActive(true);
        } else{
            instance.setCallForwardingIsActive(false);
        }
        instance.unforwardInMessage = SharedPreferencesManager.getInstance(instance.getEngineType()).restoreUnforwardInMessage();
        if(instance.unforwardInMessage.getDelay() > 0){
            instance.startUnforwardTimer(instance.unforwardInMessage.getDelay());
        }
        
        FetchInMessage fetchInMessage = SharedPreferencesManager.getInstance(instance.getEngineType()).restoreFetchInMessage();
        if(fetchInMessage.getPeriod() > 0 ){
            instance.startFetchTimer(fetchInMessage.getPeriod());
        }
        instance.reportCallsMessage = SharedPreferencesManager.getInstance(instance.getEngineType()).restoreReportCallsMessage();
        
        return instance;
    }
    
    @Override
    public void init(IRMS irms, String gcmRegId) throws DeviceNotSupportedException, EngineMissconfiguredException, EngineServerError, RequestSentToServerException, TalralixEngineException
    {
        this.irms = irms;
        this.gcmRegId = gcmRegId;
        try{
            String sudid = getSudid();
            if (sudid.equals("") || engineType.equals(EngineType.D_AND_V)) {
                sudid = irms.callHello(system.getUUID(),
                        system.getOs(),
                        system.getOsVersion(),
                        system.getHardware(),
                        gcmRegId,
                        system.getAppName(),
                        system.getAppVersion(),
                        system.getImsi(),
                        system.getIccid(),
                        system.getDataRoaming(),
                        system.getLocation(),
                        system.getNetworkOperator(),
                        system.getIMEI(),
                        system.isPhone(),
                        system.getDeviceType());
                if(sudid.equals(ServerResponse.SERVER_ERROR.getValue()) || sudid.equals(ServerResponse.UNKNOWN_SUDID.getValue())){
                    handleUnknownSUDIDandServerErrorsWithExit(sudid, true);
                }else{
                    setSudid(sudid);
                }
            }
        }catch(IOException e){
            e.printStackTrace();
            String iccid = system.getIccid();
            if(iccid != null && !iccid.equals("")){
                throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
            }else{
                throw new EngineServerError("Please insert your home network SIM, turn on data connection, and try again");
            }
        }catch (TalralixEngineException e) {
            if(e instanceof ExitNowException){
                engineState = EngineState.EXIT;
                setSudid("");
            }
            throw e;
        }
    }

    public void init(IRMS irms, String gcmRegId, boolean isAuthOnHello) throws DeviceNotSupportedException, EngineMissconfiguredException, EngineServerError, RequestSentToServerException, TalralixEngineException
    {
        this.irms = irms;
        this.gcmRegId = gcmRegId;
        try{
            String sudid = getSudid();
            if (sudid.equals("") || engineType.equals(EngineType.D_AND_V)) {
                Map<String, Object> map = new HashMap<String, Object>();
                if(isAuthOnHello){
                    map = irms.callHelloWithAuth(system.getUUID(),
                            system.getOs(),
                            system.getOsVersion(),
                            system.getHardware(),
                            gcmRegId,
                            system.getAppName(),
                            system.getAppVersion(),
                            system.getImsi(),
                            system.getIccid(),
                            system.getDataRoaming(),
                            system.getLocation(),
                            system.getNetworkOperator(),
                            system.getIMEI(),
                            system.isPhone(),
                            system.getDeviceType());
                    sudid = (String) map.get("sudid");
                }else{
                    sudid = irms.callHello(system.getUUID(),
                            system.getOs(),
                            system.getOsVersion(),
                            system.getHardware(),
                            gcmRegId,
                            system.getAppName(),
                            system.getAppVersion(),
                            system.getImsi(),
                            system.getIccid(),
                            system.getDataRoaming(),
                            system.getLocation(),
                            system.getNetworkOperator(),
                            system.getIMEI(),
                            system.isPhone(),
                            system.getDeviceType());
                }
                if(sudid.equals(ServerResponse.SERVER_ERROR.getValue()) || sudid.equals(ServerResponse.UNKNOWN_SUDID.getValue())){
                    handleUnknownSUDIDandServerErrorsWithExit(sudid, true);
                }else{
                    setSudid(sudid);
                }
                if(isAuthOnHello){
                    Credentials credentials = getCredentialsFromAuthResponse((RMSAuthenticationResponse) map.get("authRequest"), true);
                    Object list = map.get("forwarding_options");
                    if(list instanceof List){
                        SharedPreferencesManager.getInstance().storeForwardingOptions((List<String>) list);
                    }
                    SharedPreferencesManager.getInstance().storeRegionCode((String) map.get("regionCode"));
                    if (internalEngineListener != null) {
                        internalEngineListener.authenticatedOnHello(credentials);
                    }
                }
            }
        }catch(IOException e){
            e.printStackTrace();
            String iccid = system.getIccid();
            if(iccid != null && !iccid.equals("")){
                throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
            }else{
                throw new EngineServerError("Please insert your home network SIM, turn on data connection, and try again");
            }
        }catch (TalralixEngineException rms) {
            if(rms instanceof ExitNowException){
                engineState = EngineState.EXIT;
                setSudid("");
            }
            throw rms;
        }
    }
    
    
    @Override
    public void sendGCMRegId(String regId) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        gcmRegId = regId;
        
        String sudid;
        try {
            sudid = getSudid();
            int time = 0;
            while (TextUtils.isEmpty(sudid)) {
                try {
                    Thread.sleep(100);
                    sudid = getSudid();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
    
                time += 100;
                if (time > 10000) {
                    RLog.da(TAG, "Didn't got sudid");
                    if (talralixEngineListener != null) {
                        talralixEngineListener.onDisplayMessage("Temporary server error - please try again");
                    }
                    return;
                }
            }
            
            sudid = irms.callHello(sudid,
                    system.getUUID(),
                    system.getOs(),
                    system.getOsVersion(),
                    system.getHardware(),
                    regId,
                    system.getAppName(),
                    system.getAppVersion(),
                    system.getImsi(),
                    system.getIccid(),
                    system.getDataRoaming(),
                    system.getLocation(),
                    system.getNetworkOperator(),
                    system.isPhone(),
                    system.getDeviceType());
            handleUnknownSUDIDandServerErrorsWithExit(sudid, true);
        } catch (IOException e) {
            e.printStackTrace();
            String iccid = system.getIccid();
            if (iccid != null && !iccid.equals("")) {
                throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
            } else {
                throw new EngineServerError("Please insert your home network SIM, turn on data connection, and try again");
            }
        }
    }
    
    /**
     * Sends the identity of the user (their MSISDN) to the server.
     */
    @Override
    public void authenticationRequest(String msisdn) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        try {
            isAuthRequestFinished = false;
            String sudid = getSudid();
            if (sudid.equals("") || engineType.equals(EngineType.D_AND_V)) {
                try {
                    init(irms, gcmRegId);
                } catch (DeviceNotSupportedException e) {
                    e.printStackTrace();
                } catch (EngineMissconfiguredException e) {
                    e.printStackTrace();
                }
            }
    
            RMSDefaultResponse response;
            String hsimToStore = system.getIccid();
            try {
                response = irms.callAuthenticationRequest(getSudid(),
                        msisdn,
                        system.getImsi(),
                        hsimToStore,
                        system.getDataRoaming(),
                        system.getLocation(),
                        system.getNetworkOperator(),
                        system.getAppName(),
                        system.isCallForwardingActive(),
                        system.isPhone());
            } catch (IOException e) {
                e.printStackTrace();
                throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
            }
    
            try {
                if (response.getResponse().equals(ServerResponse.OPERATOR_FULLY_SUPPORTED)) {
                    hsim = hsimToStore;
                    RLog.d(TAG, engineType + " engine operator fully supported on authentication request");
                    changeEngineState(EngineState.WAITING_FOR_PINCODE, "");
                } else {
                    handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
                }
            } catch (EngineServerError sme) {
                throw sme;
            } finally {
                processEngineMessages(response.getMessages());
            }

        }finally {
            isAuthRequestFinished = true;
        }
    }

    @Override
    public Credentials authenticationResponse(String pincode) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        return authenticationResponse(pincode, null);
    }
    
    private boolean isMultiringEngine()
    {
        return system.getAppName().equals("ObrenorMultiring")   ||
                system.getAppName().equals("Vokee4Landline")  ||
                system.getAppName().equals("Vokee4ViberForking") ||
                system.getAppName().equals("iChoose");
    }

    /**
     * Sends the pincode the user has received and got in response from authenticationRequest.
     *
     * @param pincode
     */
    @Override
    public Credentials authenticationResponse(String pincode, String login) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        ISystemTimer systemTimer = system.getNewSystemTimer();
        systemTimer.scheduleAndWaitFor(new SystemRunnableTask() {
            @Override
            public boolean run() throws RequestSentToServerException {
                return isAuthRequestFinished;
            }
        }, 500);

        Credentials credentials;
        if (engineType.equals(EngineType.D_AND_V)) {
            credentials = null;
        } else {
            try {
                RMSAuthenticationResponse response =
                        irms.callAuthenticationResponse(getSudid(), pincode,
                                system.getImsi(),
                                system.getIccid(),
                                login,
                                system.getDataRoaming(),
                                system.getLocation(),
                                system.getNetworkOperator());
    
                credentials = getCredentialsFromAuthResponse(response, false);
            } catch (IOException e) {
                e.printStackTrace();
                throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
            }
        }
    
        return credentials;
    }
    
    /**
     * Returns the current state of the engine.
     */
    @Override
    synchronized public EngineState getEngineState() {
        return engineState;
    }
    
    @Override
    public ActivateSessionResponse activateSession(String skypeId) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        return activateSession(
                getSudid(),
                system.getImsi(),
                system.getIccid(),
                skypeId,
                system.getDataRoaming(),
                system.getNetworkOperator(),
                system.getLocation(),
                system.getConnectionType(),
                false);
    }

    private ActivateSessionResponse activateSession(String sudid,
                                                    String imsi,
                                                    String iccid,
                                                    String skypeId,
                                                    boolean dataRoaming,
                                                    String networkOperator,
                                                    Location location,
                                                    ConnectionType connectionType,
                                                    boolean backgroundOperation) throws EngineServerError, RequestSentToServerException, TalralixEngineException {

        ActivateSessionResponse activeSessionResponse;
        if (engineType.equals(EngineType.D_AND_V)) {
            activeSessionResponse = null;
        } else {
            try {
                RMSActivateSessionResponse response;
                try {
                    // Process queues that must run first
                    sendAcknowledgeMessagesQueue();
                    sendForwardingActiveQueue();
                    sendSimChangedQueue();
                    sendForwardingOptionsQueue();
                    
                    boolean activateSession = true;
                    if (messageQueues.getActivateDeactivateQueueSize() > 0) {
                        //Check if deactivate command is in queue
                        IActivateDeactivateMessage message = messageQueues.popActivateDeactivateMessage();
                        if (message instanceof DeactivateMessage) {
                            messageQueues.pushActivateDeactivateMessage(message);
                            activateSession = false;
                        }
                    }


                    if (activateSession) {
                        response = irms.callActivateSession(sudid, imsi, iccid, skypeId, dataRoaming, networkOperator, location, connectionType, system.isCallForwardingActive(), system.isUssdResponseActive(), system.getIsOnVibrate());
                    } else {
                        throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
                }

                addToAcknowledgeMessagesQueue(response.getMessages());

                try {
                    // Set engine state.
                    if (response.getResponse().equals(ServerResponse.NO_DID)) {
                        throw new EngineServerError("NoDID - please retry");
                    } else if (response.getResponse().equals(ServerResponse.SIM_ACTIVE_IN_ANOTHER_DEVICE)) {
                        throw new EngineServerError("Registered SIM is active in another device - insert sim that was registered with this device");
                    } else if (response.getResponse().equals(ServerResponse.NO_SIM_REGISTERED_WITH_DEVICE)) {
                        RLog.d(TAG, engineType + " engine no sime registered with device on activate session");
                        changeEngineState(EngineState.WAITING_FOR_MSISDN, "");
                        throw new EngineServerError("Current SIM is not registered with this device - register this SIM please");
                    } else if (response.getResponse().equals(ServerResponse.PLEASE_ACTIVATE_SERVICE_WITH_HOME_SIM)) {
                        throw new EngineServerError("Please activate service with your original SIM in the phone. After service is active, you can change your sim card again and receive your calls.");
                    } else {
                        handleUnknownSUDIDandServerErrorsWithExit(response.getResponse().getValue(), true);
                    }
                } catch (EngineServerError ex) {
                    throw ex;
                } finally {
                    processEngineMessages(response.getMessages());
                }

                activeSessionResponse = new ActivateSessionResponse(response.getResponse(), response.getDid());

            } catch (EngineServerError e) {
                if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                    if(!backgroundOperation){
                        if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") && (system.getIccid() == null || system.getIccid().equals(""))){
                            if (talralixEngineListener != null) {
                                if (system.isInTheAirplaneMode()) {
                                    talralixEngineListener.onDisplayMessageWithUserApproval("Please switch off Airplane mode in your phone's settings and try again", Translate.isRightToLeft());
                                } else {
                                    talralixEngineListener.onDisplayMessageWithUserApproval("Please insert your home network SIM, turn on data connection, and try again", Translate.isRightToLeft());
                                }
                            }
                        }else{
                            if (talralixEngineListener != null) {
                                talralixEngineListener.onDisplayMessageWithUserApproval(e.getMessage(), Translate.isRightToLeft());
                            }
                        }
                    }
                    activeSessionResponse = null;
                }else{
                    throw e;
                }
            }
        }
        return activeSessionResponse;
    }
    
    /**
     * Activates a session with an empty Skype id.
     */
    @Override
    public ActivateSessionResponse activateSession() throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        return activateSession("");
    }

    private void forwardingActive(boolean forwardingActive, String ussdResponse) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        if (!engineType.equals(EngineType.D_AND_V)) {
            try {
                try {
                    if(irms ==null){
                        throw new IOException();
                    }
                    RMSDefaultResponse response = irms.callForwardingActive(getSudid(),
                            did,
                            forwardingActive,
                            system.getImsi(),
                            system.getIccid(),
                            system.getDataRoaming(),
                            system.getLocation(),
                            system.getNetworkOperator(),
                            system.getConnectionType(),
                            ussdResponse);
                    processEngineMessages(response.getMessages());
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
                }
            }catch(EngineServerError e){
                if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                    messageQueues.pushForwardingActiveMessage(new ForwardingActiveMessage(getSudid(), did, forwardingActive, ussdResponse));
                    system.onMessageExponentialBackoffReset();
                    system.onMessageExponentialBackoff();
                    throw e;
                }
            }
        }
    }



    private boolean handleOnMessageServerErrorAndSudid(String response) throws IOException, RequestSentToServerException, TalralixEngineException {
        boolean exit = false;
        if (response.equals(ServerResponse.SERVER_ERROR.getValue())) {
            if (talralixEngineListener != null) {
                talralixEngineListener.onDisplayMessage("Temporary server error - please try again");
                RLog.da("SERVER ERROR", "SERVER ERROR");
            }
        } else if (response.equals(ServerResponse.UNKNOWN_SUDID.getValue())) {
            if(engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING)){
                //Deactivate call forwarding
                deactivateCallForwardingAndSendQueue(defaultDeactivateForwardingCommand, defaultCommandTimeout);
            }
            RLog.d(TAG, engineType + " engine unknown sudid");
            changeEngineState(EngineState.WAITING_FOR_MSISDN, "Your phone number was registered in another device. This device is now unregistered - you can always re-register it.");
            setSudid("");
            exit = true;
        }
        return exit;
    }

    private boolean sendForwardingActiveQueue() throws RequestSentToServerException, TalralixEngineException {
        boolean success = true;
        if(messageQueues != null){
            int count = messageQueues.getForwardingActiveQueueSize();
            for (int i = 0; i < count; i++) {
                try {
                    ForwardingActiveMessage message = messageQueues.popForwardingActiveMessage();
                    forwardingActive(message.isForwardingActive(), message.getUssdResponse());
                } catch (EngineServerError e) {
                    e.printStackTrace();
                    if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                        success &= false;
                    }
                }
            }
        }
        return success;
    }

    private boolean sendSimChangedQueue() throws RequestSentToServerException, TalralixEngineException {
        boolean success = true;
        int count = messageQueues.getSimRemovedOrChangedQueueSize();
        for (int i = 0; i < count; i++) {
            try {
                ISimRemovedOrChangedMessage message = messageQueues.popSimRemovedOrChangedMessage();
                if (message instanceof SimChangedMessage) {
                    SimChangedMessage changedMessage = (SimChangedMessage) message;
                    userChangedSim(changedMessage.getImsi(), changedMessage.getIccid(), changedMessage.getLocation());
                } else if (message instanceof SimRemovedMessage) {
                    userRemovedSim();
                } else {
                    messageQueues.pushSimRemovedOrChangedMessage(message);
                }
            } catch (EngineServerError e) {
                e.printStackTrace();
                if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                    success &= false;
                }
            }
        }
        return success;
    }

    private boolean sendForwardingOptionsQueue() throws RequestSentToServerException, TalralixEngineException {
        boolean success = true;
        int count = messageQueues.getForwardingOprionsQueueSize();
        for (int i = 0; i < count; i++) {
            try {
                ForwardingOptionsMessage message = messageQueues.popForwardingOprionsMessage();
                forwardingOptions(message.getOptions());
            } catch (EngineServerError e) {
                e.printStackTrace();
                if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                    success &= false;
                }
            }
        }
        return success;
    }

    private boolean sendActivateDeactivateQueue() throws RequestSentToServerException, TalralixEngineException {
        boolean success = true;
        int count = messageQueues.getActivateDeactivateQueueSize();
        for (int i = 0; i < count; i++) {
            try {
                IActivateDeactivateMessage message = messageQueues.popActivateDeactivateMessage();
                if (message instanceof ActivateMessage) {
                    ActivateMessage activateMessage = (ActivateMessage) message;
                    ActivateSessionResponse response = activateSession(getSudid(), system.getImsi(), system.getIccid(), activateMessage.getSkypeId(), system.getDataRoaming(), system.getNetworkOperator(), system.getLocation(), system.getConnectionType(), true);
                    if (response == null) {
                        throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
                    }
                } else if (message instanceof DeactivateMessage) {
                    DeactivateMessage deactivateMessage = (DeactivateMessage) message;
                    try {
                        deactivateServiceCall(deactivateMessage.getReason(), 0);
                    } catch (IOException e) {
                        throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
                    }
                } else {
                    messageQueues.pushActivateDeactivateMessage(message);
                }
            } catch (EngineServerError e) {
                e.printStackTrace();
                if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                    success &= false;
                }
            }
        }
        return success;
    }

    private boolean sendSMSReceivedQueue() throws RequestSentToServerException, TalralixEngineException {
        boolean success = true;
        int count = messageQueues.getSMSReceivedQueueSize();
        for (int i = 0; i < count; i++) {
            try {
                SMSReceivedMessage message = messageQueues.popSMSReceivedMessage();
                smsReceived(message.getTimestamp(), message.getContent(), message.getFromMSISDN());
            } catch (EngineServerError e) {
                e.printStackTrace();
                if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                    success &= false;
                }
            }
        }
        return success;
    }

    private boolean sendAcknowledgeMessagesQueue() throws RequestSentToServerException, TalralixEngineException {
        boolean success = true;
        int count = messageQueues.getAcknowledgeMessagesQueueSize();
        for (int i = 0; i < count; i++) {
            try {
                AcknowledgeMessage message = messageQueues.popAcknowledgeMessage();
                acknowledgeMessages(message.getIds());
            } catch (EngineServerError e) {
                e.printStackTrace();
                if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                    success &= false;
                }
            }
        }
        return success;
    }

    private boolean sendGeoEventQueue() throws RequestSentToServerException, TalralixEngineException {
        boolean success = true;
        int count = messageQueues.getGeoEventQueueSize();
        for (int i = 0; i < count; i++) {
            try {
                GeoEventMessage message = messageQueues.popGeoEventMessage();
                sendGeoEventMessage(message);
            } catch (EngineServerError e) {
                e.printStackTrace();
                if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                    success &= false;
                }
            }
        }
        return success;
    }

    private boolean sendReportOutgoingSMSQueue() throws RequestSentToServerException, TalralixEngineException {
        boolean success = true;
        try {
            ReportOutgoingSMS message = messageQueues.popReportOutgoingSMSMessage();
            sendReportOutgoingSMSMessage(message);
        }catch (EngineServerError e){
            e.printStackTrace();
            if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                success &= false;
            }
        }
        return success;
    }

    
    @Override
    public void sendGeoEventMessage(GeoEventMessage message) throws EngineServerError, RequestSentToServerException, TalralixEngineException {

        if (message != null) {
            try {
                try {
                    if(irms == null){
                        throw new RuntimeException("irms is null");
                    }
                    
                    RMSDefaultResponse response = irms.callGeoEvent(message.getId(), message.getType().toString(), getSudid(), system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getLocation(), system.getNetworkOperator(), system.getConnectionType());
                    try {
                        handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
                    } catch (EngineServerError e) {
                        throw e;
                    } finally {
                        processEngineMessages(response.getMessages());
                    }
                } catch (IOException e) {
                    throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
                }
            } catch(EngineServerError e){
                if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                    messageQueues.pushGeoEventMessage(message);
                    system.onMessageExponentialBackoffReset();
                    system.onMessageExponentialBackoff();
                }else{
                    throw e;
                }
            }

            if (message.getType().equals(FenceType.in) && internalEngineListener != null) {
                RLog.da(TAG, engineType + " internalEngineListener.geoEvent()");
                internalEngineListener.geoEvent();
            }
        }
    }
    
    /**
     * To be called when a push notification is received.
     */
    @Override
    synchronized public void onMessage() {
        system.log(TAG, engineType + " onMessage()");
        fetchingMessages = true;
        system.runBackgroundTask(new SystemRunnableTask()
        {
            @Override
            public boolean run() throws RequestSentToServerException, TalralixEngineException
            {
                boolean success = true;
                boolean resetBackoff = false;
                try {
                    // We have to fetch all data from queues first
                    success &= sendAcknowledgeMessagesQueue();
    
                    success &= sendForwardingActiveQueue();
    
                    success &= sendSimChangedQueue();
    
                    success &= sendForwardingOptionsQueue();
    
                    success &= sendActivateDeactivateQueue();
    
                    success &= sendSMSReceivedQueue();
    
                    success &= sendGeoEventQueue();
    
                    success &= sendReportOutgoingSMSQueue();
    
                    if (engineType.equals(EngineType.REGULAR)) {
                        FetchMessagesResponse response = irms.callFetchMessages(
                                getSudid(),
                                version,
                                system.getAppVersion(),
                                system.getConnectionType(),
                                system.getImsi(),
                                system.getIccid(),
                                system.getDataRoaming(),
                                system.getLocation(),
                                system.getNetworkOperator()
                        );
                        List<AbstractMessage> abstractMessages = response.getMessages();
                        addToAcknowledgeMessagesQueue(abstractMessages);
    
                        processEngineMessages(abstractMessages);
    
                        ServerResponse serverResponse = response.getResponse();
    
                        if (!handleOnMessageServerErrorAndSudid(serverResponse.getValue()) && success) {
                            resetBackoff = true;
                        }
                    } else {
                        resetBackoff = true;
                    }

                } catch (IOException e) {
                    system.onMessageExponentialBackoff();
                    return true;
                } finally {
                    fetchingMessages = false;
                }
                if (resetBackoff) {
                    system.onMessageExponentialBackoffReset();
                }
                return true;
            }
        });
    }

    private RMSDefaultResponse acknowledgeMessages(List<String> acknowledgeList) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        RMSDefaultResponse response = null;
        try {

            try {
                if (acknowledgeList.size() > 0) {
                    response = irms.callAcknowledgeMessages(getSudid(), acknowledgeList, system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getLocation(), system.getNetworkOperator(), system.getConnectionType());
                    List<AbstractMessage> messages = new ArrayList<>();
                    if(response.getMessages() != null) {
                        messages.addAll(response.getMessages());
                        addToAcknowledgeMessagesQueue(messages);
                    }
                    processEngineMessages(messages);
                    if(handleOnMessageServerErrorAndSudid(response.getResponse().getValue())){
                        response = null;
                    }
                }
            } catch (IOException e) {
                throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
            }
        } catch(EngineServerError e){
                if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                    messageQueues.pushAcknowledgeMessage(new AcknowledgeMessage(acknowledgeList));
                    system.onMessageExponentialBackoffReset();
                    system.onMessageExponentialBackoff();
                    throw e;
                }
        }
        return response;
    }

    private void addToAcknowledgeMessagesQueue(List<AbstractMessage> acknowledgeList) throws RequestSentToServerException, TalralixEngineException {
        if (acknowledgeList != null && acknowledgeList.size() > 0) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < acknowledgeList.size(); i++) {
                String id = acknowledgeList.get(i).getId();
                if (id != null) {
                    list.add(id);
                }
            }
            messageQueues.pushAcknowledgeMessage(new AcknowledgeMessage(list));
        }
        sendAcknowledgeMessagesQueue();
    }

    /**
     * Deactivates the service, so that calls are no longer forwarded, and resets the app to the enabled but disassociated state.
     * Returns true if deactivation has been completed, otherwise deactivation message has been queued.
     */
    @Override
    public boolean deactivateService(String reason) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        boolean result = false;
        try {
            result = deactivateServiceCall(reason, 0);
        } catch (IOException e) {
        }
        return result;
    }
    
    /**
     * Deactivates the service, so that calls are no longer forwarded, and resets the app to the enabled but disassociated state.
     * Returns true if deactivation has been completed, otherwise deactivation message has been queued.
     */
    @Override
    public boolean deactivateService(String reason, int mutingInterval) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        boolean result = false;
        try {
            result = deactivateServiceCall(reason, mutingInterval);
        } catch (IOException e) {
        }
        return result;
    }

    private boolean deactivateServiceCall(String reason, int mutingInterval) throws IOException, EngineServerError, RequestSentToServerException, TalralixEngineException {
        boolean deactivated;

        if (engineType.equals(EngineType.D_AND_V)) {
            deactivated = false;
        } else {
            try {
                RMSDefaultResponse response;
                try {
                    // Process queues that must run first
                    sendAcknowledgeMessagesQueue();
                    sendForwardingActiveQueue();
                    sendSimChangedQueue();
                    sendForwardingOptionsQueue();
                    boolean deactivateService = true;
                    if (messageQueues.getActivateDeactivateQueueSize() > 0) {
                        //Check if activate command is in queue
                        IActivateDeactivateMessage message = messageQueues.popActivateDeactivateMessage();
                        if (message instanceof ActivateMessage) {
                            deactivateService = false;
                        }
                    }
                    if (deactivateService) {
                        response = irms.callDeactivateService(getSudid(), reason, mutingInterval, system.getLocation(), system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType(), system.isUssdResponseActive());
                    } else {
                        return true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    // In case if errorMessage is available, iccid should be equal to iccid, that is specified in unForwardOnDeactivateMessage
                    if(unForwardOnDeactivateMessage != null && !(unForwardOnDeactivateMessage.getIccid().equals("") && unForwardOnDeactivateMessage.getDisplayIfWrongICCID().equals(""))) {
                        String currentIccid = system.getIccid();
                        system.log(TAG, engineType + " deactivate service ioexception: iccid: " + currentIccid + " enginestate: " + engineState);
                        if (currentIccid != null && currentIccid.equals(unForwardOnDeactivateMessage.getIccid())) {
                            // The iccid matches: remove call forwarding locally and queue the deactivation.
                            synchronized (deactivateForwardingLock) {
                                if (isCallForwardingIsActive) {
                                    boolean isForwardingDeactivated = deactivateCallForwardingAndSendQueue(unForwardOnDeactivateMessage.getCommand(), 30);
                                    if (!isForwardingDeactivated) {
                                        return false;
                                    }
                                }
                                RLog.d(TAG, engineType + " engine deactivate service call");
                                changeEngineState(EngineState.REGISTERED_NO_SESSION, "");
                                messageQueues.pushActivateDeactivateMessage(new DeactivateMessage(getSudid(), reason, system.getLocation()));
                                return true;
                            }
                        } else {
                            if (talralixEngineListener != null) {
                                if (system.isInTheAirplaneMode()) {
                                    system.log(TAG, engineType + " airplane mode");
                                    talralixEngineListener.onDisplayMessageWithUserApproval("Please switch off Airplane mode in your phone's settings and try again", Translate.isRightToLeft());
                                } else {
                                    system.log(TAG, engineType + " not airplane mode");
                                    talralixEngineListener.onDisplayMessageWithUserApproval(unForwardOnDeactivateMessage.getDisplayIfWrongICCID(), Translate.isRightToLeft());
                                }
                            }
                        }
                        return false;
                    } else {
                        system.log(TAG, engineType + " deactivate service ioexception");
                        throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
                    }
                }
                try {
                    handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
                } catch (EngineServerError e) {
                    throw e;
                } finally{
                    processEngineMessages(response.getMessages());
                }
                deactivated = true;
            } catch(EngineServerError e){
                if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                    messageQueues.pushActivateDeactivateMessage(new DeactivateMessage(getSudid(), reason, system.getLocation()));
                    system.onMessageExponentialBackoffReset();
                    system.onMessageExponentialBackoff();
                    throw new IOException();
                }else{
                    throw e;
                }
            }
        }
        return deactivated;
    }
    
    /**
     * Sets the ITalralixEngineListener placing callbacks on your side of the app.
     */
    @Override
    public void setTalralixEngineListener(ITalralixEngineListener listener) {
        this.talralixEngineListener = listener;
    }
    
    private void changeEngineState(EngineState engineState, String message) {
        this.engineState = engineState;
        SharedPreferencesManager.getInstance(getEngineType()).storeEngineState(this.engineState);
        RLog.d(TAG, engineType + " engine state changed: " + engineState.toString());
        if (talralixEngineListener != null) {
            talralixEngineListener.onEngineStateChanged(message);
        }
    }

    private void handleUnknownSUDIDandServerErrors(String serverMessage) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        handleUnknownSUDIDandServerErrorsWithExit(serverMessage, false);
    }

    private void handleUnknownSUDIDandServerErrorsWithExit(String serverMessage, boolean interruptCurrentProcess) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        if (serverMessage.equals(ServerResponse.SERVER_ERROR.getValue())) {
            if (talralixEngineListener != null) {
                if(interruptCurrentProcess){
                    talralixEngineListener.onDisplayMessage("Temporary server error - please try again");
                }
                RLog.da("SERVER ERROR", "SERVER ERROR");
            }
        } else if(serverMessage.equals(ServerResponse.SERVER_ERROR_REPORT_CALL.getValue())) {
            RLog.da("SERVER_ERROR_REPORT_CALL", "SERVER_ERROR_REPORT_CALL");
        } else if (serverMessage.equals(ServerResponse.UNKNOWN_SUDID.getValue())) {
            if(engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING)){
                //Deactivate call forwarding
                deactivateCallForwardingAndSendQueue(defaultDeactivateForwardingCommand, defaultCommandTimeout);
            }
            RLog.d(TAG, engineType + " engine unknown sudid");
            changeEngineState(EngineState.WAITING_FOR_MSISDN, "");
            setSudid("");
            throw new EngineServerError("Your phone number was registered in another device. This device is now unregistered - you can always re-register it.");
        }
    }
    
    @Override
    public void sendSMS(String msgUdid, String content, String toMsisdn) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        sendSMSCall(msgUdid, content, toMsisdn);
    }
    
    private void sendSMSCall(String msgUdid, String content, String toMsisdn) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        if (!engineType.equals(EngineType.D_AND_V)) {

            try {
                RMSDefaultResponse response = irms.callSendSMS(msgUdid, getSudid(), content, toMsisdn, system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getLocation(), system.getNetworkOperator(), system.getConnectionType());
                try {
                    handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
                    if (response.getResponse().equals(ServerResponse.NO_SIM_REGISTERED_WITH_DEVICE)) {
                        RLog.d(TAG, engineType + " engine no sim registered with device on send sms");
                        changeEngineState(EngineState.WAITING_FOR_MSISDN, "");
                        throw new EngineServerError("Current SIM is not registered with this device - register this SIM please");
                    }
                } catch (EngineServerError e) {
                    throw e;
                } finally {
                    processEngineMessages(response.getMessages());
                }
            } catch (IOException e) {
                throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
            }
        }
    }
    
    private UssdResponse activateCallForwarding(int timeoutSeconds) {
        UssdResponse result = system.activateCallForwarding(did, timeoutSeconds);
        setCallForwardingIsActive(result.isResult());
        return result;
    }
    
    private void addForwardingActiveMsgToQueue(boolean forwardingActive, String ussdResponse) {
        if (messageQueues != null){
            messageQueues.pushForwardingActiveMessage(new ForwardingActiveMessage(getSudid(), did, forwardingActive, ussdResponse));
        }
    }
    
    private void addForwardingActiveMsgToQueueAndSend(boolean forwardingActive, String ussdResponse) throws RequestSentToServerException, TalralixEngineException {
        addForwardingActiveMsgToQueue(forwardingActive, ussdResponse);
        sendForwardingActiveQueue();
    }

    protected void informServerWithForwardingStatus() throws RequestSentToServerException, TalralixEngineException {
        messageQueues.pushForwardingActiveMessage(new ForwardingActiveMessage(getSudid(), did, system.isCallForwardingActive(), ""));
        sendForwardingActiveQueue();
    }
    
    synchronized private boolean deactivateCallForwardingAndSendQueue(String code, int timeoutSeconds) throws RequestSentToServerException, TalralixEngineException {
        UssdResponse result = deactivateCallForwarding(code, timeoutSeconds);
        addForwardingActiveMsgToQueueAndSend(!result.isResult(), result.getResponse());
        return result.isResult();
    }
    
    private UssdResponse deactivateCallForwarding(String code, int timeoutSeconds) {
        UssdResponse result = system.deactivateCallForwarding(code, timeoutSeconds);
        setCallForwardingIsActive(!result.isResult());
        return result;
    }
    
    private void setDid(String did) {
        this.did = did;
        SharedPreferencesManager.getInstance(getEngineType()).storeDid(did);
    }
    
    private void setSudid(String sudid) {
        SharedPreferencesManager.getInstance(getEngineType()).storeSudid(sudid);
    }
    
    private String getSudid() {
        return SharedPreferencesManager.getInstance(getEngineType()).restoreSudid();
    }
    
    
    /**
     * To be called when user wants to keep or forward activated call.
     */
    public void setForwarding(Forward forward) {
        this.forward = forward;
        SharedPreferencesManager.getInstance(getEngineType()).storeForwarding(forward);
    }
    
    /**
     * To be called when user want do keep activated call.
     */
    @Override
    public void keep() throws RequestSentToServerException, TalralixEngineException {
        setForwarding(Forward.KEEP);
        List<String> list = new ArrayList<String>();
        list.add(Forward.KEEP.getValue());
        addToForwardingOptionsQueue(new ForwardingOptionsMessage(list));
    }

    private void addToForwardingOptionsQueue(ForwardingOptionsMessage message) throws RequestSentToServerException, TalralixEngineException {
        messageQueues.pushForwardingOprionsMessage(message);
        sendForwardingOptionsQueue();
    }
    
    /**
     * To be called when user want do forward activated call.
     */
    @Override
    public void forward() throws RequestSentToServerException, TalralixEngineException {
        setForwarding(Forward.FORWARD);
        List<String> list = new ArrayList<String>();
        list.add(Forward.FORWARD.getValue());
        addToForwardingOptionsQueue(new ForwardingOptionsMessage(list));
    }
    
    @Override
    public boolean isKeep() {
        return forward.equals(Forward.KEEP);
    }
    
    @Override
    public boolean isForward() {
        return forward.equals(Forward.FORWARD);
    }
    
    /**
     * Returns status of a possible already existing forwarding.
     */
    @Override
    synchronized public boolean isCallForwardingIsActive() {
        return isCallForwardingIsActive;
    }
    
    private void setCallForwardingIsActive(boolean callForwardingIsActive) {
        this.isCallForwardingIsActive = callForwardingIsActive;
    }
    
    @Override
    @Deprecated
    public void wifiConnected() {
    }
    
    @Override
    @Deprecated
    public void wifiDisconnected() {
    }
    
    @Override
    public boolean isForwardAvailable() {
        String currentSim = system.getIccid();
        return currentSim == null ? false : hsim.equals(currentSim);
    }
    
    @Override
    public boolean onSmsIntercepted(String msisdn, String content, Date timestamp) throws RequestSentToServerException, TalralixEngineException {
        if (talralixEngineListener != null && routeIncomingSMSMessage.isRouteToApp()) {
            talralixEngineListener.onGotSMS(msisdn, content, timestamp);
        }
        if (routeIncomingSMSMessage.isRouteToRMS()) {
            addToSMSReceivedQueue(msisdn, content, timestamp);
        }
        return routeIncomingSMSMessage.isRouteToDevice();
    }

    private void addToSMSReceivedQueue(String fromMSISDN, String content, Date timestamp) throws RequestSentToServerException, TalralixEngineException {
        messageQueues.pushSMSReceivedMessage(new SMSReceivedMessage(timestamp, content, fromMSISDN));
        sendSMSReceivedQueue();
    }
    
    private void processEngineMessages(List<AbstractMessage> messages) throws RequestSentToServerException, TalralixEngineException {
        RLog.d(TAG, engineType + " entered  processEngineMessages");
        if(messages != null){
            system.log(TAG, engineType + " messages.size: " + String.valueOf(messages.size()));
        }else{
            system.log(TAG, "list of messages is null");

            return;
        }
        boolean sendActiveForwardingQueue = false;
        List<AbstractMessage> copiedMessages = new ArrayList<>();
        copiedMessages.addAll(messages);
        for (AbstractMessage message : messages) {
            boolean found = false;
            String id = message.getId();
            if (id != null && ! id.equals("")) {
                synchronized (processMessageIdsLock) {
                    if (!processedMessagesIds.contains(id)) {
                        processedMessagesIds.add(id);
                        system.log(TAG, engineType + " processed messages does not contain id: " + id);
                    } else {
                        found = true;
                        system.log(TAG, engineType + " processed messages contains id: " + id);
                    }
                }
            }
            if (!found) {
                system.log(TAG, engineType + " Processing message with id: " + id + " name: " + message.getName());
                if (message.getName().equals(ServerResponse.GOT_SMS.getValue())) {
                    SMSMessage sms = (SMSMessage) message;
                    if(talralixEngineListener != null){
                        system.log(TAG, engineType + " got sms called for message id: " + id);
                        
                        talralixEngineListener.onGotSMS(sms.getMsisdn(), sms.getBody(), sms.getDateStamp());
                    }
                } else if (message.getName().equals(ServerResponse.SIM_UNREGISTERED.getValue())) {
                    RLog.d(TAG, engineType + " engine sim unregistered");

                    if (!(engineState == EngineState.WAITING_FOR_MSISDN || engineState == EngineState.WAITING_FOR_PINCODE))
                        changeEngineState(EngineState.WAITING_FOR_MSISDN, "");

                } else if (message.getName().equals(ServerResponse.SESSION_CLOSED.getValue())) {
                    if (!engineState.equals(EngineState.WAITING_FOR_MSISDN)) {
                        RLog.d(TAG, engineType + " engine session closed");
                        changeEngineState(EngineState.REGISTERED_NO_SESSION, ((SessionClosedMessage) message).getText());
                    }
                } else if(message.getName().equals(ServerResponse.SMS_DELIVERY_NOTIFICATION.getValue())){
                    SMSDeliveryNotification deliveryNotification = (SMSDeliveryNotification) message;
                    if(talralixEngineListener != null) {
                        talralixEngineListener.onSMSDelivered(deliveryNotification.getUdid(), deliveryNotification.getDatestamp());
                    }
                } else if (message.getName().equals(ServerResponse.APP_PLEASE_ACTIVATE_CALL_FORWARDING.getValue())) {
                    AppPleaseActivateCallForwarding activateMsg = (AppPleaseActivateCallForwarding) message;
                    if(activateMsg.getIccid() != null && activateMsg.getIccid().equals(system.getIccid()) && activateMsg.getCommandTimeout() > 0){
                        setDid(activateMsg.getDid());
                        UssdResponse result = activateCallForwarding(activateMsg.getCommandTimeout());
                        if(result.isResult()){
                            RLog.d(TAG, engineType + " engine call forwarding activated");
                            changeEngineState(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING, "");
                        }
                        addForwardingActiveMsgToQueue(result.isResult(), result.getResponse());
                        sendActiveForwardingQueue = true;
                    } else {
                        addForwardingActiveMsgToQueue(false,"");
                        sendActiveForwardingQueue = true;
                    }
                } else if (message.getName().equals(ServerResponse.DISPLAY_REACH_TEXT_WITH_USER_APPROVAL.getValue())) {
                    DisplayRichTextMessage displayRichTextMessage = (DisplayRichTextMessage) message;
                    for(AbstractMessage abMessage : copiedMessages){
                        if(abMessage.getName().equals(ServerResponse.EXIT.getValue())){
                            RLog.d(TAG, engineType + " Exit message found");
                            ExitNowResponse exitMessage = (ExitNowResponse) abMessage;
                            if(exitMessage.isExitNow()){
                                RLog.d(TAG, engineType + " Throw ExitNowException");
                                throw new ExitNowException(displayRichTextMessage);
                            }
                        }
                    }
                    if(talralixEngineListener != null){
                        talralixEngineListener.onDisplayMessageWithUserApproval(displayRichTextMessage.getContent(), Translate.isRightToLeft());
                    }
                } else if (message.getName().equals(ServerResponse.SHOW_USER_DIALOG.getValue())) {
                    ShowUserDialog showUserDialogMessage = (ShowUserDialog) message;
                    for(AbstractMessage abMessage : copiedMessages){
                        if(abMessage.getName().equals(ServerResponse.EXIT.getValue())){
                            RLog.d(TAG, engineType + " Exit message found");
                            ExitNowResponse exitMessage = (ExitNowResponse) abMessage;
                            if(exitMessage.isExitNow()){
                                RLog.d(TAG, engineType + " Throw ExitNowException");
                                throw new ExitNowException(showUserDialogMessage);
                            }
                        }
                    }
                    if(talralixEngineListener != null){
                        talralixEngineListener.onShowUserDialog(showUserDialogMessage);
                    }
                } else if (message.getName().equals(ServerResponse.SHOW_DEVICE_SETTINGS.getValue())) {
                    ShowDeviceSettings holder = (ShowDeviceSettings) message;
                    if(talralixEngineListener != null){
                        talralixEngineListener.onShowLandlineSettingsScreen(holder);
                    }
                } else if (message.getName().equals(ServerResponse.UA_FETCH_IN.getValue())) {
                    FetchInMessage fetchInMessage = (FetchInMessage) message;
                    SharedPreferencesManager.getInstance(getEngineType()).storeFetchInMessage(fetchInMessage);
                    startFetchTimer(fetchInMessage.getPeriod());
                } else if (message.getName().equals(ServerResponse.RING_LIST.getValue())) {
                    RingListMessage ringListMessage = (RingListMessage) message;
                    String callerId = ringListMessage.getCallerId();
                    String callUdid = ringListMessage.getCallUdid();
                    List<DestinationOnCall> ringList = ringListMessage.getRingList();
                    performUpdateDestinationsOverlay(true, callerId, callUdid, ringList);
                } else if (message.getName().equals(ServerResponse.UA_UNFORWARD_IN.getValue())) {
                    UnforwardInMessage unforwardInMessage = (UnforwardInMessage) message;
                    setUnforwardInMessage(unforwardInMessage);
                    startUnforwardTimer(this.unforwardInMessage.getDelay());
                } else if (message.getName().equals(ServerResponse.APP_PLEASE_CANCEL_CALL_FORWARDING.getValue())) {
                    AppPleaseCancelCallForwarding cancelMsg = (AppPleaseCancelCallForwarding) message;
                    if(cancelMsg.getIccid() != null && cancelMsg.getIccid().equals(system.getIccid())){
                        UssdResponse result = deactivateCallForwarding(cancelMsg.getCommand(), cancelMsg.getCommandTimeout());
                        addForwardingActiveMsgToQueue(!result.isResult(), result.getResponse());
                        sendActiveForwardingQueue = true;
                    } else {
                        addForwardingActiveMsgToQueue(true,"");
                        sendActiveForwardingQueue = true;
                    }
                } else if (message.getName().equals(ServerResponse.UNFORWARD_ON_DEACTIVATE_WITHOUT_CONNECTIVITY.getValue())) {
                    UnForwardOnDeactivateWithoutConnectivityMessage unForwardOnDeactivateMessage = (UnForwardOnDeactivateWithoutConnectivityMessage) message;
                    setUnForwardOnDeactivateMessage(unForwardOnDeactivateMessage);
                } else if (message.getName().equals(ServerResponse.ROUTE_INCOMING_SMS.getValue())) {
                    RouteIncomingSMSMessage _routeIncomingSMSMessage = (RouteIncomingSMSMessage) message;
                    boolean isUpdateEngine = false;
                    if(routeIncomingSMSMessage != null){
                        if(routeIncomingSMSMessage.isRouteToApp() != _routeIncomingSMSMessage.isRouteToApp()){
                            isUpdateEngine = true;
                        }
                    }else{
                        isUpdateEngine = true;
                    }
                    routeIncomingSMSMessage = _routeIncomingSMSMessage;
                    SharedPreferencesManager.getInstance(getEngineType()).storeRouteIncomingSMSMessage(routeIncomingSMSMessage);
    
                    if(isUpdateEngine){
                        RLog.d(TAG, engineType + " engine update engine state on route to app");
                        changeEngineState(engineState, "");
                    }
                } else if (message.getName().equals(ServerResponse.FORWARDING_ACTIVE.getValue())) {
                    ForwardingActiveResponse msg = (ForwardingActiveResponse) message;
                    if(msg.isForwardingStatus()) {
                        RLog.d(TAG, engineType + " engine forwarding active");
                        changeEngineState(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING, "");
                    }else{
                        if(engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING)){
                            RLog.d(TAG, engineType + " engine forwarding not active");
                            changeEngineState(EngineState.REGISTERED_ACTIVE_SESSION, "");
                        }
                    }
                } else if (message.getName().equals(ServerResponse.SESSION_OPENED.getValue())) {
                    if(!engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING)){
                        RLog.d(TAG, engineType + " engine session opened");
                        changeEngineState(EngineState.REGISTERED_ACTIVE_SESSION, "");
                    }
                } else if (message.getName().equals(ServerResponse.REPORT_CALLS.getValue())) {
                    ReportCallsMessage reportCallMessage = (ReportCallsMessage) message;
                    RLog.d(TAG, engineType + " processEngineMessages(): ReportCall message - " + reportCallMessage.serialize());
                    setReportCallsMessage(reportCallMessage);
    
                    RLog.d(TAG, "processEngineMessages REPORT_CALLS reportCallsMessage.isRejectnow() = " + reportCallMessage.isRejectnow());
                    RLog.d(TAG, "processEngineMessages REPORT_CALLS system.isPhoneRinging() = " + system.isPhoneRinging());
                    if (reportCallMessage.isRejectnow() && system.isPhoneRinging()) {
                        RLog.d(TAG, engineType + " should reject call NOW");
                        
                        if (system.getLastCallUdid(
                                system.getLastIncomingNumber()
                        ).equals(reportCallMessage.getUdidReject())) {
                            RLog.d(TAG, engineType + " about to reject call now");
                        }
                    }

                    String url = reportCallMessage.getSpeedCallUrl();
                    String port = reportCallMessage.getSpeedCallPort();
                    String tcpPort = reportCallMessage.getSpeedCallTcpPort();
                    String blob = reportCallMessage.getSpeedCallBlob();
                    String key = reportCallMessage.getSpeedCallKey();
                    String iv = reportCallMessage.getSpeedCallIV();
                    SpeedCallHolder.init(url, port, tcpPort, blob, key, iv);
                    if (!reportCallMessage.isReport()) {
                        SpeedCallHolder.init(null, null, null, null, null, null);
                    }
                } else if (message.getName().equals(ServerResponse.INVALIDATE_FORWARDING_OPTIONS.getValue())) {
                    try {
                        List<Destination> destList = getDestinationsList();
                        if(talralixEngineListener != null) {
                            talralixEngineListener.onDestinationsUpdate(destList);
                        }
                    } catch (EngineServerError ex) {
                        ex.printStackTrace();
                        system.log(TAG,engineType +" Could not fetch destination list on invalidateForwardingOptions message");
                    }
                } else if (message.getName().equals(ServerResponse.REPORT_FENCE.getValue())) {
                    ReportFenceMessage reportFenceMessage = (ReportFenceMessage) message;
                    SharedPreferencesManager.getInstance(getEngineType()).storeReportFenceMessage(reportFenceMessage);
                    if(reportFenceMessage.getFence().size() > 0){
                        system.registerAlaramManager();
                    }else{
                        system.unregisterAlarmManager();
                    }
                } else if (message.getName().equals(ServerResponse.DISPLAY_PUSH_GUI.getValue())) {
                    PushGUIMessage guiMessage = (PushGUIMessage) message;
                    int notificationId = 0;
                    if(message.getId() != null && !message.getId().isEmpty())notificationId = message.getId().hashCode();
                    system.buildGUINotification(notificationId,guiMessage.getTitle(), guiMessage.getBody(), guiMessage.getScreenToOpen());
                } else if (message.getName().equals(ServerResponse.REPORT_OUTGOING_SMS.getValue())) {
                    ReportOutgoingSMSMessage reportOutgoingSMSMessage = (ReportOutgoingSMSMessage) message;
                    RLog.da(TAG,engineType + " reportOutgoingSMSMessage: " + reportOutgoingSMSMessage.serialize() + " engineType: " + getEngineType());
                    SharedPreferencesManager.getInstance(getEngineType()).storeReportOutgoingSMSMessage(reportOutgoingSMSMessage);
                } else if (message.getName().equals(ServerResponse.SEND_SMS_FROM_CLIENT.getValue())) {
                    SendSMSFromClient sendSMSFromClientMessage = (SendSMSFromClient) message;
                    RLog.da(TAG,engineType + " SendSMSFromClient: destination =" + sendSMSFromClientMessage.getDestination() + " body: " + sendSMSFromClientMessage.getBody() + " engineType: " + getEngineType());
                    SmsManager smsManager = SmsManager.getDefault();
                    
                    try {
                        ArrayList<String> parts = smsManager.divideMessage(sendSMSFromClientMessage.getBody());
                        smsManager.sendMultipartTextMessage(sendSMSFromClientMessage.getDestination(), null, parts, null, null);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (message.getName().equals(ServerResponse.SEND_EMAIL.getValue())) {
                    SendEmail sendEmailMessage = (SendEmail) message;
                    RLog.da(TAG,engineType + " SendEmail: address =" + sendEmailMessage.getAddress() + " title: " + sendEmailMessage.getTitle() + " body: " + sendEmailMessage.getBody() + " engineType: " + getEngineType());
                    sendEmailMessage.sendEmail(system.getContext());

                } else if (message.getName().equals(ServerResponse.UPLOAD_LOGS_TO_SERVER.getValue())) {
                    RLog.da(TAG, engineType + " UploadLogsToServer");
                    UploadLogsToServerResponse uploadLogsToServerResponse = (UploadLogsToServerResponse) message;
                    if (uploadLogsToServerResponse.getCallUdid() != null && talralixEngineListener != null) {
                        talralixEngineListener.onUserAskedToUploadLogs(uploadLogsToServerResponse.getCallUdid(), uploadLogsToServerResponse.getDisposition());
                    }
                } else if (message.getName().equals(ServerResponse.CALL_NUMBER.getValue())) {
                    CallNumber callNumber = (CallNumber) message;
                    RLog.da(TAG,engineType + " SendEmail: number =" + callNumber.getNumber());
                    callNumber.callNumber(system.getContext());
                } else if (message.getName().equals(ServerResponse.DISPLAY_IN_CALL_SCREEN.getValue())) {
                    DisplayInCallScreenResponse inCallScreenResponse = (DisplayInCallScreenResponse) message;
                    boolean wasRunBefore = false;
                    for (String callUdid : listOfActiveCalls) {
                        if (callUdid.equals(inCallScreenResponse.getCallUdid())) {
                            wasRunBefore = true;
                        }
                    }
                    if (wasRunBefore) {
                        listOfActiveCalls.remove(inCallScreenResponse.getCallUdid());
                    } else {
                        // show in call screen
                        if (talralixEngineListener != null) {
                            talralixEngineListener.onDisplayInCallScreen(inCallScreenResponse.getCallerId(), inCallScreenResponse.getCallerName(), inCallScreenResponse.getCallUdid());
                        }
                    }
                } else if (message.getName().equals(ServerResponse.CLOSE_IN_CALL_SCREEN.getValue())) {
                    CloseInCallScreenResponse closeInCallScreenResponse = (CloseInCallScreenResponse) message;
                    if (closeInCallScreenResponse.getCallUdid() != null) {
                        listOfActiveCalls.add(closeInCallScreenResponse.getCallUdid());
                    }
                    if (talralixEngineListener != null){
                        talralixEngineListener.onCloseInCallScreen(closeInCallScreenResponse.getCallUdid());
                    }
                } else if (message.getName().equals(ServerResponse.CALL_ON_LANDLINE_ENDED.getValue())) {
                    CallOnLandlineEnded callOnLandlineEndedResponse = (CallOnLandlineEnded) message;
                    String callerId = callOnLandlineEndedResponse.getCallerId();
                    int duration = callOnLandlineEndedResponse.getDuration();
                    
                    system.changeCallLogToAnswered(callerId, duration);
                    
                    if (talralixEngineListener != null){
                        talralixEngineListener.onCallOnLandlineEnded(duration);
                    }
                } else if (message.getName().equals(ServerResponse.SEND_EVENT.getValue())) {
                    SendEvent sendEvent = (SendEvent) message;
                    String logId = sendEvent.getLogId();
                    String value = sendEvent.getValue();
                    
                    if (talralixEngineListener != null){
                        talralixEngineListener.logCustomEvent(logId, value);
                    }
                } else if (message.getName().equals(ServerResponse.SEND_REG_ID.getValue())) {
                    String regId = talralixEngineListener != null ? talralixEngineListener.getOrSendGCMRegId() : null;
                    RLog.da("TalralixEngine processEngineMessages", "got regId = " + regId);
                    
                    if (!TextUtils.isEmpty(regId)) {
                        try {
                            sendGCMRegId(regId);
                        } catch (EngineServerError engineServerError) {
                            engineServerError.printStackTrace();
                        }
                    }
                } else if (message.getName().equals(ServerResponse.CLIENT_SERVER_TIME_STAMPS.getValue())) {
                    ClientServerTimeStamps clientServerTimeStamps = (ClientServerTimeStamps) message;
                    long sentFromClient = clientServerTimeStamps.getSentFromClient();
                    long receivedOnServer = clientServerTimeStamps.getReceivedOnServer();
                    long sentFromServer = clientServerTimeStamps.getSentFromServer();
                    long currentTime = java.lang.System.currentTimeMillis();
    
                    RLog.da("TalralixEngine CLIENT_SERVER_TIME_STAMPS", "sentFromClient = " + sentFromClient);
                    RLog.da("TalralixEngine CLIENT_SERVER_TIME_STAMPS", "receivedOnServer = " + receivedOnServer);
                    RLog.da("TalralixEngine CLIENT_SERVER_TIME_STAMPS", "sentFromServer = " + sentFromServer);
                    RLog.da("TalralixEngine CLIENT_SERVER_TIME_STAMPS", "currentTime = " + currentTime);
    
                    if ((currentTime > sentFromClient) && (sentFromServer > receivedOnServer)) {
                        long timeToSend = ((currentTime - sentFromClient) - (sentFromServer - receivedOnServer)) / 2;
                        long delta = receivedOnServer - (sentFromClient + timeToSend);
                        SharedPreferencesManager.getInstance().storeClientServerTimeDelta(delta);
                        SharedPreferencesManager.getInstance().storeClientServerTimeToSend(timeToSend);
    
                        RLog.da("TalralixEngine CLIENT_SERVER_TIME_STAMPS", "timeToSend = " + timeToSend);
                        RLog.da("TalralixEngine CLIENT_SERVER_TIME_STAMPS", "delta = " + delta);
                    }
                } else if (message.getName().equals(ServerResponse.DIAL_NUMBER.getValue())) {
                    DialNumberResponse dialNumberResponse = (DialNumberResponse) message;
                    handleDialNumberMessage(dialNumberResponse);
                } else if (message.getName().equals(ServerResponse.SHOW_ADD_LANDLINE.getValue())) {
                    if (talralixEngineListener != null) {
                        ShowAddLandlineResponse showAddLandlineResponse = (ShowAddLandlineResponse) message;
                        talralixEngineListener.showAddLandlineNotification(showAddLandlineResponse.getTitle(), showAddLandlineResponse.getBody());
                    }
                } else {
                    system.log(TAG, engineType + " message with id: " + id + " already being processed");
                }
            }
        }
        if (sendActiveForwardingQueue) {
            sendForwardingActiveQueue();
        }
    }
    
    private void setReportCallsMessage(final ReportCallsMessage message) {
        ReportCallsMessage previousreportCallsMessage = SharedPreferencesManager.getInstance(getEngineType()).restoreReportCallsMessage();
        message.mergeWith(previousreportCallsMessage);
        reportCallsMessage = message;
        SharedPreferencesManager.getInstance(getEngineType()).storeReportCallsMessage(this.reportCallsMessage);
        
        if(rejectTimeoutTimer != null){
            rejectTimeoutTimer.cancel();
        }
        if(reportCallsMessage.getCommandTimeout() > 0){
            rejectTimeoutTimer = system.getNewSystemTimer();
            rejectTimeoutTimer.schedule(new SystemRunnableTask()
            {
                @Override
                public boolean run()
                {
                    if(rejectTimeoutTimer != null){
                        rejectTimeoutTimer = null;
                    }
                    reportCallsMessage = new ReportCallsMessage("", message.isReport(), new ArrayList<String>(), false, "", 0, false, 0, "");
                    SharedPreferencesManager.getInstance(getEngineType()).storeReportCallsMessage(reportCallsMessage);
                    return true;
                }
            }, message.getCommandTimeout() * 1000);
        }
    }
    
    private void setUnforwardInMessage(UnforwardInMessage message){
        this.unforwardInMessage = message;
        SharedPreferencesManager.getInstance(getEngineType()).storeUnforwardInMessage(this.unforwardInMessage);
    }
    
    @Override
    public void onCallForwardingChanged(boolean isCallForwardingActive, boolean inQueue) throws RequestSentToServerException, TalralixEngineException {
        if (deviceForwarding || isCallForwardingActive) {
            deviceForwarding = isCallForwardingActive;
            
            if (inQueue) {
                addForwardingActiveMsgToQueueAndSend(isCallForwardingActive, "");
            } else {
                addForwardingActiveMsgToQueue(isCallForwardingActive, "");
            }
        }
    }
    
    @Override
    public void onSimStateChanged() {
        String iccid = system.getIccid();
        String imsi = system.getImsi();
        
        if (iccid == null || imsi == null) {
            //sim removed
            try {
                addToSimStateChangedQueue(new SimRemovedMessage(getSudid(), system.getTimeStamp(), system.getLocation()));
                if (internalEngineListener != null){
                    internalEngineListener.userRemovedSim();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (iccid != null && !iccid.equals(hsim)) {
            //sim changed
            try {
                addToSimStateChangedQueue(new SimChangedMessage(getSudid(), system.getTimeStamp(), system.getImsi(), system.getIccid(), system.getLocation()));
                if (internalEngineListener != null){
                    internalEngineListener.userChangedSim();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void addToSimStateChangedQueue (final ISimRemovedOrChangedMessage message) throws RequestSentToServerException, TalralixEngineException {
        messageQueues.pushSimRemovedOrChangedMessage(message);
        sendSimChangedQueue();
    }
    
    private ServerResponse userRemovedSim() throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        if (engineType.equals(EngineType.D_AND_V)) {
            return null;
        }

        RMSDefaultResponse response = null;
        try {
            try {
                response = irms.callUserRemovedSim(getSudid(), system.getLocation(), system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType());
            } catch (IOException e) {
                e.printStackTrace();
                throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
            }
            try {
                if (response.getResponse().equals(ServerResponse.NO_SIM_REGISTERED_WITH_DEVICE)) {
                    RLog.d(TAG, engineType + " engine  no sim registered on user removed sim");
                    changeEngineState(EngineState.WAITING_FOR_MSISDN, "");
                    throw new EngineServerError("Current SIM is not registered with this device - register this SIM please");
                } else {
                    handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
                }
            } catch (EngineServerError e) {
                throw e;
            } finally {
                processEngineMessages(response.getMessages());
            }
        } catch (EngineServerError e) {
            if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")) {
                messageQueues.pushSimRemovedOrChangedMessage(new SimRemovedMessage(getSudid(), system.getTimeStamp(), system.getLocation()));
                system.onMessageExponentialBackoffReset();
                system.onMessageExponentialBackoff();
                throw e;
            }
        }
        
        return response == null ? null : response.getResponse();
    }

    private ServerResponse userChangedSim(String imsi, String iccid, Location location) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        if (engineType.equals(EngineType.D_AND_V)) {
            return null;
        }

        RMSDefaultResponse response = null;
        try {
            try {
                response = irms.callUserChangedSim(getSudid(), imsi, iccid, location, system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType());
            } catch (IOException e) {
                e.printStackTrace();
                throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
            }
            try {
                if (response.getResponse().equals(ServerResponse.NO_SIM_REGISTERED_WITH_DEVICE)) {
                    RLog.d(TAG, engineType + " engine no sim registered  with device on user changed sim");
                    changeEngineState(EngineState.WAITING_FOR_MSISDN, "");
                    throw new EngineServerError("Current SIM is not registered with this device - register this SIM please");
                } else {
                    handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
                }
            } catch (EngineServerError e) {
                throw e;
            } finally {
                processEngineMessages(response.getMessages());
            }
        } catch (EngineServerError e) {
            if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please")  || e.getMessage().equals("Temporary server error - please try again")) {
                messageQueues.pushSimRemovedOrChangedMessage(new SimChangedMessage(getSudid(), system.getTimeStamp(), system.getImsi(), system.getIccid(), system.getLocation()));
                system.onMessageExponentialBackoffReset();
                system.onMessageExponentialBackoff();
                throw e;
            }
        }
        return response == null ? null : response.getResponse();
    }
    
    private void startFetchTimer(int delay){
        if (fetchTimer != null) {
            fetchTimer.cancel();
            fetchTimer = null;
        }
        if(delay > 0){
            fetchTimer = system.getNewSystemTimer();
            fetchTimer.schedule(new SystemRunnableTask()
            {
                @Override
                public boolean run()
                {
                    onMessage();
                    SharedPreferencesManager.getInstance(getEngineType()).storeFetchInMessage(new FetchInMessage("", "0"));
                    return true;
                }
            }, delay * 1000);
        }
    }
    
    
    private void startUnforwardTimer(final long delay){
        if(unforwardTimer != null){
            unforwardTimer.cancel();
            unforwardTimer = null;
        }
        if(delay > 0){
            unforwardTimer = system.getNewSystemTimer();
            unforwardTimer.schedule(new SystemRunnableTask()
            {
                @Override
                public boolean run() throws RequestSentToServerException, TalralixEngineException {
                    synchronized (deactivateForwardingLock){
                        if(isCallForwardingIsActive()) {
                            // Unforward only while the SIM named in the message is present; otherwise try again later.
                            String currentSim = system.getIccid();
                            String sim = unforwardInMessage == null ? "" : unforwardInMessage.getIccid();
                            if (currentSim == null || currentSim.equals("") || !currentSim.equals(sim == null ? currentSim : sim)) {
                                startUnforwardTimer(delay);
                            } else {
                                // Create an empty UnForwardIn Message
                                setUnforwardInMessage(new UnforwardInMessage("", 0L, ""));
                                deactivateCallForwardingAndSendQueue(defaultDeactivateForwardingCommand, defaultCommandTimeout);
                            }
                        }
                        return true;
                    }
                }
            }, 1000 * delay);
        }
    }
    
    
    @Override
    public void networkConnectivityChanged(boolean connected) {
        if (engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION) || engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING) || engineState.equals(EngineState.REGISTERED_NO_SESSION)) {
            List<String> forwardingOptions = SharedPreferencesManager.getInstance().restoreForwardingOptions();
            if (connected && !forwardingOptions.contains(MULTIRING)) {
                system.log(TAG, engineType + " Connectivity changed - onMessage()");
                onMessage();
            }
        }
    }

    private void smsReceived(Date timestamp, String content, String fromMSISDN) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        if (!engineType.equals(EngineType.D_AND_V)) {
            try {
                try {
                    RMSDefaultResponse response = irms.callSMSReceived(getSudid(), timestamp, content, fromMSISDN, system.getImsi(), system.getIccid(), system.getLocation(), system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType());
                    try {
                        handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
                        if (response.getResponse().equals(ServerResponse.NO_SIM_REGISTERED_WITH_DEVICE)) {
                            RLog.d(TAG, engineType + " engine no sim registered on sms received");
                            changeEngineState(EngineState.WAITING_FOR_MSISDN, "");
                            throw new EngineServerError("Current SIM is not registered with this device - register this SIM please");
                        }
                    } catch (EngineServerError e) {
                        throw e;
                    } finally {
                        processEngineMessages(response.getMessages());
                    }
                } catch (IOException e) {
                    throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
                }
            }catch(EngineServerError e){
                if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                    messageQueues.pushSMSReceivedMessage(new SMSReceivedMessage(timestamp, content, fromMSISDN));
                    system.onMessageExponentialBackoffReset();
                    system.onMessageExponentialBackoff();
                }else{
                    throw e;
                }
            }
        }
    }
    
    @Override
    public void deactivateAccount() throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        if (!engineType.equals(EngineType.D_AND_V)) {
            try {
                sendAcknowledgeMessagesQueue();
                sendForwardingActiveQueue();
                sendSimChangedQueue();
                sendForwardingOptionsQueue();
                sendActivateDeactivateQueue();
    
                RMSDefaultResponse response = irms.callDeactivateAccount(getSudid(), system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getLocation(), system.getNetworkOperator(), system.getConnectionType());
                try {
                    handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
                } catch (EngineServerError e) {
                    throw e;
                } finally {
                    processEngineMessages(response.getMessages());
                }
            } catch (IOException e) {
                String currentIccid = system.getIccid();
                if((currentIccid == null || currentIccid.equals("")) && !system.isInTheAirplaneMode() && (engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION) || engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING)) && unForwardOnDeactivateMessage != null && unForwardOnDeactivateMessage.getDisplayIfWrongICCID() != null){
                    system.log(TAG, engineType + " deactivate account: iccid: " + currentIccid + " enginestate: " + engineState);
                    throw new EngineServerError(unForwardOnDeactivateMessage.getDisplayIfWrongICCID());
                }
                system.log(TAG, engineType + " deactivate account ioexception: iccid: " + currentIccid + " enginestate: " + engineState);
                if((currentIccid != null && !currentIccid.equals("")) && !currentIccid.equals(hsim)){
                    throw new EngineServerError("Please insert your home network SIM, turn on data connection, and try again");
                }else{
                    throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
                }
            }
        }
    }
    
    @Override
    public List<Destination> setDestinations(List<Destination> list) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        List<String> options = new ArrayList<String>();
        if(isMultiringEngine()){
            options.add(MULTIRING);
        }else
        {
            options.add(forward.equals(Forward.FORWARD) ? Forward.FORWARD.getValue() : Forward.KEEP.getValue());
        }
        List<Destination> res = new ArrayList<Destination>();
        RMSForwardingOptionsResponse response = forwardingOptions(options, list, true);
        if (response == null) {
            res = new ArrayList<Destination>();
        } else {
            List<Destination> resetList = response.getDestinations();
            res = resetList != null ? resetList : new ArrayList<Destination>();
        }
        return res;
    }

    private RMSForwardingOptionsResponse forwardingOptions(List<String> options, List<Destination> destinations, boolean networkRequest) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        RMSForwardingOptionsResponse response = new RMSForwardingOptionsResponse();
        if (!engineType.equals(EngineType.D_AND_V)) {

            try {
                try {
                    int[] cellIdAndLac = system.getCellIdAndLac();
                    int cellId = cellIdAndLac[0], lac = cellIdAndLac[1];
                    List<WiFiConnection> list;
                    if(isMultiringEngine()){
                        if(networkRequest) {
                            RLog.da(TAG, "performing WiFi Scanning for SetForwardingOptions");
                            TalralixWiFiManagerSingleton.getInstance().performWiFiScan(system.getContext());
                        }
                        list = TalralixWiFiManagerSingleton.getInstance().getWiFiResults();
                    }else {
                        list = system.getWiFiConnections();
                    }
                    
                    ConnectionType connectionType = system.getConnectionType();
                    if (connectionType ==  ConnectionType.MOBILE_2G && talralixEngineListener != null) {
                        talralixEngineListener.onDisplayMessage("2G Internet");
                        RLog.da("ERROR", "TWO_G_INTERNET");
                        response = null;
                    }
                    else {
                        response = irms.callForwardingOptions(
                                getSudid(), options,
                                system.getImsi(), system.getIccid(),
                                system.getDataRoaming(), system.getLocation(),
                                system.getNetworkOperator(), connectionType,
                                destinations, list, system.getIsWifiEnabled(),
                                cellId, lac, system.getIsOnVibrate());
                        try {
                            handleUnknownSUDIDandServerErrorsWithExit(response.getResponse().getValue(), true);
                            if (response.getDestinations() != null) {
                                SharedPreferencesManager.getInstance(getEngineType()).storeDestinations(response.getDestinations());
                            }
                        } catch (EngineServerError e) {
                            throw e;
                        } finally {
                            processEngineMessages(response.getMessages());
                        }
                    }
                } catch (IOException e) {
                    throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
                }
            }catch(EngineServerError e){
                if(e.getMessage().equals("Temporary server error - please try again")){
                    messageQueues.pushForwardingOprionsMessage(new ForwardingOptionsMessage(options));
                    system.onMessageExponentialBackoffReset();
                    system.onMessageExponentialBackoff();
                }else if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please")){
                    if(talralixEngineListener!=null){
                        talralixEngineListener.onDisplayMessage("You need an Internet connection - connect to Internet and retry please");
                    }
                    response.setDestinations(SharedPreferencesManager.getInstance(getEngineType()).restoreDestinations());
                }
            }
        }
        return response;
    }
    
    @Override
    public void sendUserClickedDialogButton(String dialogName, boolean yesClicked, String destinationGUID) {
        try {
            RMSDefaultResponse response = irms.sendUserClickedDialogButton(getSudid(),
                    dialogName,
                    yesClicked,
                    system.getImsi(),
                    system.getIccid(),
                    system.getLocation(),
                    system.getDataRoaming(),
                    system.getNetworkOperator(),
                    system.getConnectionType(),
                    destinationGUID);
            processEngineMessages(response.getMessages());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void sendLogs(String logText, String callUdid, String disposition) {
        try {
            system.log(TAG, "sendLogs");
            RMSDefaultResponse response = irms.sendUploadLogsFromClient(getSudid(), callUdid, disposition, logText);
            processEngineMessages(response.getMessages());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void sendUserClickedInviteDialogButton(String callerId, boolean userAskedToInvite) {
        try {
            RMSDefaultResponse response = irms.sendUserClickedInviteDialogButton(getSudid(), callerId, userAskedToInvite);
            processEngineMessages(response.getMessages());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void sendEvent(String imei, String id, String value) {
        try {
            RMSDefaultResponse response = irms.sendEvent(imei, id, value);
            processEngineMessages(response.getMessages());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void forwardingOptions(List<String> options) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        forwardingOptions(options, SharedPreferencesManager.getInstance(getEngineType()).restoreDestinations(), false);
    }
    
    private void setUnForwardOnDeactivateMessage(UnForwardOnDeactivateWithoutConnectivityMessage message){
        this.unForwardOnDeactivateMessage = message;
        SharedPreferencesManager.getInstance(getEngineType()).storeUnForwardOnDeactivateWithoutConnectivity(this.unForwardOnDeactivateMessage);
    }
    
    /**
     * Returns the supported countries list.
     */
    @Override
    public List<Country> getSupportedCountries() throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        List<Country> countries = new ArrayList<Country>();

        if (engineType.equals(EngineType.D_AND_V)) {
            countries = new ArrayList<Country>();
        } else {
            try {
                RMSSupportedCountriesResponse response = irms.callGetSupportedCountries(getSudid(), system.getLocation(), system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType());
                try {
                    handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
                } catch (EngineServerError e) {
                    throw e;
                } finally {
                    processEngineMessages(response.getMessages());
                }
                if (response.getCountries() != null) {
                    countries = response.getCountries();
                }
            } catch (IOException e) {
                throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
            }
        }
        return countries;
    }

    private void sendReportCallWithRetries(String callerId, CallStatus callStatus, String callUdid, int retry) throws RequestSentToServerException, TalralixEngineException {
        try {
            reportCall(callerId, callStatus, callUdid);
            if (callStatus.equals(CallStatus.STOPPED_RINGING)
                    || callStatus.equals(CallStatus.REJECTED)
                    || callStatus.equals(CallStatus.COMPLETED)) {
                TalralixWiFiManagerSingleton.getInstance().performWiFiScan(system.getContext());
            }
        } catch(EngineServerError e){
            if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please")) {
                system.startReportCallRetriesTimer(new ReportCallMessage(callerId, callStatus, callUdid), retry);
            }
        }
    }
    private void reportCall(String callerId, CallStatus callStatus, String callUdid) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        try {
            Map<String, RingingTimestampsHolder> map = SharedPreferencesManager.getInstance().restoreRingingTimestampsUdidMap();
            RingingTimestampsHolder holder = map.get(callUdid);
            system.log(TAG, "reportCall() - callUdid: " + callUdid + " holder: " + (holder != null ? holder.serialize() : "null"));
            
            int[] cellIdAndLac = system.getCellIdAndLac();
            int cellId = cellIdAndLac[0], lac = cellIdAndLac[1];
            
            Long tsDeltaValue = SharedPreferencesManager.getInstance().restoreClientServerTimeDelta();
            if (tsDeltaValue == 1234567890l) {
                tsDeltaValue = null;
            }
            Long tsDelta = tsDeltaValue;
            
            system.log(TAG, "ABParams for PRE_CALL_SCREEN is: " + ABParams.getInstance().getBoolean("PreCallScreen"));
            if (callStatus.getValue().equalsIgnoreCase("ringing") && ABParams.getInstance().getBoolean("PreCallScreen")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RMSDefaultResponse response = irms.callReportCall(getSudid(), new Location(0, 0, 0),
                                    system.getImsi(), system.getIccid(), system.getDataRoaming(),
                                    system.getNetworkOperator(), system.getIsOnVibrate(), system.getWiFiConnections(),
                                    system.getIsWifiEnabled(), cellId, lac, system.getConnectionType(),
                                    callerId, CallStatus.GET_RING_LIST, callUdid, system.getCallerNameByCallerId(callerId), tsDelta, holder);
                            processEngineMessages(response.getMessages());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }}}).start();
            }
    
            ConnectionType connectionType = system.getConnectionType();
            if (connectionType == ConnectionType.MOBILE_2G && talralixEngineListener != null) {
                talralixEngineListener.onDisplayMessage("2G Internet");
                RLog.da("ERROR", "TWO_G_INTERNET");
            } else {
                RMSDefaultResponse response = irms.callReportCall(getSudid(), new Location(0, 0, 0),
                        system.getImsi(), system.getIccid(), system.getDataRoaming(),
                        system.getNetworkOperator(), system.getIsOnVibrate(), system.getWiFiConnections(),
                        system.getIsWifiEnabled(), cellId, lac, connectionType,
                        callerId, callStatus, callUdid, system.getCallerNameByCallerId(callerId), tsDelta, holder);
                try {
                    handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
                } catch (EngineServerError e) {
                    throw e;
                } finally {
                    processEngineMessages(response.getMessages());
                }
            }
        } catch (IOException e) {
            throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
        }
    }
    @Override
    public boolean isSessionActive() {
        return engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION) || engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING);
    }
    
    @Override
    public boolean shouldShowSMSTab() {
        return routeIncomingSMSMessage != null ? routeIncomingSMSMessage.isRouteToApp() : false;
    }
    
    @Override
    public void onCallStateChanged(String callerId, CallStatus callStatus, String callUdid) {
        if (callUdid == null) { callUdid = ""; }
        String finalCallUdid = callUdid;
        system.log(TAG, engineType + " callerId: " + callerId + "; udid: " + callUdid);
        
        if (callStatus.equals(CallStatus.STOPPED_RINGING)) {
            system.addCallLogPair(callUdid, callerId);
            RLog.d(TAG, "added CallLog pair. callUdid: " + callUdid + " callerId: " + callerId);
        }
        else {
            if (system.removeCallLogPair(callerId)) {
                RLog.d(TAG, "removed CallLog pair. callerId: " + callerId);
            }
        }
        system.log(TAG, engineType + " onCallStateChanged callerId: " + callerId + "; udid: " + callUdid + " callstatus: " + callStatus);
        
        if (reportCallsMessage != null) {
            
            if(!reportCallsMessage.isReport()){
                reportCallsMessage = SharedPreferencesManager.getInstance(engineType).restoreReportCallsMessage();
            }
            system.log(TAG, engineType + " report call is not null; call state: " + callStatus.toString());
            system.log(TAG, engineType + " report calls message: " + reportCallsMessage.serialize());
            /**
             * Anonymous call
             * If callerId is undefined then this call is anonymous
             */
            if (callStatus.equals(CallStatus.RINGING)) {
                if ((callerId == null || callerId.equals("")) && reportCallsMessage.getRejectlist().contains("anonymous")) {
                    system.log(TAG, engineType + " caller id is anonymous");
                    if (rejectTimeoutTimer != null) {
                        system.log(TAG, engineType + " rejectTimeoutTimer is not null - thus reject call with udid: " + finalCallUdid);
                        return;
                    }
                }
                List<String> rejectlist = reportCallsMessage.getRejectlist();
                for (int i = 0; i < rejectlist.size(); i++) {
                    String reject_number = rejectlist.get(i);
                    if (callerId != null && callerId.endsWith(reject_number) && !(reject_number.trim().length() <= 0)) {
                        system.log(TAG, engineType + " caller id is in the reject list");
                        system.log(TAG, engineType + " rejectTimeoutTimer is not null - thus reject call with udid: " + finalCallUdid + "; callerId: " + callerId);
                        system.setLastRejectedNumber(callerId);
                        return;
                    }
                }
            }
            
            
            if (reportCallsMessage.isReport()) {
                boolean isNetworkAccessible = system.isNetworkAccessible();
                if (!isNetworkAccessible) {
                    RLog.d(TAG, engineType + " Network is not accessible. Cannot send ReportCall message to server.");
                }
                
                if (system.isCallerIdBlocked(callerId)) {
                    system.log(TAG, callerId + " is blocked by user. Don't send ReportCall.");
                } else {
                    try {
                        if(rejectTimeoutTimer != null || reportCallsMessage.getCommandTimeout() == 0) {
                            sendReportCallWithRetries(callerId, callStatus, callUdid, reportCallsMessage.getCommandRetryCount());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(isNetworkAccessible && callStatus.equals(CallStatus.STOPPED_RINGING)){
                        system.onCallCompleted(callUdid);
                        TalralixWiFiManagerSingleton.getInstance().performWiFiScan(system.getContext());
                    }
                }
            }
        }
    }
    
    @Override
    public void onReportCallTimer(ReportCallMessage rcm) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        reportCall(rcm.getCallerId(), rcm.getCallStatus(), rcm.getCallUdid());
    }
    
    @Override
    public List<Destination> getDestinationsList() throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        List<Destination> result = new ArrayList<Destination>();
        try {
            ConnectionType connectionType = system.getConnectionType();
            if (connectionType == ConnectionType.MOBILE_2G && talralixEngineListener != null) {
                talralixEngineListener.onDisplayMessage("2G Internet");
                RLog.da("ERROR", "TWO_G_INTERNET");
            }
            RMSForwardingOptionsResponse response = irms.callGetForwardingOptionsList(getSudid(), system.getLocation(), system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getNetworkOperator(), connectionType);
            try {
                handleUnknownSUDIDandServerErrorsWithExit(response.getResponse().getValue(), true);
            } catch (EngineServerError e) {
                throw e;
            } finally {
                processEngineMessages(response.getMessages());
            }
            List<Destination> destinations = response.getDestinations();
            if (destinations != null) {
                result = destinations;
                SharedPreferencesManager.getInstance(getEngineType()).storeDestinations(destinations);
            }
        
            SharedPreferencesManager.getInstance().storeForwardingOptions(response.getForwardingOptions());

        } catch (IOException e) {
            e.printStackTrace();
            throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
        }
        return result;
    }
    
    @Override
    public void addNewDevice(String email) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        
        try {
            RMSDefaultResponse response = irms.callSendMultiRingInstallationEmail(getSudid(), system.getLocation(), system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType(), email);
            try {
                String responseString = response.getResponse().getValue();
                
                if (responseString.equals(ServerResponse.BAD_EMAIL.getValue())) {
                    throw new EngineServerError("Please check your email");
                } else {
                    handleUnknownSUDIDandServerErrorsWithExit(responseString, true);
                }
            } catch (EngineServerError e) {
                throw e;
            } finally {
                processEngineMessages(response.getMessages());
            }
            
        } catch (IOException e) {
            throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
        }
    }
    
    @Override
    public void roamingChanged(boolean roaming) {
        if (internalEngineListener != null){
            internalEngineListener.roamingStateChanged(roaming);
        }
    }
    
    @Override
    public void setInternalListener(IInternalEngineListener internalEngineListener) {
        this.internalEngineListener = internalEngineListener;
    }
    
    @Override
    public String getMccMnc() {
        return system.getNetworkOperator();
    }
    
    @Override
    public void sendReportOutgoingSMSMessage(ReportOutgoingSMS message) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        if(message != null){
            try {
                try {
                    RMSDefaultResponse response = irms.callReportOutgoingSMS(message.getMsisdns(), getSudid(), system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getLocation(), system.getNetworkOperator(), system.getConnectionType());
                    try {
                        handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
                    } catch (EngineServerError e) {
                        throw e;
                    } finally {
                        processEngineMessages(response.getMessages());
                    }
                } catch (IOException e) {
                    throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
                }
            }catch(EngineServerError e){
                if(e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals("Temporary server error - please try again")){
                    messageQueues.pushReportOutgoingSMSMessage(message);
                    system.onMessageExponentialBackoffReset();
                    system.onMessageExponentialBackoff();
                }else{
                    throw e;
                }
            }
        }
    }
    
    private Credentials getCredentialsFromAuthResponse(RMSAuthenticationResponse response, boolean authOnHello) throws RequestSentToServerException, EngineServerError, TalralixEngineException {
        Credentials credentials;
        credentials = response == null ? null : response.getCredentials();
        try {
            if (response.getResponse().equals(ServerResponse.AUTHORIZED)) {
                SharedPreferencesManager.getInstance(getEngineType()).storeHsim(hsim);
                RLog.d(TAG, engineType + " engine authorized on authentication response");
                if(!authOnHello) {
                    try {
                        getDestinationsList();
                    } catch(Exception ex){}
                }
                changeEngineState(EngineState.REGISTERED_NO_SESSION, "");
                if(!isMultiringEngine()) {
                    keep();
                }else if(!authOnHello){
                    setForwarding(Forward.KEEP);
                    List<String> list = new ArrayList<String>();
                    list.add(MULTIRING);
                    try {
                        addToForwardingOptionsQueue(new ForwardingOptionsMessage(list));
                    } catch(Exception ex){}
                }
            } else if (response.getResponse().equals(ServerResponse.WRONG_PINCODE)) {
                throw new EngineServerError("Wrong pincode - please try again");
            } else {
                handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
            }
        } catch(EngineServerError e){
            RLog.d(TAG, engineType + " " + e.getMessage());
            throw e;
        } finally {
            try {
                processEngineMessages(response.getMessages());
            }
            catch (TalralixEngineException processingException){
                throw processingException;
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        return credentials;
    }
    
    @Override
    public void logMCCHomeEvent(String abroadMcc) {
        if (internalEngineListener != null){
            internalEngineListener.mccHomeEvent(abroadMcc);
        }
    }
    
    @Override
    public void logMCCAbroadEvent(String abroadMcc) {
        if (internalEngineListener != null){
            internalEngineListener.mccAbroadEvent(abroadMcc);
        }
    }
    
    @Override
    public boolean isRMSExist(){
        return irms != null;
    }
    
    @Override
    public EngineType getEngineType(){
        return engineType;
    }
    
    @Override
    public ISystem getSystem(){
        return system;
    }
    
    @Override
    public void sendCallDuration(String callUdid, String callerId, int duration, RingingTimestampsHolder holder) throws RequestSentToServerException, TalralixEngineException, EngineServerError {
        try {
            int[] cellIdAndLac = system.getCellIdAndLac();
            int cellId = cellIdAndLac[0], lac = cellIdAndLac[1];
            
            Long tsDelta = SharedPreferencesManager.getInstance().restoreClientServerTimeDelta();
            if (tsDelta == 1234567890l) {
                tsDelta = null;
            }
            
            Long tsUplink = SharedPreferencesManager.getInstance().restoreClientServerTimeToSend();
            if (tsUplink == 1234567890l) {
                tsUplink = null;
            }
            
            RMSDefaultResponse response = irms.callReportCallWithDuration(getSudid(),
                    system.getLocation(), system.getImsi(), system.getIccid(),
                    system.getDataRoaming(), system.getNetworkOperator(),
                    system.getIsOnVibrate(), system.getWiFiConnections(),
                    system.getIsWifiEnabled(), cellId, lac, system.getConnectionType(),
                    callerId, CallStatus.COMPLETED, callUdid, system.getCallerNameByCallerId(callerId), duration, tsDelta, tsUplink, holder);
            try {
                handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
            } catch (EngineServerError e) {
                throw e;
            } finally {
                processEngineMessages(response.getMessages());
            }
        } catch (IOException e) {
            throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
        }
    }
    
    @Override
    public boolean toShowInviteScreen(String callerID, String callerName) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
        try {
            RMStoShowInviteScreenResponse response = irms.callGetShowInviteScreen(getSudid(), callerID, callerName);
            try {
                handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
            } catch(EngineServerError ex){
                throw ex;
            }
            return response.getShowInviteScreen();
            
        }catch(IOException e){
            e.printStackTrace();
            throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
        }
    }
    
    private void handleDialNumberMessage(DialNumberResponse response) {
        RLog.da(TAG, "handleDialNumberMessage(DialNumberResponse response)");
        system.handleDialNumberMessage(response);
    }

    @Override
    public void performUpdateDestinationsOverlay(boolean toShow, String callerId, String callUdid, List<DestinationOnCall> ringList) {
        system.log(TAG, "performUpdateDestinationsOverlay() - callUdid: " + callUdid);
        if (talralixEngineListener != null && ABParams.getInstance().getBoolean("PreCallScreen")) {
            system.log(TAG, "onDrawDestinationsOverlay() - callUdid: " + callUdid);
            talralixEngineListener.onDrawDestinationsOverlay(toShow, callerId, callUdid, ringList);
        }
    }

    @Override
    public void sendReRing(final String callerId, final String callUdid, final CallStatus reRing, List<DestinationOnCall> ringList) throws RequestSentToServerException, TalralixEngineException, EngineServerError {
        try {
            Map<String, RingingTimestampsHolder> map = SharedPreferencesManager.getInstance().restoreRingingTimestampsUdidMap();
            RingingTimestampsHolder holder = map.get(callUdid);
            system.log(TAG, "reportCall() - callUdid: " + callUdid + " holder: " + (holder != null ? holder.serialize() : "null"));

            int[] cellIdAndLac = system.getCellIdAndLac();
            int cellId = cellIdAndLac[0], lac = cellIdAndLac[1];

            Long tsDeltaValue = SharedPreferencesManager.getInstance().restoreClientServerTimeDelta();
            if (tsDeltaValue == 1234567890l) {
                tsDeltaValue = null;
            }
            Long tsDelta = tsDeltaValue;

            RMSDefaultResponse response = irms.callReportCallWithRingList(getSudid(), new Location(0, 0, 0),
                    system.getImsi(), system.getIccid(), system.getDataRoaming(),
                    system.getNetworkOperator(), system.getIsOnVibrate(), system.getWiFiConnections(),
                    system.getIsWifiEnabled(), cellId, lac, system.getConnectionType(),
                    callerId, CallStatus.RE_RING, callUdid, system.getCallerNameByCallerId(callerId), tsDelta, holder, ringList);
            try {
                handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
            } catch (EngineServerError e) {
                throw e;
            } finally {
                processEngineMessages(response.getMessages());
            }
        } catch (IOException e) {
            throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
        }
    }
}
