/*
 * Message named with the upload-logs response value, carrying a call id and a disposition; the
 * constructor always replaces the empty-string defaults, so null arguments leave null fields.
 */
package com.DV.roamshield.engine.rms.responses;

import com.DV.roamshield.engine.enums.ServerResponse;
import com.DV.roamshield.engine.holders.AbstractMessage;

public class UploadLogsToServerResponse extends AbstractMessage
{
	private String callUdid = "";
	private String disposition = "";
	
	public UploadLogsToServerResponse(String id, String callUdid, String disposition)
	{
		this.id = id;
		this.name = ServerResponse.UPLOAD_LOGS_TO_SERVER.getValue();
		this.callUdid = callUdid;
		this.disposition = disposition;
	}

	public String getCallUdid()
	{
		return callUdid;
	}

	public void setCallUdid(String callUdid)
	{
		this.callUdid = callUdid;
	}

	public String getDisposition()
	{
		return disposition;
	}
}
