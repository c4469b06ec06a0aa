/*
 * Keeps a map of feature parameters that is loaded from and written back to
 * SharedPreferencesManager. The map is filled from server content or set one entry at a time. Each
 * change persists the whole map. The typed getters return only values stored with exactly the
 * requested Java type, and otherwise fall back to an empty string, zero or false.
 */
package com.obrenor.roamshield.engine.ab;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.RMSCommunicableObject;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton to manage all the Ab params
 */
public class ABParams {

    private static final String TAG = ABParams.class.getSimpleName();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ABParams instance = null;
    private Map<String,Object> params = new HashMap<>();
    /**
     * \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
     * ///////////////////////////// -> AB Params <- ////////////////////////////
     * //////////////////////////////////////////////////////////////////////////
     */
    public static final String WORK_LANDLINE_EXTENSION = "WorkLandlineExtension";
    public static final String PRE_CALL_SCREEN = "PreCallScreen";
    public static final String DISPLAY_IN_CALL_SCREEN = "DisplayInCallScreen";
    public static final String RING_SYNC = "RingSync";
    public static final String NEW_ADD_LANDLINE = "NewAddLandline";
    public static final String NEW_ADD_LANDLINE2 = "NewAddLandline2";
    public static final String ADMOB_INCALL_SCREEN = "AdMobInCallScreen";
    public static final String MUTE_LANDLINE_WHEN_VOLUME_DOWN = "MuteLandlineWhenVolumeDown";
    public static final String ON_BOARD_TUTORIAL = "OnBoardTutorial";
    public static final String ON_BOARD_TUTORIAL2 = "OnBoardTutorial2";
    public static final String OLD_SERVICE_DEACTIVATE = "OldServiceDeactivate";
    public static final String PER_DESTINATION_SETTINGS = "PerDestinationSettings";



    private ABParams(){
        // The field initializer is replaced by whatever restoreABParams returns.
        params = SharedPreferencesManager.getInstance().restoreABParams();
    }

    public static ABParams getInstance(){

        if(instance == null)
        {
            synchronized(ABParams.class){
                if(instance == null){
                    instance = new ABParams();
                }
            }
        }
        return instance;
    }

    /**
     * Keys absent from content keep their current values, and the map is persisted once after the
     * loop.
     */
    public void fetchParamsFromContent(RMSCommunicableObject content){

        JSONObject jsonObject = content.getMyObject();
        Iterator<String> iterator = jsonObject.keys();

        while(iterator.hasNext()){
            String key = iterator.next();

            Boolean boolVal = null;
            // Types are probed in order; getBoolean also accepts the strings "true" and "false",
            // so those are stored as Boolean.
            try { boolVal = jsonObject.getBoolean(key); } catch (JSONException e) {}
            if(boolVal != null){
                params.put(key, boolVal);
                RLog.d(TAG, "put bool value: " + boolVal);
                continue;
            }

            Long longVal = null;
            // getLong accepts every number and numeric string that getInt accepts, so numeric
            // values are stored as Long and never reach the int branch.
            try { longVal = jsonObject.getLong(key); } catch (JSONException e) {}
            if(longVal != null){
                params.put(key, longVal);
                RLog.d(TAG, "put long value: " + longVal);
                continue;
            }

            Integer intVal = null;
            try { intVal = jsonObject.getInt(key); } catch (JSONException e) {}
            if(intVal != null){
                params.put(key, intVal);
                RLog.d(TAG, "put int value: " + intVal);
                continue;
            }

            String strVal = null;
            // getString coerces whatever is left, so nested objects and arrays are stored as their
            // JSON text.
            try { strVal = jsonObject.getString(key); } catch (JSONException e) {}
            if(strVal != null){
                params.put(key, strVal);
                RLog.d(TAG, "put string value: " + strVal);
            }
        }

        SharedPreferencesManager.getInstance().storeABParams(params);
    }

    public void addParam(String key, Object value){
        params.put(key, value);
        SharedPreferencesManager.getInstance().storeABParams(params);
    }

    public void removeParam(String key){
        // Persistence is skipped when the key was absent.
        if (params.containsKey(key)){
            params.remove(key);
            SharedPreferencesManager.getInstance().storeABParams(params);
        }
    }

    /**
     * A missing key or a non-string value returns the empty string.
     */
    public String getString(String key){
        if (params.containsKey(key)){
            Object value = params.get(key);
            if (value instanceof String) return (String) value;
        }
        return "";
    }

    public int getInteger(String key){
        if (params.containsKey(key)){
            Object value = params.get(key);
            // There is no conversion between types: a Long 5 under this key returns 0, so numbers
            // fetched from content should be read with getLong.
            if (value instanceof Integer) return (Integer) value;
        }
        return 0;
    }

    public long getLong(String key){
        if (params.containsKey(key)){
            Object value = params.get(key);
            if (value instanceof Long) return (Long) value;
        }
        return 0;
    }

    public boolean getBoolean(String key){
        if (params.containsKey(key)){
            Object value = params.get(key);
            if (value instanceof Boolean) return (Boolean) value;
        }
        return false;
    }

}
