/*
 * Deactivates the service through the engine on a background thread and reports to the given
 * Handler. "deactivated" carries the caller's deactivateAccount flag back unchanged, so the
 * receiver can decide what to do next. A false result or an EngineServerError produces
 * "exception".
 */
package com.talralix.roamshield.threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talralix.testapp.RoamShield;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;

public class ServiceDeactivationThread extends Thread
{
	private Handler		handler;
	/**
	 * This flag has no effect on the server call; deactivated() only echoes it back in the result
	 * message.
	 */
	private boolean		deactivateAccount;
	
	public 	ServiceDeactivationThread( Handler handler, boolean deactivateAccount )
	{
		super();
		this.handler = handler;
		this.deactivateAccount = deactivateAccount;
	}
	
	@Override
	public void run()
	{
		try
		{
			IEngineWrapper engineWrapper = RoamShield.getEngineWrapper();
			// When the wrapper is null, no message is sent at all.
			if ( engineWrapper != null )
			{
				if ( engineWrapper.deactivateService() )
				{
					deactivated();
				}
				else
				{
					// A false return gives an "exception" message with an empty text.
					exception("");
				}
			}	
		}
		catch ( EngineServerError e )
		{			
			exception(e.getMessage());
			e.printStackTrace();
		}			
	}
	
	private void deactivated()
	{
		Bundle data = new Bundle();
		data.putString("action", "deactivated");
		// This returns to the receiver the flag the caller passed in.
		data.putBoolean("deactivate_account", deactivateAccount);
		Message msg = new Message();
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	private void exception( String message )
	{
		Bundle data = new Bundle();
		data.putString("action", "exception");
		data.putString("exception", message);
		Message msg = new Message();
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
