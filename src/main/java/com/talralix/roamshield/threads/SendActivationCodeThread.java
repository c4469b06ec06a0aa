/*
 * Sends the pincode the user entered to the engine on a background thread and reports the outcome
 * to the given Handler. The message carries "action" "code_sent" on success. It carries
 * "exception" with a text when the engine is missing or the server call throws.
 */
package com.talralix.roamshield.threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talralix.testapp.RoamShield;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;

public class SendActivationCodeThread extends Thread
{
	private Handler handler;
	private String pincode;
	
	public SendActivationCodeThread( Handler handler, String pincode )
	{
		super();
		this.handler = handler;
		this.pincode = pincode;
	}
	
	@Override
	public void run()
	{
		try
		{
			IEngineWrapper engineWrapper = RoamShield.getEngineWrapper();
			if ( engineWrapper != null )
			{
				// This is a blocking server call, which is why it runs off the UI thread;
				// "code_sent" is posted only if it returns without throwing.
				engineWrapper.authenticationResponse(pincode);
				
				activationCodeSent();
			}
			else
			{
				// A missing engine wrapper is reported to the user as a connection problem.
				exceptionThrowed("Check Internet connection please");
			}
		}
		catch (EngineServerError e)
		{						
			exceptionThrowed( e.getMessage() );
			e.printStackTrace();
		}
	}
	
	private void activationCodeSent()
	{
		Bundle data = new Bundle();
		data.putString("action", "code_sent");
		Message msg = new Message();
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	private void exceptionThrowed( String message )
	{
		Bundle data = new Bundle();
		data.putString("action", "exception");
		data.putString("exception", message);
		Message msg = new Message();
		msg.setData(data);
		handler.sendMessage(msg);
	}

}
