/*
 * Message carrying a call identifier and a disposition string, named with the
 * UPLOAD_LOGS_TO_SERVER response value. The call identifier can be replaced through its setter,
 * while the disposition stays as the constructor set it.
 */
package com.obrenor.roamshield.engine.rms.responses;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.holders.AbstractMessage;

public class UploadLogsToServerResponse extends AbstractMessage {
	private String callUdid = "";
	private String disposition = "";

	public UploadLogsToServerResponse(String id,String callUdid, String disposition) {
		this.id = id;
		this.name = ServerResponse.UPLOAD_LOGS_TO_SERVER.getValue();
		this.callUdid = callUdid;
		this.disposition = disposition;
	}


	/**
	 * @return the callUdid
	 */
	public String getCallUdid() {
		return callUdid;
	}
	
	/**
	 * @param callUdid the callUdid to set
	 */
	public void setCallUdid(String callUdid) {
		this.callUdid = callUdid;
	}

	/**
	 * @return the disposition
	 */
	public String getDisposition() {
		return disposition;
	}
}
