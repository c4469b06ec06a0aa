package com.DV.roamshield.engine.android.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import java.util.Timer;

public class SpeedUpdatesReceiver extends BroadcastReceiver {
    final static private String TAG = SpeedUpdatesReceiver.class.getSimpleName();

    /**
     * Shared preferences name
     */
    public static final String PREF_NAME = "location_update";

    /**
     * Shared preferences key for GPS latitude variable
     */
    public static final String PREF_LATITUDE = "location_latitude";

    /**
     * Shared preferences key for GPS longitude variable
     */
    public static final String PREF_LONGITUDE = "location_longitude";

    /**
     * Shared preferences key for location accuracy
     */
    public static final String PREF_ACCURACY = "location_accuracy";

    /**
     * Shared preferences key for GPS speed variable
     */
    public static final String PREF_SPEED = "location_speed";

    private Context context;
    private Timer timer;

    public static volatile boolean isActive = false;

    @Override public void onReceive(Context context, Intent intent) {
        this.context = context;
    }

    /**
     * Stores the current location into shared preferences
     *
     * @param location the location
     * @param context  the context to be used for getting shared preferences
     */
    public synchronized static void storeLastReading(Location location, Context context) {
        if (location == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SpeedUpdatesReceiver.PREF_NAME, Activity.MODE_PRIVATE).edit();
        // SharedPreferences has no double type, so coordinates lose precision. Near 51.5 degrees a
        // float steps by about 3.8e-6 degrees, which is under half a metre.
        editor.putFloat(PREF_LATITUDE, (float) location.getLatitude());
        editor.putFloat(PREF_LONGITUDE, (float) location.getLongitude());
        editor.putFloat(PREF_ACCURACY, location.getAccuracy());
        editor.putFloat(PREF_SPEED, location.getSpeed());
        // commit() returns only once the write has finished, so a read right after it sees the new
        // values.
        editor.commit();
    }

    /**
     * Returns the last stored location from shared preferences.
     *
     * @param context the context to be used for getting shared preferences
     * @return the location
     */
    public synchronized static Location getLastStoredLocation(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SpeedUpdatesReceiver.PREF_NAME, Activity.MODE_PRIVATE);

        // This never returns null. When nothing is stored yet, the result is 0,0 with accuracy 0
        // and speed 0, which cannot be told apart from real stored zeros. Time and other fields
        // stay at their defaults.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(pref.getFloat(PREF_LATITUDE, (float) 0.0));
        location.setLongitude(pref.getFloat(PREF_LONGITUDE, (float) 0.0));
        location.setAccuracy(pref.getFloat(PREF_ACCURACY, 0));
        location.setSpeed(pref.getFloat(PREF_SPEED, 0));

        return location;
    }
}
