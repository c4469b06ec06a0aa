package com.talralix.roamshield.engine;

import android.content.Context;

import com.obrenor.roamshield.engine.MessageQueues;
import com.obrenor.roamshield.engine.RMS;
import com.obrenor.roamshield.engine.TalralixEngine;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.exceptions.DeviceNotSupportedException;
import com.obrenor.roamshield.engine.exceptions.EngineMissconfiguredException;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.exceptions.TalralixEngineException;

/**
 * Holds the D_AND_V engine, which keeps its own preferences and sudid beside the REGULAR one. It
 * has no listener, so its state changes move no screen.
 */
public class DiscoveryAndVerificationModule
{
	private com.obrenor.roamshield.engine.System system;
	private TalralixEngine engine;
	
	public DiscoveryAndVerificationModule( Context context )
	{
		SharedPreferencesManager.init( context );
		system = new com.obrenor.roamshield.engine.System( context );
		engine = TalralixEngine.getInstance( system, new MessageQueues( EngineType.D_AND_V ), EngineType.D_AND_V );
	}
	
	public TalralixEngine getEngine()
	{
		return engine;
	}
	
	/**
	 * A D_AND_V engine sends Hello on every init. The authentication request for the number is
	 * the caller's, sent once through the regular engine; this one sends no pincode, session or
	 * forwarding requests.
	 */
	public void initialize( String msisdn ) throws DeviceNotSupportedException, EngineMissconfiguredException, EngineServerError, RequestSentToServerException, TalralixEngineException
	{
		engine.init( new RMS( system ), "" );
	}
}
