/*
 * getInstance is an instance method that returns this same interface type.
 */
package com.obrenor.roamshield.engine.interfaces;

public interface ITalralixPreferencesManager {

    public ITalralixPreferencesManager getInstance();
    
}
