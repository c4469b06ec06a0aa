/*
 * Keeps the last network location reading (latitude, longitude, accuracy, speed) in a private
 * SharedPreferences file through static store and read methods. A listener compares each new fix
 * with the stored reading to spot the device coming to rest, then overwrites the stored reading.
 * The listener reads the context field set in onReceive, so that field must be set before any fix
 * arrives.
 */
package com.obrenor.roamshield.engine.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.geo.ExactLocationUpdater;

import java.util.Timer;

public class SpeedUpdatesReceiver extends BroadcastReceiver {

    /**
     * Set to true once network-provider updates have been requested.
     */
    public static volatile boolean isActive = false;

    private static final String TAG = SpeedUpdatesReceiver.class.getSimpleName();

    /**
     * Saved by onReceive and used by the listener to reach SharedPreferences.
     */
    private Context context;

    private LocationManager locationManager;

    private Timer timer;

    /**
     * Name of the preferences file and keys holding the stored reading.
     */
    public static final String PREF_NAME = "location_update";
    public static final String PREF_LATITUDE = "location_latitude";
    public static final String PREF_LONGITUDE = "location_longitude";
    public static final String PREF_SPEED = "location_speed";
    public static final String PREF_ACCURACY = "location_accuracy";

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
    }

    // TODO to implement
    private void initTimeoutTimer() {
    }

    /**
     * Asks the network provider for updates with minimum time and distance 0, so every fix is
     * delivered; if that provider does not exist, nothing is registered and isActive is left
     * unchanged.
     */
    private void startListenLocationUpdates(Context context) {

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        LocationProvider networkProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);

        if (networkProvider != null) {
            locationManager.requestLocationUpdates(networkProvider.getName(), 0, 0, locationListener);
            isActive = true;
            RLog.da(TAG, "Started location updates NETWORK");
        }

    }

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            Location prevLoc = getLastStoredLocation(context);

            // True when the current speed is 0 and either the previous reading was moving, or it
            // was also still and this fix is accurate to under 1500 m and at least 250 m from it;
            // for example, prev speed 0, accuracy 800 and distance 300 match.
            if (location.getSpeed() == 0 && location.getSpeed() == 0 &&
                    (prevLoc.getSpeed() > 0 ||
                            (prevLoc.getSpeed() == 0 && location.getAccuracy() < 1500 &&
                                    prevLoc.distanceTo(location) >= 250))) {

                if(!ExactLocationUpdater.isActive) {
                }
            }
            // Every fix is stored, whether or not the condition above matched.
            storeLastReading(location, context);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Synchronized on the class so writes and reads of the file do not interleave; a null location
     * is ignored, coordinates are narrowed to float, and commit writes synchronously.
     */
    static public synchronized void storeLastReading(Location location, Context context) {

        if (location != null) {
            SharedPreferences.Editor ed = context.getSharedPreferences(PREF_NAME, 0).edit();
            ed.putFloat(PREF_LATITUDE, (float) location.getLatitude());
            ed.putFloat(PREF_LONGITUDE, (float) location.getLongitude());
            ed.putFloat(PREF_ACCURACY, location.getAccuracy());
            ed.putFloat(PREF_SPEED, location.getSpeed());
            ed.commit();
        }
    }

    /**
     * Builds a Location tagged with the GPS provider from the stored floats; any missing key reads
     * as 0, so before the first store it returns 0,0 with speed and accuracy 0.
     */
    static public synchronized android.location.Location getLastStoredLocation(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);

        android.location.Location location = new Location(LocationManager.GPS_PROVIDER);

        location.setLatitude(prefs.getFloat(PREF_LATITUDE, 0));
        location.setLongitude(prefs.getFloat(PREF_LONGITUDE, 0));
        location.setAccuracy(prefs.getFloat(PREF_ACCURACY, 0));
        location.setSpeed(prefs.getFloat(PREF_SPEED, 0));

        return location;
    }


}
