package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

public class ShowDeviceSettings extends AbstractMessage {

    private String destinationGUID;

    /**
     * Only the name is set here; destinationGUID stays null until setDestinationGUID is called.
     */
    public ShowDeviceSettings() {
        this.name = ServerResponse.SHOW_DEVICE_SETTINGS.getValue();
    }

    public String getDestinationGUID() {
        return destinationGUID;
    }

    public void setDestinationGUID(String destinationGUID) {
        this.destinationGUID = destinationGUID;
    }
}
