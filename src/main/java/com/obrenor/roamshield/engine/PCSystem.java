/*
 * Supplies the desktop side of ISystem: a few methods read the host (local IP and MAC address, OS
 * properties, hostname, network interfaces, clock), while nearly all phone-related ones return
 * fixed values, null, false or empty strings, or do nothing. Callers therefore have to cope with
 * null from methods such as getMsisd, getContext, getEngineMap and the request-processing ones.
 * setEngine keeps only the engine type, and runBackgroundTask gives each task its own new thread.
 */
package com.obrenor.roamshield.engine;

import android.content.Context;

import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.enums.ConnectionType;
import com.obrenor.roamshield.engine.enums.DeviceType;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.exceptions.TalralixEngineException;
import com.obrenor.roamshield.engine.holders.Location;
import com.obrenor.roamshield.engine.holders.RingingTimestampsHolder;
import com.obrenor.roamshield.engine.holders.UssdResponse;
import com.obrenor.roamshield.engine.holders.WiFiConnection;
import com.obrenor.roamshield.engine.interfaces.IRMSCommunicableObject;
import com.obrenor.roamshield.engine.interfaces.ITalralixEngine;
import com.obrenor.roamshield.engine.interfaces.ISystem;
import com.obrenor.roamshield.engine.interfaces.ISystemTimer;
import com.obrenor.roamshield.engine.interfaces.SystemRunnableTask;
import com.obrenor.roamshield.engine.messages.ReportCallMessage;
import com.obrenor.roamshield.engine.rms.responses.DialNumberResponse;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
public class PCSystem implements ISystem {

	private static final String TAG = PCSystem.class.getName();

	// A java.util.prefs node named after the runtime class, taken from the current user's
	// preference tree when the object is built.
	Preferences prefs = Preferences.userRoot().node(this.getClass().getName());

	// Volatile so an engine type written by setEngine on one thread is seen by other threads.
	private volatile EngineType engineType;

	// Finds the interface bound to the local host address and prints its hardware address as
	// dash-separated uppercase hex pairs; for example bytes 0x0A, 0x1B give "0A-1B".
	public String getUUID() {
		StringBuilder sb = new StringBuilder();
		try {

			InetAddress ip = InetAddress.getLocalHost();
			RLog.d(TAG, "Current IP address : " + ip.getHostAddress());

			// getByInetAddress or getHardwareAddress may return null; the resulting exception is
			// swallowed by the catch below, and the method then returns whatever was built,
			// possibly an empty string.
			NetworkInterface network = NetworkInterface.getByInetAddress(ip);

			byte[] mac = network.getHardwareAddress();

			RLog.d(TAG, "Current MAC address : ");

			for (int i = 0; i < mac.length; i++) {
				sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
			}
			RLog.d(TAG, sb.toString());

		} catch (Exception e) {

		}
		return sb.toString(); 
	}

	public String getOs() {
		return java.lang.System.getProperty("os.name");
	}

	public String getOsVersion() {
		return java.lang.System.getProperty("os.version");
	}

	public String getHardware() {
		String hostname = "PC-NoName";
		try 
		{
			InetAddress addr = InetAddress.getLocalHost();
			hostname = addr.getHostName();
		} 
		catch (UnknownHostException e) 
		{
			RLog.d(TAG,"Hostname can not be resolved");
		}
		// Yields a fixed prefix followed by the host name, for example "0, 1, 2, 3, 4, 5, 6,
		// desk", or the same prefix before "PC-NoName" when the name cannot be resolved.
		String device_ID = "0, " + "1, " + "2, " + "3, " + "4, " + "5, " + "6, " + hostname ;
		return device_ID;	
}

	public String getMsisd() {
		// Returns null while getImsi and getIccid return empty strings, so callers must handle
		// both forms of absent.
		return null;
	}

	public String getImsi() {
		return "";
	}

	public String getIccid() {
		return "";
	}
	    
	public boolean getDataRoaming(){
		return false;
	}

	public boolean isOutOfCoverage(){
		return false;
	}

	public com.obrenor.roamshield.engine.holders.Location getLocation() {
		// A fixed location is returned on every call, with no lookup.
		return new Location(32.002, 34.8,0);
	}
	@Override
	public void onMessageExponentialBackoff() {
		//Do nothing as not relevant in PC
	}
	@Override
	public void onMessageExponentialBackoffReset() {
		//Do nothing as not relevant in PC
	}
	@Override
	public void startReportCallRetriesTimer(ReportCallMessage rcm,
			int numberOfRetries) {
		//Do nothing as not relevant in PC
	}

	@Override
	public String getNetworkOperator() {
		return "";
	}
	@Override
	public void setEngine(ITalralixEngine rengine, EngineType engineType)
	{
		// The engine argument is discarded; only its type is kept.
		this.engineType = engineType;
	}

	public UssdResponse activateCallForwarding(String num, int sim) {
		return null;
	}

	public UssdResponse deactivateCallForwarding(String num, int sim) {
		return null;
	}
	
	public String getAppName()
	{
		return ("ObrenorMultiring");
	}
	
	public String getAppVersion()
	{
		// Reads the system property "program.name", so the result is null unless the JVM was
		// started with that property set.
		return (java.lang.System.getProperty("program.name"));
	}
	
	public String getTimeStamp()
    {
		// Current epoch time in milliseconds as a decimal string.
		return (Long.toString(Calendar.getInstance().getTimeInMillis()));
    }

    public ConnectionType getConnectionType()
    {
    	try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            
            while(ifaces.hasMoreElements())
            {
                NetworkInterface iface = ifaces.nextElement();
                // The first interface that is up and not loopback makes the result WIFI whatever
                // its real medium; no such interface, or any exception while scanning, gives NONE.
                if(iface.isUp() && !iface.isLoopback())
                {
                	return ConnectionType.WIFI;
                }
            }
        }
        catch(Exception ex) {}
    	return ConnectionType.NONE;
    }

    public boolean isInTheAirplaneMode()
    {
    	return false;
    }

	@Override
	public boolean isPhoneRinging() {
		return false;
	}

	@Override
	public String getLastIncomingNumber() {
		return null;
	}

	@Override
	public String getLastCallUdid(String callerId) {
		return null;
	}

	@Override
	public boolean isCallForwardingActive()
	{
		return false;
	}
	
	public String getIMEI()
	{
		// Uses the MAC-based string, so it shares getUUID's empty result when no hardware address
		// is found.
		return getUUID();
	}
	
	public void removeRecentCallFromCallLog(String num)
	{
		
	}

	
	@Override
	public boolean isUssdResponseActive() {
		return false;
	}

	@Override
	public boolean isPhone() {
		return false;
	}

	@Override
	public void log(String tag, String message) {
		
	}

	@Override
	public void startLocationService() {
		
	}

	@Override
	public DeviceType getDeviceType() 
	{
		return DeviceType.PC;
	}

	
	@Override
	public ISystemTimer getNewSystemTimer() {
		// Every call builds a new timer; nothing is shared between callers.
		return new SystemTimer();
	}

	/**
	 * this method starts new thread and execute the systemRunnableTask
	 * on the new thread 
	 */
	@Override
	public void runBackgroundTask(final SystemRunnableTask systemRunnableTask) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					// Only the two engine exception types are caught and printed; any other
					// exception thrown by the task ends the thread uncaught.
					systemRunnableTask.run();
				}
				catch (RequestSentToServerException e)
				{

					e.printStackTrace();
				}
				catch (TalralixEngineException e)
				{

					e.printStackTrace();
				}
				
			}
		}).start();
	}

	
	
	@Override
	public IRMSCommunicableObject processReguest(IRMSCommunicableObject obj,
			String urlString) {
		// Always null, so code sending requests through this system gets no response object.
		return null;
	}

	@Override
	public IRMSCommunicableObject getNewCommunicableObject() {
		// A fresh communicable object on each call, unlike processReguest, which returns nothing.
		return new RMSCommunicableObject();
	}

	@Override
	public void handleDialNumberMessage(DialNumberResponse dialNumberResponse) 
	{
		
	}


	@Override
	public void buildGUINotification(int messageStringResourceId,
			String title, String message, String method) {
	}
	
	@Override
	public boolean getIsOnVibrate() {
		return false;
	}

	@Override
	public String getCallerNameByCallerId(String callerId) {
		return "";
	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public Map<String, ITalralixEngine> getEngineMap() {
		return null;
	}

	@Override
	public String getLastRejectedNumber() {
		return null;
	}

	@Override
	public void setLastRejectedNumber(String callerId) {
		
	}

	@Override
	public String getLastCall() {
		return null;
	}

	@Override
	public void setLastCall(String callerID) {
		
	}

	@Override
	public void initializeSharedPreferences() {
		
	}

	@Override
	public void registerAlaramManager() {
		
	}

	@Override
	public boolean isNetworkAccessible() {
		return false;
	}

	@Override
	public List<WiFiConnection> getWiFiConnections() 
	{
		return null;
	}

	@Override
	public boolean getIsWifiEnabled() 
	{
		return false;
	}

	@Override
	public int[] getCellIdAndLac() {
		// Both values are -1, meaning no cell is known.
		return new int[] {-1,-1};
	}

	@Override
	public void addCallLogPair(String lastRejectedNumber,
			String lastRejectedUdid) {
		//Do nothing as not relevant in PC
	}

	@Override
	public boolean removeCallLogPair(String udid) {
		//Do nothing as not relevant in PC
		return false;
	}

	@Override
	public void onCallCompleted(String callUdid) {	
		//Do nothing as not relevant in PC
		
	}

	@Override
	public void unregisterAlarmManager() {
		
	}

	@Override
	public IRMSCommunicableObject processRequestOfReportCall(
			IRMSCommunicableObject obj, String urlString,
			CallStatus currentCallStatus,
			RingingTimestampsHolder ringingTimestampsHolder)
			throws RequestSentToServerException, IOException {
		// Like processReguest this returns null and never throws either declared exception.
		return null;
	}

	@Override
	public void changeCallLogToAnswered(String devicePhoneNum, int duration) 
	{
		
	}

	@Override
	public boolean isCallerIdBlocked(String callerId) 
	{
		return false;
	}

	@Override
	public DatagramSocket getDatagramSocket() throws SocketException,
			IOException {
		// Returns null rather than a socket, so callers get nothing to send on.
		return null;
	}

	@Override
	public boolean isNetworkConnected(int networkType)
	{
		return false;
	}

}
