/*
 * Holds a process-wide map from string keys to Boolean, Long, Integer or String values, loaded
 * from SharedPreferencesManager when the singleton is first built and written back through it
 * after each change. fetchParamsFromContent merges the keys of a received JSON object into the
 * map, addParam and removeParam edit single keys, and the typed getters read values back with a
 * default when a key is missing or holds another type. Every caller of getInstance shares the same
 * map, so a value written by one caller is what the others read.
 */
package com.DV.roamshield.engine.ab;

import com.DV.roamshield.engine.RLog;
import com.DV.roamshield.engine.RMSCommunicableObject;
import com.DV.roamshield.engine.android.managers.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ABParams {

    ///////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////

    private static final String TAG = ABParams.class.getSimpleName();

    /**
     * Declared volatile and written only under the class lock, so the unlocked check in
     * getInstance never sees a partly built instance.
     */
    private static volatile ABParams instance = null;

    /**
     * The empty map here is overwritten by the constructor with the persisted map, so it never
     * holds values of its own.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    ///////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////

    public static final String DISPLAY_IN_CALL_SCREEN = "DisplayInCallScreen";
    /**
     * Lookup names for known parameters; fetchParamsFromContent stores whatever keys arrive, not
     * only these.
     */
    public static final String ON_BOARD_TUTORIAL = "OnBoardTutorial";
    public static final String ON_BOARD_TUTORIAL2 = "OnBoardTutorial2";
    public static final String NEW_ADD_LANDLINE = "NewAddLandline";
    public static final String NEW_ADD_LANDLINE2 = "NewAddLandline2";
    public static final String WORK_LANDLINE_EXTENSION = "WorkLandlineExtension";
    public static final String PRE_CALL_SCREEN = "PreCallScreen";
    public static final String OLD_SERVICE_DEACTIVATE = "OldServiceDeactivate";
    public static final String MUTE_LANDLINE_WHEN_VOLUME_DOWN = "MuteLandlineWhenVolumeDown";
    public static final String ADMOB_INCALL_SCREEN = "AdMobInCallScreen";
    public static final String PER_DESTINATION_SETTINGS = "PerDestinationSettings";
    public static final String RING_SYNC = "RingSync";

    ///////////////////////////////////////////////
    // Getters/Setters
    ///////////////////////////////////////////////

    public static ABParams getInstance() {
        // The outer check skips locking once the instance exists; the inner check under the lock
        // stops two racing threads from both constructing and restoring the map.
        if (instance == null) {
            synchronized (ABParams.class) {
                if (instance == null) {
                    instance = new ABParams();
                    return instance;
                }
            }
        }
        return instance;
    }

    ///////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////

    private ABParams() {
        // Restores the saved params, so values fetched or added earlier are readable before any
        // new fetch.
        params = SharedPreferencesManager.getInstance().restoreABParams();
    }

    public void fetchParamsFromContent(RMSCommunicableObject content) {

        JSONObject jObject = content.getMyObject();
        Iterator<?> keys = jObject.keys();

        while( keys.hasNext() ) {
            String key = (String) keys.next();

            Boolean bVal = null;
            // Types are tried in a fixed order and the first accessor that does not throw wins, so
            // any value getBoolean accepts is stored as a Boolean and any remaining value getLong
            // accepts is stored as a Long; a key that all four accessors reject is not written, so
            // its old value, if any, stays.
            try { bVal = jObject.getBoolean(key); } catch (JSONException e) {}
            if (bVal != null) {
                params.put(key, bVal);
                RLog.d(TAG, "put bool value: " + bVal);
            } else {
                Long lVal = null;
                try { lVal = jObject.getLong(key); } catch (JSONException e) {}
                if (lVal != null) {
                    params.put(key, lVal);
                    RLog.d(TAG, "put long value: " + lVal);
                } else {
                    Integer iVal = null;
                    try { iVal = jObject.getInt(key); } catch (JSONException e) {}
                    if (iVal != null) {
                        params.put(key, iVal);
                        RLog.d(TAG, "put int value: " + iVal);
                    } else {
                        String sVal = null;
                        try { sVal = jObject.getString(key); } catch (JSONException e) {}
                        if (sVal != null) {
                            params.put(key, sVal);
                            RLog.d(TAG, "put string value: " + sVal);
                        }
                    }
                }
            }

        }

        // Persists once after the whole merge; keys absent from the content keep their earlier
        // values, because the map is merged into, not replaced.
        SharedPreferencesManager.getInstance().storeABParams(params);
    }


    public void addParam(String key, Object value) {
        // The value is stored as given, so its runtime class decides which getter can read it:
        // addParam(k, 5) stores an Integer that getInteger returns, while getLong reports 0.
        params.put(key, value);

        SharedPreferencesManager.getInstance().storeABParams(params);
    }

    public void removeParam(String key) {
        // The map is stored only when a key was actually removed; removing a missing key writes
        // nothing.
        if (params.containsKey(key)) {
            params.remove(key);

            SharedPreferencesManager.getInstance().storeABParams(params);
        }
    }

    public String getString(String key) {
        if (params.containsKey(key)) {
            Object o = params.get(key);
            if (o instanceof String) {
                return (String)o;
            }
        }

        // A missing key and a non-String value both give an empty string, never null.
        return "";
    }

    public int getInteger(String key) {
        if (params.containsKey(key)) {
            Object o = params.get(key);
            if (o instanceof Integer) {
                return (Integer)o;
            }
        }

        // Numbers merged by fetchParamsFromContent are stored as Long, so a fetched 30 reads as 0
        // here and as 30 from getLong.
        return 0;
    }

    public long getLong(String key) {
        if (params.containsKey(key)) {
            Object o = params.get(key);
            if (o instanceof Long) {
                return (Long)o;
            }
        }

        return 0L;
    }

    public boolean getBoolean(String key) {
        if (params.containsKey(key)) {
            Object o = params.get(key);
            if (o instanceof Boolean) {
                return (Boolean) o;
            }
        }


        // A missing or non-Boolean value reads as false, so a flag stays off until a Boolean true
        // is stored.
        return false;
    }

}
