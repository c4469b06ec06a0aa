/*
 * Carries a caller id, a call udid and a list of DestinationOnCall entries as a RING_LIST message.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

import java.util.ArrayList;
import java.util.List;

public class RingListMessage extends AbstractMessage {

	private String callerId;
	private String callUdid;
	
	public RingListMessage(String id, String callerId, String callUdid, List<DestinationOnCall> ringList) {
		super();
		this.id = id;
		this.name = ServerResponse.RING_LIST.getValue();
		setCallerId(callerId);
		setCallUdid(callUdid);
		// The ring list is copied into a new list, so later changes to the caller's list do not
		// reach this message. A null list throws from addAll.
		this.ringList = new ArrayList<DestinationOnCall>();
		this.ringList.addAll(ringList);
	}
	
	private List<DestinationOnCall> ringList = null;

	public List<DestinationOnCall> getRingList() {
		return ringList;
	}

	public String getCallUdid() {
		return callUdid;
	}

	public void setCallUdid(String callUdid) {
		this.callUdid = callUdid;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

}
