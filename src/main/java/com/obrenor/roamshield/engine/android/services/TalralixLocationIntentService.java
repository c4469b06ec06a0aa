/*
 * Handles an update-location intent by checking that the application is an ITalralixApplication
 * and blocking concurrent runs through the static isInProgress flag. It then restores the stored
 * fences for the engine type named in the intent extra. The GSM cell id and the time since the
 * last forced update decide whether a location is read, tested against the stored fences, and
 * reported as an in or out event to the engine wrapper on a background thread. An
 * ExactLocationUpdater is started whose callback re-enters checkCellLocation with each fix, and
 * the worker thread sleeps until that updater is inactive before clearing the flag.
 * Per-engine-type state lives in SharedPreferencesManager: last cell id, last forced-update
 * timestamp, last reported geo location and last visited fence.
 */
package com.obrenor.roamshield.engine.android.services;

import android.app.Application;
import android.app.IntentService;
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
import com.obrenor.roamshield.engine.exceptions.DeviceNotSupportedException;
import com.obrenor.roamshield.engine.exceptions.EngineMissconfiguredException;
import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.exceptions.RequestSentToServerException;
import com.obrenor.roamshield.engine.exceptions.TalralixEngineException;
import com.obrenor.roamshield.engine.geo.ExactLocationUpdater;
import com.obrenor.roamshield.engine.geo.GeoMathematics;
import com.obrenor.roamshield.engine.holders.Fence;
import com.obrenor.roamshield.engine.holders.ReportFenceMessage;
import com.obrenor.roamshield.engine.interfaces.IEngineWrapper;
import com.obrenor.roamshield.engine.interfaces.ITalralixApplication;
import com.obrenor.roamshield.engine.messages.GeoEventMessage;

import java.text.MessageFormat;
import java.util.List;

/**
 * Android's IntentService delivers intents one at a time to onHandleIntent on a single worker
 * thread, so while processIntent waits for ExactLocationUpdater below, later intents queue behind
 * it.
 */
public class TalralixLocationIntentService extends IntentService {

    private static final String TAG = TalralixLocationIntentService.class.getSimpleName();

    /**
     * 1000 * 60 * 60 * 6 = 21,600,000 ms; the product is computed in int, which it fits, and then
     * widened to long.
     */
    private static final long FORCED_UPDATE_PERIOD = 1000 * 60 * 60 * 6; // 6 hours (ms)

    /**
     * Shared by every instance in the process; processIntent returns early while it is true, and
     * the finally block of the try resets it to false.
     */
    public static volatile boolean isInProgress = false;

    /**
     * Selects the SharedPreferencesManager instance behind every read and write in this class;
     * REGULAR until an intent supplies a name in its extra.
     */
    private EngineType engineType;

    {
        engineType = EngineType.REGULAR;
    }

    public TalralixLocationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        RLog.da(TAG, "onHandleIntent()");

        Application app = getApplication();
        if (!(app instanceof ITalralixApplication)) {
            RLog.da(TAG, "Application is not an instance of ITalralixApplication");
            return;
        }
        ITalralixApplication application = (ITalralixApplication) app;

        try {
            RLog.da(TAG, "isInProgress=" + String.valueOf(TalralixLocationIntentService.isInProgress));
            // Check and set are two separate steps on the volatile flag; an intent arriving while
            // the flag is set is dropped, not retried.
            if (!TalralixLocationIntentService.isInProgress) {
                TalralixLocationIntentService.isInProgress = true;
            } else {
                RLog.da(TAG, "handle intent in progress");
                return;
            }

            IEngineWrapper engineWrapper = application.getEngineWrapper(getApplicationContext());
            if (engineWrapper == null) {
                RLog.da(TAG, "Error. Cannot process Location. EngineWrapper is null");
                TalralixLocationIntentService.isInProgress = false;
                return;
            }

            RLog.da(TAG, "engineWrapper=" + engineWrapper.toString());

            String engineTypeString = intent.getStringExtra(EngineType.class.getSimpleName());
            RLog.da(TAG, "onHandleIntent() action: " + intent.getAction() + "; stringExtra: " + engineTypeString);

            // A wrong or missing action, or no engine type extra, ends processing here; the
            // finally block still clears the flag.
            if (intent.getAction() == null
                    || !intent.getAction().equals("com.talralix.roamshield.engine.UPDATE_LOCATION_ACTION")
                    || engineTypeString == null) {
                return;
            }

            // An extra that names no EngineType constant makes valueOf throw
            // IllegalArgumentException, which none of the catch clauses handle; the finally block
            // still runs.
            this.engineType = EngineType.valueOf(engineTypeString);

            // init runs before any getInstance call in this class; the restored fences decide
            // whether any location work happens at all.
            SharedPreferencesManager.init(getApplicationContext());
            ReportFenceMessage reportFenceMessage = SharedPreferencesManager.getInstance(engineType).restoreReportFenceMessage();

            if (!reportFenceMessage.getFence().isEmpty()) {
                // With a null location, checkCellLocation only asks for a location when the cell
                // id changed or the 6-hour period ran out.
                checkCellLocation(getApplicationContext(), engineWrapper, null);

                // Only one updater is started at a time; its callback feeds each fix back into
                // checkCellLocation, which with a non-null fix attempts a fence check whenever the
                // cell location is GSM.
                if (!ExactLocationUpdater.isActive) {
                    RLog.da(TAG, "onReceive() ExactLocationUpdater is not active. Start location updates");
                    ExactLocationUpdater elu = new ExactLocationUpdater(getApplicationContext(),
                                                                        engineWrapper,
                                                                        getLocationChangedCallback());
                    elu.startLocationUpdates();
                }

                MCCManager.checkMCC(getApplicationContext(), engineWrapper, engineType);
            } else {
                RLog.da(TAG, "Fences are not found. Exit from service.");
                TalralixLocationIntentService.isInProgress = false;
            }
        } catch (DeviceNotSupportedException e) {
            RLog.da(TAG, DeviceNotSupportedException.class.getSimpleName() + " " + e.getMessage());
        } catch (EngineMissconfiguredException e) {
            RLog.da(TAG, EngineMissconfiguredException.class.getSimpleName() + " " + e.getMessage());
        } catch (EngineServerError e) {
            RLog.da(TAG, EngineServerError.class.getSimpleName() + " " + e.getMessage());
        } catch (RequestSentToServerException e) {
            RLog.da(TAG, RequestSentToServerException.class.getSimpleName() + " " + e.getMessage());
        } finally {
            // Polls once a second until the updater reports itself inactive, keeping this worker
            // thread and the isInProgress flag busy meanwhile; an interrupt is only printed and
            // the wait goes on.
            if (ExactLocationUpdater.isActive) {
                RLog.da(TAG, "Thread will be wait until ExactLocationUpdater finished his work");
            }
            while (ExactLocationUpdater.isActive) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            RLog.da(TAG, "Finished thread");
            TalralixLocationIntentService.isInProgress = false;
        }
    }

    /**
     * Runs a location update when the GSM cell id changed, 6 hours have passed since the last
     * forced update or the updater delivered a fix; non-GSM or null cell locations are skipped.
     */
    private void checkCellLocation(Context context, IEngineWrapper engineWrapper, Location location) throws EngineServerError, RequestSentToServerException {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = telephonyManager.getCellLocation();

        if (cellLocation instanceof GsmCellLocation) {
            long timestamp = System.currentTimeMillis();

            int storedCid;
            int cellLocationCid = ((GsmCellLocation) cellLocation).getCid();

            RLog.da(TAG, MessageFormat.format("GsmCellLocation: Cid={0} Lac={1} Psc={2}",
                    cellLocationCid,
                    ((GsmCellLocation) cellLocation).getLac(),
                    ((GsmCellLocation) cellLocation).getPsc()));

            // 0 means no timestamp stored yet: the stored value is seeded with now, but the local
            // copy stays 0, so the check below forces an update on this first call because any
            // current epoch time in ms exceeds 21,600,000.
            long lastLocationUpdate = SharedPreferencesManager.getInstance(engineType).restoreLastForcedLocationUpdateTimestamp();
            if (lastLocationUpdate == 0L) {
                SharedPreferencesManager.getInstance(engineType).storeLastForcedLocationUpdateTimestamp(timestamp);
            }

            storedCid = SharedPreferencesManager.getInstance(engineType).restoreLastCellId();
            // 0 means no cell id stored yet; seeding it with the current cid keeps a first call
            // from counting as a cell change.
            if (storedCid == 0) {
                storedCid = cellLocationCid;
                SharedPreferencesManager.getInstance(engineType).storeLastCellId(storedCid);
                RLog.da(TAG, "stored lastCellId: " + storedCid);
            }

            // True once at least 6 hours have passed since the stored timestamp: with
            // lastLocationUpdate = 1,000,000 the threshold is 22,600,000, and timestamp 22,600,000
            // gives 0 >= 0, so exactly 6 hours already counts.
            boolean forceUpdate = timestamp - (FORCED_UPDATE_PERIOD + lastLocationUpdate) >= 0;
            RLog.da(TAG, "isForceUpdate: " +  forceUpdate +
                         " val1: " + (FORCED_UPDATE_PERIOD + lastLocationUpdate)  +
                         " val2: " + timestamp);


            if (forceUpdate) {
                RLog.da(TAG, "force update");
                SharedPreferencesManager.getInstance(engineType).storeLastForcedLocationUpdateTimestamp(timestamp);
            }

            RLog.da(TAG, "lasteCellId: " + storedCid + " cellLocation.Cid: " + ((GsmCellLocation) cellLocation).getCid());
            // Any one trigger suffices: a changed cid, an expired period, or a fix passed in from
            // the updater callback; the restored last geo location lets doLocationUpdate skip a
            // fix identical to the last reported one.
            if (storedCid != ((GsmCellLocation) cellLocation).getCid() || forceUpdate || location != null) {
                Location processedLocation = doLocationUpdate(context, engineWrapper, location, SharedPreferencesManager.getInstance(engineType).restoreLastGeoLocation());

                // doLocationUpdate returns non-null only after a fence event, so the stored geo
                // location is the position of the last in or out event, with accuracy truncated to
                // int.
                if (processedLocation != null) {
                    SharedPreferencesManager.getInstance(engineType).
                            storeLastGeoLocation(new com.obrenor.roamshield.engine.holders.Location(processedLocation.getLatitude(),
                                                 processedLocation.getLongitude(), (int) processedLocation.getAccuracy()));
                }

                // Cell id and timestamp are refreshed even when no event occurred, so the next
                // null-location call needs another cell change or a full new 6-hour period.
                SharedPreferencesManager.getInstance(engineType).storeLastCellId(cellLocationCid);
                SharedPreferencesManager.getInstance(engineType).storeLastForcedLocationUpdateTimestamp(timestamp);
            }
        } else {
            RLog.da(TAG, "CellLocation is not GsmCellLocation");
        }
    }

    /**
     * When no fix is passed, falls back to the last known location of the best enabled provider,
     * where an empty Criteria sets no requirements; that may still be null. Returns the location
     * only when it differs from the restored one and processGeoPoints yields a fence with a
     * non-empty id, after storing that fence as last visited; otherwise returns null.
     */
    private Location doLocationUpdate(Context context, IEngineWrapper engineWrapper,
                                      Location location, com.obrenor.roamshield.engine.holders.Location restoredLocation) throws EngineServerError, RequestSentToServerException {
        RLog.da(TAG, "doLocationUpdate() method called");

        if (location == null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String bestLocationProvider = locationManager.getBestProvider(new Criteria(), true);
            if (bestLocationProvider != null && !TextUtils.isEmpty(bestLocationProvider)) {
                location = locationManager.getLastKnownLocation(bestLocationProvider);
            }
        }

        if (location != null) {
            if (!isLocationsAreEqual(location, restoredLocation)) {
                Fence processedFence = processGeoPoints(engineWrapper,
                        new com.obrenor.roamshield.engine.holders.Location(location.getLatitude(),
                                location.getLongitude(), (int) location.getAccuracy()));

                if (processedFence != null && !TextUtils.isEmpty(processedFence.getId())) {
                    // For an exit this stores the fence built at the exit position in
                    // processGeoPoints, not the fence that was left.
                    SharedPreferencesManager.getInstance(engineType).storeLastVisitedGeoFence(processedFence);

                    return location;
                }
            }
        }

        return null;
    }

    /**
     * Measures the distance from the location to each stored fence's centre, passing 0 as
     * accuracy, and stops at the first fence that produces an event. The event is sent on its own
     * thread, and the returned fence is the entered fence, a new exit fence, or null when nothing
     * changed.
     */
    private Fence processGeoPoints(IEngineWrapper engineWrapper, com.obrenor.roamshield.engine.holders.Location location) throws EngineServerError, RequestSentToServerException {
        Fence result = null;
        GeoEventMessage gem = null;

        RLog.da(TAG, "processGeoPoints() method called");

        ReportFenceMessage reportFenceMessage = SharedPreferencesManager.getInstance(engineType).restoreReportFenceMessage();
        List<Fence> fences = reportFenceMessage.getFence();
        if (fences != null && !fences.isEmpty()) {
            Fence lastVisitedGeoFence = SharedPreferencesManager.getInstance(engineType).restoreLastVisitedGeoFence();
            RLog.da(TAG, "lastVisitedGeoFence: " + lastVisitedGeoFence.serialize());

            for (Fence fence : fences) {
                double distance = GeoMathematics.getDistanceBetweenPoints(location, new com.obrenor.roamshield.engine.holders.Location(fence.getLat(), fence.getLon(), 0));

                // Entering means within radius r and not the last visited fence; leaving means
                // beyond r and equal to the last visited fence. E.g. with r = 500, distance 320 to
                // a fence not last visited gives in, distance 620 to the last visited fence gives
                // out, and other combinations give no event.
                if (distance <= fence.getR() && !lastVisitedGeoFence.equals(fence)) {
                    gem = new GeoEventMessage(fence.getId(), FenceType.in);
                    result = fence;
                } else if (distance > fence.getR() && lastVisitedGeoFence.equals(fence)) {
                    gem = new GeoEventMessage(fence.getId(), FenceType.out);
                    result = fence;
                }

                if (gem != null) {
                    RLog.da(TAG, MessageFormat.format("distance between points: {0} [location.lat: {1}; location.lon: {2}] [fence.lat: {3}, fence.lon: {4}, fence.r: {5}]",
                            String.valueOf(distance), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                            String.valueOf(fence.getLat()), String.valueOf(fence.getLon()), fence.getR()));
                    // The send is not awaited, so the caller stores the visited fence whatever the
                    // engine's reply turns out to be.
                    sendGeoEventMessage(engineWrapper, gem);
                    if (gem.getType().equals(FenceType.out)) {
                        // On exit the result becomes a fence at the current position with radius 0
                        // and type out, its coordinates narrowed to float.
                        result = new Fence(FenceType.out.toString(), (float)location.getLatitude(), (float)location.getLongitude(), 0.0f, FenceType.out);
                    }
                    // The break allows at most one event per call, even when the location lies
                    // inside several fences.
                    break;
                }
            }

            if (gem == null) {
                RLog.da(TAG, "No points were processed");
            }
        } else {
            RLog.da(TAG, "restored fences are null");
        }

        return result;
    }


    /**
     * The override declares no checked exceptions, so the two thrown by checkCellLocation are
     * logged here; a non-null fix always meets checkCellLocation's trigger condition when the cell
     * location is GSM.
     */
    private ILocationChangedCallback getLocationChangedCallback() {
        return new ILocationChangedCallback() {
            @Override
            public void locationChanged(Context context, IEngineWrapper engineWrapper, Location location) {
                try {
                    checkCellLocation(context, engineWrapper, location);
                } catch (EngineServerError e) {
                    RLog.da(TAG, EngineServerError.class.getSimpleName() + " " + e.getMessage());
                } catch (RequestSentToServerException e) {
                    RLog.da(TAG, RequestSentToServerException.class.getSimpleName() + " " + e.getMessage());
                }
            }
        };
    }

    /**
     * Compares only latitude and longitude, exactly, ignoring accuracy: a fix that differs by
     * 0.000001 degrees counts as new. Double.compare treats 0.0 and -0.0 as different and NaN as
     * equal to NaN.
     */
    private static boolean isLocationsAreEqual(Location currentLocation, com.obrenor.roamshield.engine.holders.Location restoredLocation) {
        boolean result = false;
        if (Double.compare(currentLocation.getLatitude(), restoredLocation.getLatitude()) == 0
                &&  Double.compare(currentLocation.getLongitude(), restoredLocation.getLongitude()) == 0) {
            result = true;
        }

        RLog.da(TAG, "isLocationsAreEqual: " + result);
        RLog.da(TAG, MessageFormat.format("[curr.lat: {0}; curr.lon: {1}] [stored.lat: {2}, stored.lon: {3}]",
                                          String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()),
                                          String.valueOf(restoredLocation.getLatitude()), String.valueOf(restoredLocation.getLongitude())));

        return result;
    }

    /**
     * Each call starts a new thread that nobody joins, so the send may run after the caller
     * returns; failures are only logged and nothing retries.
     */
    private static void sendGeoEventMessage(final IEngineWrapper engineWrapper, final GeoEventMessage message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    engineWrapper.sendGeoEventMessage(message);
                } catch (EngineServerError engineServerError) {
                    RLog.da(TAG, EngineServerError.class.getSimpleName() + " " + engineServerError.getMessage());
                } catch (RequestSentToServerException requestSentToServerException) {
                    RLog.da(TAG, RequestSentToServerException.class.getSimpleName() + " " + requestSentToServerException.getMessage());
                } catch (TalralixEngineException e) {
                    RLog.da(TAG, TalralixEngineException.class.getSimpleName() + " " + e.getMessage());
                }
            }
        }).start();
    }

}
