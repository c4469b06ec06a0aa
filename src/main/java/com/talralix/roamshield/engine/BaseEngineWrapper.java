package com.talralix.roamshield.engine;

import android.content.Context;

import com.talralix.roamshield.listeners.EngineListener;
import com.obrenor.roamshield.engine.MessageQueues;
import com.obrenor.roamshield.engine.RMS;
import com.obrenor.roamshield.engine.TalralixEngine;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.callbacks.IInternalEngineListener;
import com.obrenor.roamshield.engine.constants.TrackingEvents;
import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.exceptions.DeviceNotSupportedException;
import com.obrenor.roamshield.engine.exceptions.EngineMissconfiguredException;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.exceptions.TalralixEngineException;
import com.obrenor.roamshield.engine.holders.ActivateSessionResponse;
import com.obrenor.roamshield.engine.holders.Country;
import com.obrenor.roamshield.engine.holders.Credentials;
import com.obrenor.roamshield.engine.holders.Destination;
import com.obrenor.roamshield.engine.holders.DestinationOnCall;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.obrenor.roamshield.engine.interfaces.ITalralixEngine;
import com.obrenor.roamshield.engine.messages.GeoEventMessage;

import java.util.List;
import java.util.UUID;

/**
 * Builds the REGULAR engine for the app and hands each IEngineWrapper call on to it. The engine's
 * RequestSentToServerException and TalralixEngineException reach the caller as EngineServerError
 * with the same message; the engine's own EngineServerError passes through unchanged. forward()
 * and keep(), which IEngineWrapper declares without exceptions, only print them. As the
 * engine's internal listener it reports the engine's own events (SIM, geo, MCC, roaming) to the
 * server as tracking events.
 */
public class BaseEngineWrapper implements IEngineWrapper, IInternalEngineListener
{
	// The engine's deactivateService overloads take a reason, which the wrapper's do not.
	private static final String DEACTIVATE_REASON = "";
	
	private ITalralixEngine engine;
	
	public BaseEngineWrapper( Context context, EngineListener listener, String gcmRegId ) throws DeviceNotSupportedException, EngineMissconfiguredException, EngineServerError
	{
		// Every store and restore of the engine reads this context, so it goes first.
		SharedPreferencesManager.init( context );
		com.obrenor.roamshield.engine.System system = new com.obrenor.roamshield.engine.System( context );
		// getInstance registers the engine with the system as REGULAR.
		engine = TalralixEngine.getInstance( system, new MessageQueues( EngineType.REGULAR ) );
		engine.setTalralixEngineListener( listener );
		engine.setInternalListener( this );
		try
		{
			engine.init( new RMS( system ), gcmRegId );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}
	
	/**
	 * A RequestSentToServerException has no message, so the engine's text for a server error
	 * stands in for it.
	 */
	private static EngineServerError serverError( Exception e )
	{
		e.printStackTrace();
		return new EngineServerError( e.getMessage() != null ? e.getMessage() : EngineServerError.SERVER_ERROR );
	}
	
	/**
	 * The engine's sendEvent takes the device IMEI first, then the event id and its value.
	 */
	private void logEvent( String eventId, String value )
	{
		engine.sendEvent( engine.getSystem().getIMEI(), eventId, value );
	}

	@Override
	public ActivateSessionResponse activateSession( String phoneNumber ) throws EngineServerError
	{
		try
		{
			return engine.activateSession( phoneNumber );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public ActivateSessionResponse activateSession() throws EngineServerError
	{
		try
		{
			return engine.activateSession();
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public void authenticationRequest( String phoneNumber ) throws EngineServerError
	{
		try
		{
			engine.authenticationRequest( phoneNumber );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public Credentials authenticationResponse( String phoneNumber, String code ) throws EngineServerError
	{
		try
		{
			// The engine takes the pincode first and the login second.
			return engine.authenticationResponse( code, phoneNumber );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public Credentials authenticationResponse( String code ) throws EngineServerError
	{
		try
		{
			return engine.authenticationResponse( code );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public boolean deactivateService() throws EngineServerError
	{
		try
		{
			return engine.deactivateService( DEACTIVATE_REASON );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public boolean deactivateService( int serviceID ) throws EngineServerError
	{
		try
		{
			return engine.deactivateService( DEACTIVATE_REASON, serviceID );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public void forward()
	{
		try
		{
			engine.forward();
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public List<Destination> getDestinationsList() throws EngineServerError
	{
		try
		{
			return engine.getDestinationsList();
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public void keep()
	{
		try
		{
			engine.keep();
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean setToShowInviteScreen( String campaign, String method ) throws EngineServerError
	{
		try
		{
			return engine.toShowInviteScreen( campaign, method );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public void addNewDevice( String newDeviceUUID ) throws EngineServerError
	{
		try
		{
			engine.addNewDevice( newDeviceUUID );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public void deactivateAccount() throws EngineServerError
	{
		try
		{
			engine.deactivateAccount();
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public List<Country> getSupportedCountries() throws EngineServerError
	{
		try
		{
			return engine.getSupportedCountries();
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public boolean isSessionActive()
	{
		return engine.isSessionActive();
	}

	@Override
	public boolean isForwardAvailable()
	{
		return engine.isForwardAvailable();
	}

	@Override
	public boolean isKeep()
	{
		return engine.isKeep();
	}

	@Override
	public boolean isForward()
	{
		return engine.isForward();
	}

	@Override
	public boolean isCallForwardingActive()
	{
		return engine.isCallForwardingIsActive();
	}

	@Override
	public boolean shouldShowSMSTab()
	{
		return engine.shouldShowSMSTab();
	}

	@Override
	public EngineState getEngineState()
	{
		return engine.getEngineState();
	}

	@Override
	public void logServiceOn()
	{
		logEvent( TrackingEvents.SERVICE_ON, "" );
	}

	@Override
	public void logServiceOff( int errorCode )
	{
		logEvent( TrackingEvents.SERVICE_OFF, String.valueOf( errorCode ) );
	}

	@Override
	public void logAddHomeLandline()
	{
		logEvent( TrackingEvents.ADD_HOME_LANDLINE, "" );
	}

	@Override
	public void logDeleteHomeLandline()
	{
		logEvent( TrackingEvents.DELETE_HOME_LANDLINE, "" );
	}

	@Override
	public void logAddOtherLandline()
	{
		logEvent( TrackingEvents.ADD_OTHER_LANDLINE, "" );
	}

	@Override
	public void logDeleteOtherLandline()
	{
		logEvent( TrackingEvents.DELETE_OTHER_LANDLINE, "" );
	}

	@Override
	public void logAddWorkLandline()
	{
		logEvent( TrackingEvents.ADD_WORK_LANDLINE, "" );
	}

	@Override
	public void logDeleteWorkLandline()
	{
		logEvent( TrackingEvents.DELETE_WORK_LANDLINE, "" );
	}

	@Override
	public void logInviteYes( String method )
	{
		logEvent( TrackingEvents.INVITE_YES, method );
	}

	@Override
	public void logInviteNo( String method )
	{
		logEvent( TrackingEvents.INVITE_NO, method );
	}

	@Override
	public void logInviteWindowClosedManually( String method )
	{
		logEvent( TrackingEvents.INVITE_WINDOW_CLOSED_MANUALLY, method );
	}

	@Override
	public void logInviteWindowClosedAutomatically( String method )
	{
		logEvent( TrackingEvents.INVITE_WINDOW_CLOSED_AUTOMATICALLY, method );
	}

	@Override
	public void logInviteBackButtonPressed( String method )
	{
		logEvent( TrackingEvents.INVITE_BACK_BTN_PRESSED, method );
	}

	@Override
	public void logNearLandlineYes()
	{
		logEvent( TrackingEvents.NEAR_LANDLINE_YES, "" );
	}

	@Override
	public void logNearLandlineNo()
	{
		logEvent( TrackingEvents.NEAR_LANDLINE_NO, "" );
	}

	@Override
	public void sendGeoEventMessage( GeoEventMessage message ) throws EngineServerError, RequestSentToServerException, TalralixEngineException
	{
		engine.sendGeoEventMessage( message );
	}

	@Override
	public void logInvitedViaSMS()
	{
		logEvent( TrackingEvents.INVITED_VIA_SMS, "" );
	}

	@Override
	public void logInvitedViaFacebook()
	{
		logEvent( TrackingEvents.INVITED_VIA_FACEBOOK, "" );
	}

	@Override
	public void logReminderToAddSecondLandlineSent( String event )
	{
		logEvent( TrackingEvents.REMINDER_TO_ADD_SECOND_LANDLINE_SENT, event );
	}

	@Override
	public List<Destination> setDestinations( List<Destination> setDestinations ) throws EngineServerError
	{
		try
		{
			return engine.setDestinations( setDestinations );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public void sendSMS( String phoneNumber, String text, String method ) throws EngineServerError
	{
		try
		{
			// The engine takes the message's own udid, which the server's delivery report names,
			// then the text and the destination. The method is not sent.
			engine.sendSMS( UUID.randomUUID().toString(), text, phoneNumber );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public void topUpMade( long cost )
	{
		logEvent( TrackingEvents.TOP_UP_AMOUNT, String.valueOf( cost ) );
	}

	@Override
	public void sendGCMRegId( String regId ) throws EngineServerError
	{
		try
		{
			engine.sendGCMRegId( regId );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public void messageReceivedFromTheGCM()
	{
		// A push means the server has queued messages: the engine fetches them in the background.
		engine.onMessage();
	}

	@Override
	public void logNotificationReminderNo()
	{
		logEvent( TrackingEvents.NOTIFICATION_REMINDER_NO, "" );
	}

	@Override
	public void logNotificationReminderYes()
	{
		logEvent( TrackingEvents.NOTIFICATION_REMINDER_YES, "" );
	}

	@Override
	public void logMCCHomeEvent( String mccMnc )
	{
		engine.logMCCHomeEvent( mccMnc );
	}

	@Override
	public void logMCCAbroadEvent( String mccMnc )
	{
		engine.logMCCAbroadEvent( mccMnc );
	}

	@Override
	public void logCustomEvent( String event, String value )
	{
		logEvent( event, value );
	}

	@Override
	public ITalralixEngine getEngine()
	{
		return engine;
	}

	@Override
	public void logLongCall( int longCall )
	{
		logEvent( TrackingEvents.LONG_CALL, String.valueOf( longCall ) );
	}

	@Override
	public void uploadLogsFromClient( String logs, String email, String type ) throws EngineServerError
	{
		try
		{
			engine.sendLogs( logs, email, type );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public void sendReRing( String phoneNumber, String udid, List<DestinationOnCall> destinations ) throws EngineServerError
	{
		try
		{
			engine.sendReRing( phoneNumber, udid, CallStatus.RE_RING, destinations );
		}
		catch ( RequestSentToServerException | TalralixEngineException e )
		{
			throw serverError( e );
		}
	}

	@Override
	public void authenticatedOnHello( Credentials credentials )
	{
		logEvent( TrackingEvents.AUTHENTICATED_ON_HELLO, "" );
	}

	@Override
	public void userChangedSim()
	{
		logEvent( TrackingEvents.USER_CHANGED_SIM, "" );
	}

	@Override
	public void userRemovedSim()
	{
		logEvent( TrackingEvents.USER_REMOVED_SIM, "" );
	}

	@Override
	public void geoEvent()
	{
		logEvent( TrackingEvents.GEO_EVENT, "" );
	}

	@Override
	public void mccHomeEvent( String mcc )
	{
		logEvent( TrackingEvents.MCC_CHANGE_HOME, mcc );
	}

	@Override
	public void mccAbroadEvent( String mcc )
	{
		logEvent( TrackingEvents.MCC_CHANGE_ABROAD, mcc );
	}

	@Override
	public void roamingStateChanged( boolean flag )
	{
		logEvent( flag ? TrackingEvents.ROAMING_START : TrackingEvents.ROAMING_END, "" );
	}
}
