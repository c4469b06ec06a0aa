/*
 * Activates a session for the given skypeId on a background thread and reports to the given
 * Handler. The message carries "action" "activated" on success. It carries "exception" with a text
 * when the engine is missing or the server call throws EngineServerError.
 */
package com.talralix.roamshield.threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talralix.testapp.RoamShield;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;

public class ServiceActivationThread extends Thread
{
	private Handler handler;
	private String skypeId;
	
	public ServiceActivationThread( Handler handler, String skypeId )
	{
		super();
		this.handler = handler;
		this.skypeId = skypeId;
		
	}
	
	@Override
	public void run()
	{
		try
		{
			IEngineWrapper engineWrapper = RoamShield.getEngineWrapper();
			if ( engineWrapper != null )
			{
				// This blocking server call must finish without throwing before "activated" is
				// posted.
				engineWrapper.activateSession(skypeId);
	
				activated();
	
			}
			else
			{
				// A missing engine wrapper is reported with the same connection message that
				// SendActivationCodeThread uses.
				exception("Check Internet connection please");
			}
		}
		catch (EngineServerError e)
		{			
			exception(e.getMessage());
			
			e.printStackTrace();
		}		
	}
	
	private void activated()
	{
		Bundle data = new Bundle();
		data.putString("action", "activated");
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
