/*
 * Starts engine creation on a background thread. It first checks that the device and manifest
 * support GCM. If a registration id is already stored, it creates the engine on a further thread.
 * Otherwise it asks GCM to register and does not create the engine here. Results reach the
 * caller's Handler as a Bundle whose "action" is "initialized" or "exception". RoamShield's
 * initializing flag is set for the duration.
 */
package com.talralix.roamshield.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gcm.GCMRegistrar;
import com.talralix.testapp.RoamShield;
import com.obrenor.roamshield.engine.RLog;

public class CreateEngineThread extends Thread
{
	private static final String	TAG = CreateEngineThread.class.getSimpleName();
	private Context				context;
	private Handler				handler;
	
	public CreateEngineThread( Context context, Handler handler )
	{
		super();
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void run()
	{		
		RoamShield.setIsInitializing(true);
		try
		{
			// Both checks throw a RuntimeException when GCM cannot be used; that exception is
			// reported as an "exception" message and the flag is cleared.
			GCMRegistrar.checkDevice( context );
			GCMRegistrar.checkManifest( context );
		}
		catch (RuntimeException e)
		{
			RoamShield.setIsInitializing( false );
			exception( e.getMessage() );
			return;
		}
		final String regId = GCMRegistrar.getRegistrationId( context );
		// An empty id means the device is not registered yet; register only starts registration
		// and delivers the id asynchronously.
		if( regId.isEmpty() )
		{
			GCMRegistrar.register( context, "YOUR_GCM_SENDER_ID" );
		}
		
		else 
		{
			new Thread(new Runnable() 
			{
				public void run() 
				{
					try 
					{
						// The handler is passed to createEngine as well as receiving the result
						// message.
						RoamShield.createEngine( regId, handler );
						initialized();
						
						RLog.da(TAG, "Initialized");
					}
					catch (Exception e) 
					{
						exception( e.getMessage() );
						e.printStackTrace();
					}
					finally
					{
						// finally clears the flag whether creation succeeded or threw.
						RoamShield.setIsInitializing( false );
					}
				}
			}).start();
		}		
	}
	
	private void initialized()
	{
		// The receiving Handler tells results apart by the "action" string.
		Bundle data = new Bundle();
		data.putString("action", "initialized");
		Message msg = new Message();
		msg.setData(data);
		handler.sendMessage( msg );
	}
	
	private void exception( String message )
	{
		Bundle data = new Bundle();
		data.putString("action", "exception");
		data.putString("exception", message);
		Message msg = new Message();
		msg.setData(data);
		handler.sendMessage( msg );
	}
}
