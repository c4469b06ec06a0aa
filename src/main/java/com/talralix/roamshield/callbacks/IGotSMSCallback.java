package com.talralix.roamshield.callbacks;

import java.util.Date;

/**
 * Receives the SMS that the engine reports through EngineListener.onGotSMS.
 */
public interface IGotSMSCallback
{
	public void onGotSms( String msisdn, String sms, Date smsDateStamp );
}
