package com.obrenor.roamshield.engine.callbacks;

import com.obrenor.roamshield.engine.holders.Destination;
import com.obrenor.roamshield.engine.holders.DestinationOnCall;
import com.obrenor.roamshield.engine.holders.ShowDeviceSettings;
import com.obrenor.roamshield.engine.holders.ShowUserDialog;

import java.util.Date;
import java.util.List;

public abstract  class ITalralixEngineListener {
	
	
	
	/**
	 * 
	 * event to notify the engine's state has changed
	 * 
	 * @param result the event result
	 * */
	public void onEngineStateChanged(String result) {}
	
	
	
	/**
	 * 
	 * event raised when engine detects an incoming sms from some phone number
	 * 
	 * @param msisdn the msisdn from which the sms has been received
	 * @param msgIn the message received
	 * @param timeStamp the time stamp of the sms received
	 * 
	 * */
	public void onGotSMS(String msisdn, String msgIn, Date timeStamp) {}
	
	
	/**
	 * 
	 * event raised to notify that an sms has been delivered
	 * 
	 * @param smsUdid
	 * 		the sms's udid
	 * @param deliveryTimeStamp
	 * 		the delivery time stamp
	 * 
	 * */
	public void onSMSDelivered(String smsUdid,  Date deliveryTimeStamp) {}
	
	/**
	 * 
	 * display a rich text message to the user expecting approval
	 * 
	 * @param msg
	 * 	the message to display
	 * */
	public void onDisplayMessageWithUserApproval(String msg) {}
	
	/**
	 * 
	 * display a rich text message to the user expecting approval
	 * 
	 * @param msg
	 * 	the message to display
	 * @param isRightToLeft
	 * 	flag indicating that the message is written right to left
	 * */
	public void onDisplayMessageWithUserApproval(String msg, boolean isRightToLeft) {
		// The default ignores isRightToLeft and forwards to the one-argument form. A client that
		// overrides only that form still receives these messages. Override this form to act on the
		// flag.
		onDisplayMessageWithUserApproval(msg);
	}
	
	/**
	 * 
	 * notify the client for an update of the current destinations
	 * 
	 * @param destinations
	 * 	the new incoming destinations
	 * 
	 * */
	public void onDestinationsUpdate(List<Destination> destinations) {}
	
	/**
	 * 
	 * notify the client and ask to display a timed message to the user
	 * 
	 * @param msg
	 * 	the message to display
	 * */
	public void onDisplayTimedMessage(String msg) {}
	
	/**
	 * 
	 * expects user interaction to close...
	 * 
	 * @param msg
	 * 	the message to display
	 * */
	public void onDisplayMessageWithUserApprovalAndExit(String msg) {}
	
	/**
	 * 
	 * notify the client to handle a user dialog show request
	 * 
	 * @param dialog holder indicating what and how to display the dialog...
	 * */
	public void onShowUserDialog(ShowUserDialog dialog) {}
	
	
	/**
	 * 
	 * notify the client to show an incoming call screen for the current call
	 * 
	 * @param callerId
	 * 	the id of the caller
	 * @param callerName the name of the caller
	 * @param callUdid the udid of the incoming call
	 * */
	public void onDisplayInCallScreen(String callerId, String callerName, String callUdid) {}
	
	/**
	 * 
	 * notify the client to close the in call screen for the given incoming call with
	 * the provided id
	 * 
	 * @param callUdid
	 * 	the incoming call id
	 * */
	public void onCloseInCallScreen(String callUdid) {}
	
	/**
	 * 
	 * display a message to the user
	 * 
	 * @param reason
	 * 	the message to display
	 * */
	public void onDisplayMessage(String reason) {}
	
	/**
	 * 
	 * send or get the gcm registration id
	 * 
	 * */
	public String getOrSendGCMRegId() {
		
		// The default returns null, so a caller must treat null as "no registration id" until a
		// client overrides this.
		return null;
	}
	
	/**
	 * 
	 * displays a user notification indicating that user need to add a landline
	 * phone number
	 * 
	 * @param notification
	 * 	the notification string 
	 * @param contentString 
	 * 	second line of notification
	 * 
	 * */
	public void showAddLandlineNotification(final String notification, final String contentString) {}
	
	/**
	 * 
	 * raised when a call on landline has ended
	 * 
	 * @param time_in_sec
	 * 		the duration of the call
	 * 
	 * */
	public void onCallOnLandlineEnded(int time_in_sec) {}
	
	/**
	 * 
	 * invoke the destinations overlay
	 * 
	 * @param show true or false for show or hide overlay
	 * @param callerId the caller id attached to the engine event
	 * @param callUdid the call udid
	 * @param ringList the ring list to add...
	 * 
	 * */
	public void onDrawDestinationsOverlay(boolean show, String callerId, String callUdid, List<DestinationOnCall> ringList) {}
	
	
	/**
	 * 
	 * send request to the client to show the landline devices settings screen
	 * 
	 * @param sdHolder holding info regarding the screen to show            
	 * 
	 * */
	public void onShowLandlineSettingsScreen(ShowDeviceSettings sdHolder) {}
	
	/**
	 * 
	 * raised when a reminder to add a second destination is sent to the client
	 * 
	 * @param locationToAdd
	 * 		the location to add
	 * 
	 * */
	public void onReminderToAddSecondLandlineSent(String locationToAdd) {}
	
	
	/**
	 * 
	 * commands the client to fire a custom event with the given id to the tracking systems
	 * 
	 * @param eventId the event name
	 * @param eventValue
	 * 			the value of the event
	 * */
	public void logCustomEvent(String eventId, String eventValue) {}
	
	/**
	 * 
	 * when user asks to upload logs
	 * 
	 * @param callUdid
	 * 			the call udid to do the request with
	 * @param disposition 
	 * 			the disposition to do the request with
	 * */
	public void onUserAskedToUploadLogs(String callUdid, String disposition) {}
	
	

}
