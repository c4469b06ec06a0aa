package com.DV.roamshield.engine.interfaces;

import android.content.Context;

import com.DV.roamshield.engine.enums.CallStatus;
import com.DV.roamshield.engine.enums.ConnectionType;
import com.DV.roamshield.engine.enums.DeviceType;
import com.DV.roamshield.engine.enums.EngineType;
import com.DV.roamshield.engine.exceptions.RequestSentToServerException;
import com.DV.roamshield.engine.exceptions.TalralixEngineException;
import com.DV.roamshield.engine.holders.RingingTimestampsHolder;
import com.DV.roamshield.engine.holders.UssdResponse;
import com.DV.roamshield.engine.messages.ReportCallMessage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Basic interface which works as a bridge between platform dependent part and Engine
 */
public interface ISystem {

    /**
     * Engines are keyed by String; setEngine registers an engine together with its EngineType.
     */
    Map<String, ITalralixEngine> getEngineMap();

    String getIMEI();

    /**
     * Name kept as getMsisd; implementations must match this exact spelling.
     */
    String getMsisd();

    String getIccid();

    String getImsi();

    /**
     * @param url
     * @param method
     * @throws TalralixEngineException
     */
    HttpURLConnection getHttpURLConnection(String url, String method) throws TalralixEngineException;

    /**
     * @param request
     * @param url
     * @throws RequestSentToServerException
     */
    IRMSCommunicableObject processReguest(IRMSCommunicableObject request, String url) throws RequestSentToServerException, IOException;

    /**
     * Supplies a fresh request object of the type that processReguest and
     * processRequestOfReportCall take.
     */
    IRMSCommunicableObject getNewCommunicableObject();

    /**
     * @return returns the current timestamp
     */
    String getTimeStamp();

    /**
     * Logs a message with the given priority.
     *
     * @param priority
     * @param message
     */
    void log(String priority, String message);

    /**
     * This should return the OS of the device
     */
    String getOs();

    /**
     * This should return the version of the OS the device is now in
     */
    String getOsVersion();

    void initializeSharedPreferences();

    /**
     * Paired with onMessageExponentialBackoffReset, which is declared separately.
     */
    void onMessageExponentialBackoff();

    String getAppName();

    boolean isInTheAirplaneMode();

    boolean isPhone();

    /**
     * Returns the UUID of the device.
     * @return      UUID
     */
    String getUUID();

    String getNetworkOperator();

    boolean getDataRoaming();

    String getAppVersion();

    boolean isNetworkAccessible();

    ConnectionType getConnectionType();

    DeviceType getDeviceType();

    boolean isOutOfCoverage();

    String getHardware();


    /**
     * Returns a new ISystemTimer on each call, by its name.
     */
    ISystemTimer getNewSystemTimer();

    void onCallCompleted(String phoneNumber);

    /**
     * Reset counterpart of onMessageExponentialBackoff.
     */
    void onMessageExponentialBackoffReset();

    /**
     * Returns last outgoing or incoming call
     */
    String getLastCall();

    /**
     * Sets last outgoing or incoming call
     */
    void setLastCall(String msisdn);

    /**
     * Returns last incoming call
     */
    String getLastIncomingNumber();

    /**
     * Returns context
     */
    Context getContext();

    /**
     * Returns true if a USSD response is active
     */
    boolean isUssdResponseActive();
    /**
     * Activates call forwarding with the given USSD code
     */
    UssdResponse activateCallForwarding(String ussdCode, int subId);
    /**
     * Deactivates call forwarding with the given USSD code
     */
    UssdResponse deactivateCallForwarding(String ussdCode, int subId);

    /**
     * Starts timer (for RoamShield engine internal usage only)
     */
    void startReportCallRetriesTimer(ReportCallMessage reportCallMessage, int repeatsFrequency);
    /**
     * Adds callLogPair to the temporary arrays. (for RoamShield engine internal usage only)
     */
    void addCallLogPair(String udid, String callerId);
    /**
     * Removes callLogPair from the temporary arrays. (for RoamShield engine internal usage only)
     */
    boolean removeCallLogPair(String callObjectId);
    /**
     * Removes recent call log from native call log storage. (for RoamShield engine internal usage only)
     */
    void removeRecentCallFromCallLog(String msisdn);
    /**
     * Rejects call
     */
    boolean rejectCall(String callId, String callerId);

    /**
     * Takes a SystemRunnableTask and returns nothing, so no result or failure reaches the caller
     * through this call.
     */
    void runBackgroundTask(SystemRunnableTask task);

    String getLastRejectedNumber();

    /**
     * Setter paired with getLastRejectedNumber.
     */
    void setLastRejectedNumber(String number);

    boolean isPhoneRinging();

    boolean isCallForwardingActive();

    String getLastCallUdid(String callerNumber);

    /**
     * Same request and url as processReguest, plus the call status and ringing timestamps for the
     * call report.
     */
    IRMSCommunicableObject processRequestOfReportCall(IRMSCommunicableObject requestObject, String url, CallStatus callStatus, RingingTimestampsHolder ringingTimestamps) throws RequestSentToServerException, IOException;

    boolean isCallerIdBlocked(String callId);

    /**
     * Counterpart of getEngineMap; the engine is given with its EngineType.
     */
    void setEngine(ITalralixEngine engine, EngineType engineType);
}
