/*
 * Takes a single location fix and passes it on to a callback. On the first onLocationChanged it
 * unregisters itself from the LocationManager. It then cancels any timer given through
 * setCallbackTimer, clearing ExactLocationUpdater.isActive as it does so. Finally it calls the
 * callback with the stored context, engine wrapper and location. The provider and status callbacks
 * only write to the log.
 */
package com.obrenor.roamshield.engine.android.listeners;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.callbacks.ILocationChangedCallback;
import com.obrenor.roamshield.engine.geo.ExactLocationUpdater;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;

import java.util.Timer;

public class TalralixLocationListener implements LocationListener {
    
    private static final String TAG = TalralixLocationListener.class.getSimpleName();
    
    private LocationManager locationManager;
    private ILocationChangedCallback locationChangedCallback;
    private Timer callbackTimer;
    private Context context;
    private IEngineWrapper engineWrapper;
    
    public TalralixLocationListener(Context context, 
                                     IEngineWrapper engineWrapper, 
                                     LocationManager locationManager, 
                                     ILocationChangedCallback locationChangedCallback) {
        this.locationManager = locationManager;
        this.locationChangedCallback = locationChangedCallback;
        this.context = context;
        this.engineWrapper = engineWrapper;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing updates first makes the listener one-shot: this registration stops feeding it
        // fixes after the first one.
        locationManager.removeUpdates(this);
        // When no timer was set, ExactLocationUpdater.isActive is left unchanged by this listener.
        if (callbackTimer != null) {
            ExactLocationUpdater.isActive = false;
            callbackTimer.cancel();
        }
        // A null callback is allowed; the fix is then used up and updates are still stopped, but
        // nothing is told about the location.
        if (locationChangedCallback != null) {
            RLog.da(TAG, "location changed. trigger callback." 
                    + " location: " 
                    + "lat="+String.valueOf(location.getLatitude())
                    + " "
                    + "lon="+String.valueOf(location.getLongitude()));
            locationChangedCallback.locationChanged(context, engineWrapper, location);
        }
        RLog.da(TAG, "Finished location updates by listener");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        RLog.da(TAG, "status changed - provider: "
                + provider 
                + "; status: " 
                + status
                + "; extras size: "
                + extras.size());
    }

    @Override
    public void onProviderEnabled(String provider) {
        RLog.da(TAG, "provider enabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        RLog.da(TAG, "provider disabled: " + provider);
    }
    
    /**
     * The timer must be set before a fix arrives to be cancelled here; a timer set afterwards is
     * never cancelled by this listener.
     */
    public void setCallbackTimer(Timer timer){
        this.callbackTimer = timer;
    }

}
