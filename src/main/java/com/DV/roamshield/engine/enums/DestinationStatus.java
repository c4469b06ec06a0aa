/*
 * Pairs ON and OFF with display strings through getValue; for example, ON gives "On".
 */
package com.DV.roamshield.engine.enums;

public enum DestinationStatus {
    ON("On"),
    OFF("Off");

    private String value;

    public String getValue() {
        return value;
    }

    private DestinationStatus(String value) {
        this.value = value;
    }
}
