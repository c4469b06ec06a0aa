/*
 * Keeps the app in the foreground with an ongoing notification whose icon shows whether the engine
 * has an active session. Each start builds the notification again from the engine's current state
 * and posts it under the same id. Tapping the notification opens AcSplash.
 */
package com.talralix.roamshield.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.talralix.roamshield.activities.AcSplash;
import com.talralix.testapp.R;
import com.talralix.testapp.RoamShield;
import com.obrenor.roamshield.engine.enums.EngineState;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;

public class ForegroundService extends Service 
{

	@Override
	public IBinder onBind(Intent intent) 
	{
		// The service supports only start requests and cannot be bound.
		return null;
	}
	
	@Override
	public void onStart( Intent intent, int startId )
	{
		super.onStart(intent, startId);
		
		CharSequence notificationText = getResources().getString(R.string.notificationTitle);
		long notificationTime = System.currentTimeMillis();
		
		// The inactive icon also covers the case where the engine wrapper does not exist yet.
		int icon = R.drawable.icon_notif_inactive;
		IEngineWrapper engineWrapper = RoamShield.getEngineWrapper();
		if ( engineWrapper != null )
		{
			// Only the two active-session states count as active; any other state keeps the
			// inactive icon.
			if ( engineWrapper.getEngineState() == EngineState.REGISTERED_ACTIVE_SESSION ||
					engineWrapper.getEngineState() == EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING )
			{
				icon = R.drawable.icon_notif;
			}
			else
			{
				icon = R.drawable.icon_notif_inactive;
			}
		}
		
		Notification notification = new Notification( icon, notificationText, notificationTime );
		// Tapping the notification opens AcSplash.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, AcSplash.class), 0);
		notification.setLatestEventInfo(this, notificationText, notificationText, pendingIntent);
	
		// The id is always 1, so a later start replaces the notification instead of adding a
		// second one.
		startForeground(1, notification);
	}

	/**
	 * Declared in the manifest for com.talralix.action.START_FOREGROUND_SERVICE, which
	 * GCMIntentService.onRegistered broadcasts once the engine exists.
	 */
	public static class StartReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			// The service sets itself in the foreground in onStart, so a plain start is enough.
			context.startService( new Intent( context, ForegroundService.class ) );
		}
	}

}
