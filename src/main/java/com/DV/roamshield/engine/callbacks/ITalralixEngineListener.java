/*
 * Gives every engine callback an empty body, so a subclass overrides only the events it handles
 * and silently ignores the rest. The class is abstract even though none of its methods are, so it
 * must be subclassed, if only anonymously, before it can be used.
 */
package com.DV.roamshield.engine.callbacks;

import com.DV.roamshield.engine.holders.Destination;
import com.DV.roamshield.engine.holders.ShowDeviceSettings;

import java.util.Date;
import java.util.List;

/**
 * Base engine listener with empty default implementations.<br>
 * Derive from this class and override the callbacks you need.
 */
public abstract class ITalralixEngineListener
{
	public void onEngineStateChanged(String message) { }
	
	public void onGotSMS(String msisdn, String content, Date dateStamp) { }

	public void onSMSDelivered(String smsUdid, Date smsDeliveryDateStamp) { }

    public void onDisplayMessageWithUserApproval(String message) { }

    /**
     * Drops the isRightToLeft flag and forwards to the one-argument overload, so a listener that
     * overrides only that overload still gets these messages; override this one to honour text
     * direction.
     */
    public void onDisplayMessageWithUserApproval(String message, boolean isRightToLeft) {
	    onDisplayMessageWithUserApproval(message);
    }
	
	public void onDestinationsUpdate(List<Destination> destinations) { }

	public void onDisplayTimedMessage(String message) { }

	public void onDisplayMessageWithUserApprovalAndExit(String message) { }

	public void onDisplayInCallScreen(String callerId, String callerName, String callUdid) { }

	public void onCloseInCallScreen(String callUdid) { }

	public void onDisplayMessage(String reason) { }

    public void showAddLandlineNotification(String title, String body) { }

	public void onShowLandlineSettingsScreen(ShowDeviceSettings holder) { }

	public void onReminderToAddSecondLandlineSent(String locationToAdd) { }

	public void logCustomEvent(String logId, String value) { }

	public void onUserAskedToUploadLogs(String callUdid, String disposition) { }
}
