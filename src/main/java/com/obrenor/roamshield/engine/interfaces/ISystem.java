package com.obrenor.roamshield.engine.interfaces;

import android.content.Context;

import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.enums.ConnectionType;
import com.obrenor.roamshield.engine.enums.DeviceType;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.holders.Location;
import com.obrenor.roamshield.engine.holders.RingingTimestampsHolder;
import com.obrenor.roamshield.engine.holders.UssdResponse;
import com.obrenor.roamshield.engine.holders.WiFiConnection;
import com.obrenor.roamshield.engine.messages.ReportCallMessage;
import com.obrenor.roamshield.engine.rms.responses.DialNumberResponse;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;
import java.util.Map;

/**
 * Platform layer the engine calls for device identifiers, network state, call-log persistence,
 * timers, background work and server requests. getContext and getDatagramSocket tie
 * implementations to Android and java.net.
 */
public interface ISystem {

    /**
     * Method that handle the received Dialed Number from the Server
     *
     * @param response the Server response from the DialNumberMessage
     */
    void handleDialNumberMessage(DialNumberResponse response);

    /**
     * Method that will log the Call on the last call log.
     *
     * @param number the number that has called
     */
    void changeCallLogToAnswered(String number, int amountOfRings);

    /**
     * Method that will be called when a rejected number was generated for being processed by the
     * engine
     *
     * @param number the number to store in shared preferences for later use.
     */
    void setLastRejectedNumber(String number);

    /**
     * Method that removes cached call log entry (AKA. purge last cached entry).
     */
    void removeRecentCallFromCallLog(String phoneNumber);

    /**
     * Get the lastRejectedNumber
     */
    String getLastRejectedNumber();

    /**
     * Get the lastIncomingNumber
     */
    String getLastIncomingNumber();

    /**
     * Get the UUID hash that identifies this App installation
     */
    String getUUID();

    /**
     * Get the IMSI of the SIM Card
     */
    String getImsi();

    /**
     * Get the IMEI of the device
     */
    String getIMEI();

    /**
     * Get the ICCID of the SIM Card
     */
    String getIccid();

    /**
     * Get the TimeStamp regarding 'now'
     */
    String getTimeStamp();

    /**
     * Get the network operator
     */
    String getNetworkOperator();

    /**
     * Get the TalePhone Number
     */
    String getMsisd();

    /**
     * Get the Location of the Phone
     */
    Location getLocation();

    /**
     * Get the detailed OS version
     */
    String getOsVersion();

    /**
     * Get the OS version Numeric
     */
    String getOs();

    /**
     * Get the Hardware of the phone
     */
    String getHardware();

    /**
     * Get the Device Type of the phone
     */
    DeviceType getDeviceType();

    /**
     * Get the name of the installed app
     */
    String getAppName();

    /**
     * Get the version of the installed app
     */
    String getAppVersion();

    /**
     * Checks if the phone is on RoamingNetwork
     */
    boolean getDataRoaming();

    /**
     * Checks if the phone if On vibrate
     */
    boolean getIsOnVibrate();

    /**
     * Checks if the phone has the WIFi enabled
     */
    boolean getIsWifiEnabled();

    /**
     * checks if the phone has a Wifi network connected
     */
    List<WiFiConnection> getWiFiConnections();

    /**
     * Returns an IRMSCommunicableObject for communication over the network.
     */
    IRMSCommunicableObject getNewCommunicableObject();

    /**
     * Get the ConnectionType of the WifiConnection ( WIFi, 3G, GPRS)
     */
    ConnectionType getConnectionType();

    /**
     * Request implemented for processing the an {@link IRMSCommunicableObject} in order to ensure. That it can be serialized to string
     */
    IRMSCommunicableObject processReguest(IRMSCommunicableObject object, String path) throws RequestSentToServerException, IOException;

    /**
     * The timer instance that can be used,
     */
    ISystemTimer getNewSystemTimer();

    /**
     * runs a backgroundRunnable task.
     *
     * @param runnable The runnable task to run.
     */
    void runBackgroundTask(SystemRunnableTask runnable);

    /**
     * Returns an Android Context, so any code that calls this depends on Android.
     */
    Context getContext();

    boolean isOutOfCoverage();

    /**
     * Separate from isNetworkConnected(int), which checks one given network type.
     */
    boolean isNetworkAccessible();

    /**
     * Called when a device is through an Exponential Backoff
     */
    void onMessageExponentialBackoff();

    /**
     * Called when the device has a message on the screen, and is reseting the Exponential Backoff, since the phone is waking up from sleep.
     */
    void onMessageExponentialBackoffReset();

    /**
     * Method that return the out going call of the phone.
     */
    String getLastCall();

    /**
     * Method that set the last out going call from the phone.
     *
     * @param lastCall the {@link String} number of the phone that has ben called.
     */
    void setLastCall(String lastCall);

    /**
     * This method is used to check if the call forwarding is active or not.
     *
     * @return if is active or not.
     */
    boolean isCallForwardingActive();
    
    /**
	 * This method is used to check if the device is a phone.
	 *
	 * @return if it is a phone or not.
	 */
	public boolean isPhone();

	/**
	 * Checks if the phone is ringing.
	 */
	boolean isPhoneRinging();

	/**
	 * Uusally called when creating the engine.
	 */
	public void initializeSharedPreferences();

	/**
	 * This is used to dismiss the Hello loading icon, and drops it.
	 */
	public void onCallCompleted(String udid);

	/**
	 * Usually this is called when the Hello command is finished, and it should integrate the new repeating functionality.
	 */
	public void registerAlaramManager();

	/**
	 * This method should remove the repeating process in case it exists.
	 */
	public void unregisterAlarmManager();

	/**
	 * Start a new LocationService in the app
	 */
	void startLocationService();

	/**
	 * This method checks if the caller ID is blocked or not.
	 */
	boolean isCallerIdBlocked(String callerId);

	/**
	 * This is to retrieve the CallerName of the CallerId from the Cache in Shared Prefs.
	 */
	String getCallerNameByCallerId(String callerId);

	/**
	 * Returns the cell id and LAC of the current cell.
	 */
	int[] getCellIdAndLac();

	/**
	 * Method that remove the next call log pair with the given string. if the value is not found. nothing happens.
	 *
	 * @param currentPhoneNumber is the string use to fetch the call log pair to be removed.
	 */
	boolean removeCallLogPair(String currentPhoneNumber);

	/**
	 * Method that add a call log locally, stored on the prefs of the engine.
	 *
	 * @param currentPhoneNumber
	 * @param lastCallLog
	 */
	void addCallLogPair(String currentPhoneNumber, String lastCallLog);

	/**
	 * Method that return the udid of the last call from the given number.
	 *
	 * @param cleanPhone
	 * @return
	 */
	String getLastCallUdid(String cleanPhone);

	/**
	 * Method that process and creates a request by the give message.
	 *
	 * @param message {@link IRMSCommunicableObject}
	 * @param server  SHIELD or SHIELD_CLIENT serve the servers losts
	 * @param status  the call Status of the Report
	 * @return the responseObject.
	 * @throws RequestSentToServerException
	 * @throws IOException
	 */
	IRMSCommunicableObject processRequestOfReportCall(IRMSCommunicableObject message, String server, CallStatus status, RingingTimestampsHolder ringingTimestamps)
			throws RequestSentToServerException, IOException;

	/**
	 * The final modifier on an interface parameter does not bind implementers. The delay is an int
	 * in milliseconds, so its maximum is Integer.MAX_VALUE, 2,147,483,647 ms, about 24.8 days.
	 * ISystemTimer.schedule takes a long.
	 */
	void startReportCallRetriesTimer(final ReportCallMessage message, int milliseconds);

	/**
	 * Keys are Strings while setEngine takes an EngineType, so lookups must use whatever key the
	 * implementation derives.
	 */
	Map<String, ITalralixEngine> getEngineMap();

	boolean isUssdResponseActive();

	/**
	 * Method that check the connectivity of the network.
	 *
	 * @param networkType is the type name of the service to connect
	 * @return true if it's connected to internet
	 */
	public boolean isNetworkConnected(int networkType);
	
	/**
	 * SocketException is a subclass of IOException, so catching IOException alone covers both
	 * declared exceptions.
	 */
	public DatagramSocket getDatagramSocket() throws SocketException, IOException;

	void buildGUINotification(int notificationId, String title, String content, String notificationTag);

	/**
	 * Registers an engine under its type. Per ITalralixEngine.getEngineType, that type is RMS or
	 * RMS_CLIENT.
	 */
	void setEngine(ITalralixEngine engine, EngineType engineType);

	boolean isInTheAirplaneMode();

	/**
	* Activates the Call Forwarding by Ussd Configured from the Server
	* @param ussdCode the ussd to be invoked if value is null it will be deactivated.
	* @param cfu the CFU service to be active or deactivated.
	* @return
	*/
	UssdResponse activateCallForwarding(String ussdCode, int cfu);
	
	/**
	 * Takes the same parameters as activateCallForwarding. Because that method's doc says a null
	 * ussdCode deactivates, deactivation can be reached through either method.
	 */
	UssdResponse deactivateCallForwarding(String ussdCode, int cfu);

	/**
	* Send a log string to the system
	* @param tag String log tag
	* @param msg The message you would like logged.
	*/
	void log(String tag, String msg);
}
