/*
 * Handles a location-update broadcast by checking the current GSM cell, starting exact location
 * updates if none are running, and running an MCC check for the engine type named in the intent. A
 * cell change, or six hours since the last forced update, triggers a location lookup. A new
 * position is compared with the stored fences, and in/out geo events are sent on background
 * threads. The callback given to ExactLocationUpdater feeds each reported location back into the
 * same cell check. All state lives in the SharedPreferencesManager instance for the current
 * engineType, and the static isInProgress flag drops broadcasts that arrive while one is being
 * handled.
 */
package com.obrenor.roamshield.engine.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.android.managers.MCCManager;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.callbacks.ILocationChangedCallback;
import com.obrenor.roamshield.engine.enums.EngineType;
import com.obrenor.roamshield.engine.enums.FenceType;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.geo.ExactLocationUpdater;
import com.obrenor.roamshield.engine.geo.GeoMathematics;
import com.obrenor.roamshield.engine.holders.Fence;
import com.obrenor.roamshield.engine.holders.ReportFenceMessage;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.obrenor.roamshield.engine.messages.GeoEventMessage;

import java.text.MessageFormat;
import java.util.List;

@Deprecated
public class ExactLocationReceiver extends BroadcastReceiver {

    private static final String TAG = ExactLocationReceiver.class.getSimpleName();
    /**
     * Set at the start of onReceive and cleared at its end, so a broadcast arriving while another
     * is being handled is ignored rather than queued.
     */
    public static volatile boolean isInProgress = false;

    /**
     * 1000 * 3600 * 6 = 21,600,000 ms between forced location refreshes, even when the cell id has
     * not changed.
     */
    private static final long FORCED_UPDATE_PERIOD = 1000L * 3600L * 6L; // 6 hours

    /**
     * Replaced from the intent extra on every matching broadcast; every helper below uses it to
     * pick which SharedPreferencesManager instance to read and write.
     */
    private EngineType engineType = EngineType.REGULAR;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!isInProgress) {
            isInProgress = true;

            // The extra key is the simple name of EngineType, and its value must be the exact name
            // of an enum constant, since valueOf throws IllegalArgumentException for anything
            // else.
            String val = intent.getStringExtra(EngineType.class.getSimpleName());
            RLog.da(TAG, "onReceive() action: " + intent.getAction() + "; stringExtra: " + val);

            if (intent.getAction() != null &&
                    intent.getAction().equals("com.talralix.roamshield.engine.UPDATE_LOCATION_ACTION") &&
                    val != null) {
                engineType = EngineType.valueOf(val);

                // Must run before checkCellLocation, which calls
                // SharedPreferencesManager.getInstance repeatedly.
                SharedPreferencesManager.init(context);

                // Passing null makes doLocationUpdate fall back to the last known location of the
                // best enabled provider.
                checkCellLocation(context, null);

                // Only starts an updater when none is active; its callback later calls
                // checkCellLocation with a real fix instead of null.
                if (!ExactLocationUpdater.isActive) {
                    RLog.da(TAG, "onReceive() ExactLocationUpdater is not active. Start location updates");
                    ExactLocationUpdater exactLocationUpdater = new ExactLocationUpdater(context, null, getLocationChangedCallback());
                    exactLocationUpdater.startLocationUpdates();
                }

                // MCC errors are only printed so that execution still reaches the reset of
                // isInProgress.
                try {
                    MCCManager.checkMCC(context, null, engineType);
                } catch (EngineServerError engineServerError) {
                    engineServerError.printStackTrace();
                } catch (RequestSentToServerException e) {
                    e.printStackTrace();
                }
            }

            isInProgress = false;
        }
    }

    /**
     * Does work only for a GSM cell, and only when the cell id differs from the stored one or the
     * forced period has elapsed. In that case it looks up and stores a new location, then records
     * the current cell id and time.
     */
    private void checkCellLocation(Context context, Location location) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = tm.getCellLocation();

        if (cellLocation instanceof GsmCellLocation) {

            long ts = System.currentTimeMillis();

            int cid = ((GsmCellLocation) cellLocation).getCid();
            RLog.da(TAG, MessageFormat.format("GsmCellLocation: Cid={0} Lac={1} Psc={2}", cid,
                    ((GsmCellLocation) cellLocation).getLac(), ((GsmCellLocation) cellLocation).getPsc()));

            // check last forced location update timestamp
            long lastForcedUpdateTimestamp = SharedPreferencesManager.getInstance(engineType).restoreLastForcedLocationUpdateTimestamp();
            // The first run stores a timestamp, but the local value stays 0, so isForceUpdate is
            // true on that run because ts - (0 + 21,600,000) >= 0 for any current clock.
            if (lastForcedUpdateTimestamp == 0) {
                SharedPreferencesManager.getInstance(engineType).storeLastForcedLocationUpdateTimestamp(ts);
            }
            int lastCellID = SharedPreferencesManager.getInstance(engineType).restoreLastCellId();
            // Seeds the stored cell id with the current one, so on a first run only the force flag
            // can trigger the update.
            if (lastCellID == 0) {
                lastCellID = cid;
                SharedPreferencesManager.getInstance(engineType).storeLastCellId(lastCellID);
                RLog.da(TAG, "stored lastCellId: " + lastCellID);
            }

            // Written as a difference against the deadline; for example, with last = 1,000,000 and
            // ts = 22,600,000 the result is 22,600,000 - 22,600,000 = 0, which counts as due.
            boolean isForceUpdate = (ts - (lastForcedUpdateTimestamp + FORCED_UPDATE_PERIOD)) >= 0;
            RLog.da(TAG, "isForceUpdate: " + isForceUpdate + " val1: " + (lastForcedUpdateTimestamp + FORCED_UPDATE_PERIOD) + " val2: " + ts);
            if (isForceUpdate) {
                RLog.da(TAG, "force update");
                SharedPreferencesManager.getInstance(engineType).storeLastForcedLocationUpdateTimestamp(ts);
            }

            // The cell id and timestamp below are stored even when no new location was found, so a
            // failed lookup is retried only after another cell change or another six hours.
            if (lastCellID != ((GsmCellLocation) cellLocation).getCid() || isForceUpdate) {

                com.obrenor.roamshield.engine.holders.Location locationForStore = null;
                Location locationUpdate = null;

                com.obrenor.roamshield.engine.holders.Location lastStoredLocation = SharedPreferencesManager.getInstance(engineType).restoreLastGeoLocation();

                locationUpdate = doLocationUpdate(context, location, lastStoredLocation);

                if (locationUpdate != null) {

                    // The accuracy is truncated to an int before storing; the stored location
                    // changes only when doLocationUpdate returned a fix.
                    locationForStore = new com.obrenor.roamshield.engine.holders.Location(locationUpdate.getLatitude(), locationUpdate.getLongitude(), (int) locationUpdate.getAccuracy());

                    SharedPreferencesManager.getInstance(engineType).storeLastGeoLocation(locationForStore); // save location in prefs
                }

                // update last cid id in prefs
                SharedPreferencesManager.getInstance(engineType).storeLastCellId(cid);
                SharedPreferencesManager.getInstance(engineType).storeLastForcedLocationUpdateTimestamp(ts);
            }

        } else {
            RLog.da(TAG, "CellLocation is not GsmCellLocation");
        }
    }

    /**
     * Returns the location only when it differs from the stored one and processGeoPoints produced
     * a fence with a non-empty id; otherwise it returns null and the caller keeps the previously
     * stored location.
     */
    private Location doLocationUpdate(Context context, Location location, com.obrenor.roamshield.engine.holders.Location lastStoredLocation) {
        RLog.da(TAG, "doLocationUpdate() method called");

        Location resultLocation = null;
        String bestProvider = "";

        if (location == null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            Criteria crit = new Criteria();
            // getting the name of the best provider
            bestProvider = lm.getBestProvider(crit, true);
            // getBestProvider is asked only for enabled providers and may return null when none
            // qualify, in which case location stays null.
            if (bestProvider != null && !TextUtils.isEmpty(bestProvider)) {
                // getting last known location from that provider
                location = lm.getLastKnownLocation(bestProvider);
            }
        }

        // lastStoredLocation must be non-null here, because isLocationsAreEqual reads its
        // coordinates.
        if (location != null && !isLocationsAreEqual(location, lastStoredLocation)) {

            com.obrenor.roamshield.engine.holders.Location currentLocation = new com.obrenor.roamshield.engine.holders.Location(location.getLatitude(), location.getLongitude(), (int) location.getAccuracy());
            Fence lastVisited = processGeoPoints(currentLocation); // compare current location with geopoints

            // The fence stored as last visited is either the fence that was entered or, after an
            // exit, the synthetic out fence built in processGeoPoints.
            if (lastVisited != null && !TextUtils.isEmpty(lastVisited.getId())) {
                SharedPreferencesManager.getInstance(engineType).storeLastVisitedGeoFence(lastVisited);
                resultLocation = location;
            }
        }

        return resultLocation;
    }

    /**
     * Walks the stored fences in list order, and the first fence that yields an event ends the
     * loop. Entry means within radius of a fence that is not the last visited one; exit means
     * outside the radius of the fence that is. It returns null when the fence list is null or no
     * fence changes state.
     */
    private Fence processGeoPoints(com.obrenor.roamshield.engine.holders.Location location) {
        RLog.da(TAG, "processGeoPoints() method called");

        ReportFenceMessage storedFences = SharedPreferencesManager.getInstance(engineType).restoreReportFenceMessage();
        List<Fence> fenceList = storedFences.getFence();

        if (fenceList != null) {

            Fence lastVisited = SharedPreferencesManager.getInstance(engineType).restoreLastVisitedGeoFence();
            RLog.da(TAG, "lastVisitedGeoFence: " + lastVisited.serialize());
            for (Fence fence : fenceList) {

                // Measures from the current point to the fence centre (accuracy 0); the result is
                // compared directly with fence.getR(), so both must use the same unit.
                double dist = GeoMathematics.getDistanceBetweenPoints(
                        location,
                        new com.obrenor.roamshield.engine.holders.Location(fence.getLat(), fence.getLon(), 0));

                GeoEventMessage geoEventMessage = null;
                // For example, with r = 200 and dist = 150 against a different last-visited fence,
                // an in event is produced; with dist = 250 against the same fence, an out event is
                // produced.
                if (dist <= fence.getR() && lastVisited.equals(fence) == false) {
                    // geopoint with type in
                    geoEventMessage = new GeoEventMessage(fence.getId(), FenceType.in);
                } else if (dist > fence.getR() && lastVisited.equals(fence)) {
                    // geopoint with type out
                    geoEventMessage = new GeoEventMessage(fence.getId(), FenceType.out);
                }

                if (geoEventMessage != null) {
                    RLog.da(TAG, MessageFormat.format("distance between points: {0} [location.lat: {1}; location.lon: {2}] [fence.lat: {3}, fence.lon: {4}, fence.r: {5}]",
                            String.valueOf(dist),
                            String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                            String.valueOf(fence.getLat()), String.valueOf(fence.getLon()), fence.getR()));

                    sendGeoEventMessage(geoEventMessage);

                    if (geoEventMessage.getType().equals(FenceType.out)) {
                        // After an exit the returned fence sits at the current position with
                        // radius 0, so it is this point, not the exited fence, that becomes the
                        // last visited one.
                        return new Fence(FenceType.out.toString(), (float) location.getLatitude(), (float) location.getLongitude(), 0, FenceType.out);
                    }
                    return fence;
                }
            }
            RLog.da(TAG, "No points were processed");
            return null;
        }

        RLog.da(TAG, "restored fences are null");
        return null;
    }

    /**
     * Links ExactLocationUpdater back to this receiver: each location it reports runs the same
     * cell-change and force-period logic as a broadcast.
     */
    private ILocationChangedCallback getLocationChangedCallback() {
        return new ILocationChangedCallback() {
            @Override
            public void locationChanged(Context context, IEngineWrapper engineWrapper, Location location) {
                ExactLocationReceiver.this.checkCellLocation(context, location);
            }
        };
    }

    /**
     * Uses exact Double.compare equality on latitude and longitude, so even a tiny difference
     * counts as a new location; accuracy is ignored.
     */
    static private boolean isLocationsAreEqual(android.location.Location currentLoc, com.obrenor.roamshield.engine.holders.Location storageLoc) {
        boolean isEqual = false;
        if (Double.compare(currentLoc.getLatitude(), storageLoc.getLatitude()) == 0 && Double.compare(currentLoc.getLongitude(), storageLoc.getLongitude()) == 0) {
            isEqual = true;
        }
        RLog.da(TAG, "isLocationsAreEqual: " + isEqual);
        RLog.da(TAG, MessageFormat.format("[curr.lat: {0}; curr.lon: {1}] [stored.lat: {2}, stored.lon: {3}]", String.valueOf(currentLoc.getLatitude()), String.valueOf(currentLoc.getLongitude()),
                String.valueOf(storageLoc.getLatitude()), String.valueOf(storageLoc.getLongitude())));
        return isEqual;
    }

    /**
     * Each event gets its own new thread and is sent through the regular engine whatever
     * engineType is; failures are printed and logged with the event id, and nothing is retried.
     */
    private static void sendGeoEventMessage(final GeoEventMessage message) {
        // start thread
        new Thread(new Runnable() {
            // send GeoEvent message in background
            @Override
            public void run() {
                try {
                    com.obrenor.roamshield.engine.System.getRegularEngine().sendGeoEventMessage(message);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    RLog.da(TAG, "Cannot send GeoEvent with ID: " + message.getId());
                }
            }
        }).start();
    }
}
