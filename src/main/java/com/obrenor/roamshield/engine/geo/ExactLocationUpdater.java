package com.obrenor.roamshield.engine.geo;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.android.listeners.TalralixLocationListener;
import com.obrenor.roamshield.engine.callbacks.ILocationChangedCallback;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for location fixes from the best enabled provider, and a one-shot timer ends the
 * listening after CHECK_ACCURATE_LOCATION_TIMEOUT.
 */
public class ExactLocationUpdater {
	private static final String TAG = ExactLocationUpdater.class.getSimpleName();
	private Context context;
	private LocationManager locationManager;	
	private TalralixLocationListener locationListener;
	private Timer timer;
	/**
	 * Static, so it is shared by every instance. It is volatile because the timer thread writes it
	 * while other threads read it.
	 */
	public static volatile boolean isActive = false;

	/**
	 * @param context
	 * @param engineWrapper
	 * @param locationChangedCallback
	 */
	public ExactLocationUpdater(Context context, IEngineWrapper engineWrapper, ILocationChangedCallback locationChangedCallback) {
		this.context = context;
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		this.locationListener = new TalralixLocationListener(this.context, engineWrapper, locationManager, locationChangedCallback);
	}

	
	/**
	 * Get the most accurate location acquisition for SYSTEM.CHECK__ACCURATE__LOCATION_TIMEOUT - cancel automatically
	 */
	public void startLocationUpdates() {
		// The listener gets the timer before it is registered: fixes come on the main Looper, and
		// one that came before setCallbackTimer would leave isActive set until the timeout.
		this.timer = getTimeoutTimer();
		locationListener.setCallbackTimer(timer);
		startListenLocationUpdates();
	}

	private void startListenLocationUpdates() {
		// An empty Criteria sets no requirements. Passing true makes getBestProvider consider
		// enabled providers only, and it may return null.
		Criteria crit = new Criteria();
										
		String bestAvailable = locationManager.getBestProvider(crit, true);
		if (bestAvailable != null && !bestAvailable.isEmpty()) {
			LocationProvider provider = locationManager.getProvider(bestAvailable);
			if (provider != null) {
				// A minimum time of 0 and a distance of 0 ask for every fix. They are delivered on
				// the main Looper: the caller's own Looper (TalralixLocationIntentService's worker)
				// is blocked while it waits for this updater to finish.
				locationManager.requestLocationUpdates(provider.getName(), 0, 0, locationListener, Looper.getMainLooper());
				isActive = true;
				RLog.da(TAG, "Started location updates "+provider.getName());
			}
		} else {
			RLog.da(TAG, "Cannot get BestProvider for location");
		}
	}

	private Timer getTimeoutTimer() {
		// This also replaces the field, and the task cancels whichever Timer the field holds when
		// it runs.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (locationManager != null && locationListener != null) {
					locationManager.removeUpdates(locationListener);
					isActive = false;
					timer.cancel();
					RLog.da(TAG, "Finished location updates by timer");
				}
			}
		}, com.obrenor.roamshield.engine.System.CHECK_ACCURATE_LOCATION_TIMEOUT);
		return timer;
	}

}
