/*
 * Contract for objects that save their state as a string and rebuild it from one.
 */
package com.DV.roamshield.engine.messages.interfaces;

public interface IRestorable {
    String SEPARATOR = "%$";
    String SPLIT_SEPARATOR = "%\\$";

    String serialize();
    void deserialize(String data);
    int getSerializableValuesCount();
    boolean isInstanceOfThisClass(String data);

}
