/*
 * Receives the engine's callbacks and turns them into app behaviour. Each event goes to a callback
 * that a screen has set, if there is one. Otherwise the listener acts on its own by starting an
 * activity, showing a toast or changing preferences. On a state change it rereads the state from
 * RoamShield's engine wrapper and keeps the previous state in PreferencesHelper. That saved state
 * is how it spots a new entry into WAITING_FOR_MSISDN.
 */
package com.talralix.roamshield.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.talralix.roamshield.activities.AcAlert;
import com.talralix.roamshield.activities.HelpFunctions;
import com.talralix.roamshield.activities.AcPhoneVerification;
import com.talralix.roamshield.activities.AcSmsVerification;
import com.talralix.roamshield.callbacks.IDisplayMessageWithUserApprovalCallback;
import com.talralix.roamshield.callbacks.IEngineStateChangedCallback;
import com.talralix.roamshield.callbacks.IGotSMSCallback;
import com.talralix.roamshield.callbacks.IRegisteredNoSessionCallback;
import com.talralix.roamshield.callbacks.ISMSDeliveredCallback;
import com.talralix.roamshield.helpers.PreferencesHelper;
import com.talralix.roamshield.helpers.UIHelper;
import com.talralix.testapp.RoamShield;
import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.callbacks.ITalralixEngineListener;
import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.holders.Destination;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EngineListener extends ITalralixEngineListener
{
	private IEngineStateChangedCallback engineStateChangedCallback;
	private IGotSMSCallback gotSMSCallback;
	private ISMSDeliveredCallback smsDeliveredCallback;
	/**
	 * These two callbacks are static, so one setter call reaches every EngineListener instance;
	 * the other three are per instance.
	 */
	private static IDisplayMessageWithUserApprovalCallback displayMessageWithUserApprovalCallback;
	private static IRegisteredNoSessionCallback registeredNoSessionCallback;
	private Context context;
	
	public EngineListener( Context context )
	{
		super();
		this.context = context;
	}
	
	@Override
	public void onEngineStateChanged( String engineState )
	{
		// A screen that set a state callback takes over completely, and none of the default
		// navigation below runs.
		if ( engineStateChangedCallback == null )
		{
			SharedPreferences	settings = context.getSharedPreferences( PreferencesHelper.PREFERENCES_NAME, 0 );
			IEngineWrapper		engineWrapper = RoamShield.getEngineWrapper();
			
			if ( engineWrapper != null )
			{
				// The saved state must be read before the current one overwrites it, or the
				// transition check below would always compare a state with itself.
				EngineState engineLastState = PreferencesHelper.getLastEngineState( settings );
				PreferencesHelper.storeEngineState( settings, engineWrapper.getEngineState() );
								
				RLog.da("TestApp", engineWrapper.getEngineState().toString());
				
				// The engineState string argument is not used here; the branch goes by the
				// wrapper's current state.
				if ( engineWrapper.getEngineState().equals(EngineState.REGISTERED_NO_SESSION) )
				{
					// Registered 
					onRegisteredNoSeesion();
				}
				
				else if ( engineWrapper.getEngineState().equals(EngineState.WAITING_FOR_MSISDN) )
				{
					// Only a change into WAITING_FOR_MSISDN from another state clears registration
					// and opens phone verification, so a repeated WAITING_FOR_MSISDN event does
					// not restart the screen.
					if ( engineLastState != EngineState.WAITING_FOR_MSISDN )
					{		
						PreferencesHelper.setRegistered(settings, false);
					
						//	Registration
						Intent registration = new Intent( context, AcPhoneVerification.class);
						// NEW_TASK is needed because the context may not be an activity;
						// CLEAR_TASK drops the screens already in the task, so verification
						// becomes the only one.
						registration.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
						context.startActivity( registration );
					}
				}
				
				else if ( engineWrapper.getEngineState().equals(EngineState.WAITING_FOR_PINCODE) )
				{
					// Waiting for Pincode
					
					Intent sms_verification = new Intent( context, AcSmsVerification.class);
					// The verification screen gets the number the user entered earlier, read back
					// from preferences.
					sms_verification.putExtra("country_code", PreferencesHelper.getCountryCode(settings));
					sms_verification.putExtra("phone_number", PreferencesHelper.getPhoneNumber(settings));
					sms_verification.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
					context.startActivity( sms_verification );
				}
				
				else
				{
					// For every other state, the state's name is shown as a toast.
					showMessage( engineWrapper.getEngineState().toString() );
				}
			}
		}
		else
		{
			engineStateChangedCallback.onEngineStateChanged(engineState);
		}		
	}
	
	@Override
	public void onDestinationsUpdate( List<Destination> destinations )
	{
	}

	// The server's SendRegId, SendEvent and UploadLogsToServer ask the app for these.
	@Override
	public String getOrSendGCMRegId()
	{
		// Returns the stored GCM registration id; this is empty while the device is not
		// registered.
		return GCMRegistrar.getRegistrationId( context );
	}

	@Override
	public void logCustomEvent( String eventId, String eventValue )
	{
		IEngineWrapper engineWrapper = RoamShield.getEngineWrapper();
		if ( engineWrapper != null )
			engineWrapper.logCustomEvent( eventId, eventValue );
	}

	@Override
	public void onUserAskedToUploadLogs( String callUdid, String disposition )
	{
		IEngineWrapper engineWrapper = RoamShield.getEngineWrapper();
		if ( engineWrapper != null )
		{
			SharedPreferences settings = context.getSharedPreferences( PreferencesHelper.PREFERENCES_NAME, 0 );
			// The msisdn is the country code followed by the number, so "44" and "12345" give
			// "4412345".
			String msisdn = PreferencesHelper.getCountryCode( settings ) + PreferencesHelper.getPhoneNumber( settings );
			try
			{
				engineWrapper.uploadLogsFromClient( HelpFunctions.createLog( context, msisdn ).toString(), callUdid, disposition );
			}
			catch ( EngineServerError e )
			{
				// An upload failure is only logged and goes no further.
				RLog.da( "TestApp", e.getMessage() );
			}
		}
	}

	@Override
	public void onGotSMS( String msisdn, String sms, Date smsDateStamp )
	{
		// An SMS event with no callback set is dropped.
		if ( gotSMSCallback != null )
		{
			gotSMSCallback.onGotSms(msisdn, sms, smsDateStamp);
		}
	}

	@Override
	public void onSMSDelivered( String destination, Date date )
	{
		if ( smsDeliveredCallback == null )
		{
			// The delivery time is shown in the form "05/03/2014 14:07:09".
			showMessage("SMS devilered on " + new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss", Locale.ENGLISH ).format(date));
		}
		else
		{
			smsDeliveredCallback.onSMSDelivered(destination, date);
		}
	}

	@Override
	public void onDisplayMessageWithUserApproval( String alert, boolean directIfNotVisible )
	{
		if ( displayMessageWithUserApprovalCallback == null )
		{
			Intent ac_alert = new Intent( context, AcAlert.class);
			ac_alert.putExtra( "alert", alert);
			// MULTIPLE_TASK with NEW_TASK gives each alert its own task, so one alert does not
			// replace another.
			ac_alert.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
			context.startActivity( ac_alert );
		}
		else
		{
			displayMessageWithUserApprovalCallback.onDisplayMessageWithUserApproval(alert);
		}
	}
	
	public void setEngineStateChangedCallback( IEngineStateChangedCallback callback )
	{
		engineStateChangedCallback = callback;
	}
	
	public void setGotSMSCallback( IGotSMSCallback callback )
	{
		gotSMSCallback = callback;
	}
	
	public void setSmsDeliveredCallback( ISMSDeliveredCallback callback )
	{
		this.smsDeliveredCallback = callback;
	}
	
	public static void setDisplayMessageWithUserApprovalCallback( IDisplayMessageWithUserApprovalCallback callback )
	{
		displayMessageWithUserApprovalCallback = callback;
	}	
	
	/**
	 * Called from onEngineStateChanged for REGISTERED_NO_SESSION; it does nothing while no
	 * callback is set.
	 */
	public void onRegisteredNoSeesion()
	{
		if ( registeredNoSessionCallback != null )
			registeredNoSessionCallback.onRegisteredNoSession();		
	}
	
	public static void setOnRegisteredNoSessionListener( IRegisteredNoSessionCallback callback )
	{
		registeredNoSessionCallback = callback;
	}
	
	private void showMessage( final String message )
	{			
		// A Toast needs a Looper on the calling thread, so one is prepared on a thread that lacks
		// it; the check avoids the exception a second prepare would throw.
		Looper looper = Looper.myLooper();
		if ( looper == null )
			Looper.prepare();
		
		UIHelper.showToast(context, message );
	}	
}
