/*
 * Message asking for a number to be dialled, holding the MSISDN, a contact name and a
 * remove-from-call-log flag, named with the DIAL_NUMBER response value. Fields are private with no
 * setters, so they stay as the constructor set them.
 */
package com.obrenor.roamshield.engine.rms.responses;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.holders.AbstractMessage;

public class DialNumberResponse extends AbstractMessage {
	private String msisdn = null;
	private String contactName = null;
	private boolean isRemoveFromCallLog = false;

	public DialNumberResponse(String id, String msisdn, String contactName, boolean isRemoveFromCallLog) {
		this.id = id;
		this.name = ServerResponse.DIAL_NUMBER.getValue();
		this.msisdn = msisdn;
		this.contactName = contactName;
		this.isRemoveFromCallLog = isRemoveFromCallLog;
	}

	/**
	 * @return the msisdn
	 */
	public String getMsisdn() {
		return msisdn;
	}

	/**
	 * @return the contactName
	 */
	public String getContactName() {
		return contactName;
	}

	/**
	 * @return the isRemoveFromCallLog
	 */
	public boolean isRemoveFromCallLog() {
		return isRemoveFromCallLog;
	}
}
