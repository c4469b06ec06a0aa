/*
 * Enumerates three destination kinds, each carrying a capitalized display string that getKind
 * returns.
 */
package com.DV.roamshield.engine.enums;

public enum DestinationKind {
    WORK("Work"),
    HOME("Home"),
    OTHER("Other");

    private String kind;

    DestinationKind(String kind) {
        this.kind = kind;
    }

    public String getKind() {
        return this.kind;
    }

    /**
     * Case-insensitive. Any other string, for example "office", yields OTHER, and a null argument
     * throws NullPointerException.
     */
    public static DestinationKind fromString(String kind){
        return kind.equalsIgnoreCase("Work")?DestinationKind.WORK:kind.equalsIgnoreCase("Home")?DestinationKind.HOME:DestinationKind.OTHER;
    }

}
