/*
 * Enumerates three destination types, each holding a string that getValue returns and that convert
 * parses back.
 */
package com.DV.roamshield.engine.enums;

public enum DestinationType {
    LANDLINE("landline"), PC("PC"), TABLET("Tablet");

    private String value;

    public String getValue() {
        return this.value;
    }

    DestinationType(String value) {
        this.value = value;
    }

    /**
     * Both sides are lower-cased, so "pc" or "TABLET" match. An unknown string returns null rather
     * than a default, and a null argument throws.
     */
    public static DestinationType convert(String value){
        return value.toLowerCase().equals(LANDLINE.getValue().toLowerCase())?LANDLINE:value.toLowerCase().equals(PC.getValue().toLowerCase())?PC:value.toLowerCase().equals(TABLET.getValue().toLowerCase())?TABLET:null;
    }
}
