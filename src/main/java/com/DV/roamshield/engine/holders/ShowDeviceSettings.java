package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

public class ShowDeviceSettings extends AbstractMessage {
	
	/**
	 * The identifier of the device, on which device settings screen should be displayed.
	 */
	private String destinationGUID;

	/**
	 * Sets only the name; id and destinationGUID stay unset until assigned.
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
