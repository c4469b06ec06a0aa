package com.DV.roamshield.engine.interfaces;

import java.util.List;

/**
 * Basic interface which provides unified interface for RoamShield data flow. On the clients side it should be implemented by the Android JSON Object or any other object that can be used as a data piece
 */
public interface IRMSCommunicableObject {

    /**
     * Returns a nested object, so structured data is read by chaining get(key) calls.
     */
    IRMSCommunicableObject get(String key);

    List<List<String>> getArrayOfStringArray(String key);

    List<String> getAsArray();

    boolean getBoolean(String key);

    float getFloat(String key);

    List<IRMSCommunicableObject> getIRMSCommunicableArray(String key);

    int getInt(String key);

    long getLong(String key);

    String getString(String key);

    /**
     * Overload with a fallback value for a missing key.
     */
    String getString(String key, String defaultValue);

    List<String> getStringArray(String key);

    /**
     * The only method here that declares a checked exception.
     */
    void put(String key, Object object) throws IRMSCommunicableException;

    @Override
    String toString();


}
