/*
 * Records three long timestamps for one call, keyed by callUdid, and saves them as five '%$'
 * fields: the simple class name, the three values and the udid. deserialize passes a line it
 * cannot read to RLog.da and leaves the fields unchanged.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

public class RingingTimestampsHolder implements IRestorable {
	
	public RingingTimestampsHolder() {
		super();
	}

	/**
	 * Sets only the first timestamp; the other two stay 0 until their setters run.
	 */
	public RingingTimestampsHolder(String callUdid, long onReceiveIncomingCallTimestamp) {
		super();
		this.callUdid = callUdid;
		this.onReceiveIncomingCall = onReceiveIncomingCallTimestamp;
	}

	private long onReceiveIncomingCall = 0, 
			beforeRequestConnection = 0, 
			beforeExecutePost = 0;
	private String callUdid = "";

	@Override
	public String serialize() {
		String result = this.getClass().getName()
				.substring(this.getClass().getName().lastIndexOf(".") + 1)
				+ "%$";
		// Example: ("c1", 1000) with nothing else set gives
		// "RingingTimestampsHolder%$1000%$0%$0%$c1". A null callUdid is written as "null".
		result += onReceiveIncomingCall + "%$";
		result += beforeRequestConnection + "%$";
		result += beforeExecutePost + "%$";
		result += callUdid;
		return result;
	}

	@Override
	public void deserialize(String toDeserialize) {
		// The negative limit keeps an empty trailing callUdid, so "...%$0%$0%$" still gives five
		// fields. A udid holding "%$" gives more fields and is logged. A non-numeric timestamp
		// throws from parseLong before callUdid is set.
		String[] sVals = toDeserialize.split("%\\$", -getSerializableValuesCount());
		if (sVals != null && sVals.length == getSerializableValuesCount()) {
			onReceiveIncomingCall = Long.parseLong(sVals[1]);
			beforeRequestConnection = Long.parseLong(sVals[2]);
			beforeExecutePost = Long.parseLong(sVals[3]);
			callUdid = sVals[4];
		} else {
			RLog.da(getClass().getSimpleName(), "!!! cannot deserialize: " + toDeserialize);
		}
	}

	@Override
	public int getSerializableValuesCount() {
		return 5;
	}

	@Override
	public boolean isInstanceOfThisClass(String serializedString) {
		String[] sVals = serializedString.split("%\\$", -getSerializableValuesCount());
		return (sVals != null
				&& sVals.length > 0 && 
				sVals[0].equals(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1)));
	}

	public long getOnReceiveIncomingCall() {
		return onReceiveIncomingCall;
	}

	public void setOnReceiveIncomingCall(long onReceiveIncomingCallTimestamp) {
		this.onReceiveIncomingCall = onReceiveIncomingCallTimestamp;
	}

	public long getBeforeRequestConnection() {
		return beforeRequestConnection;
	}

	public void setBeforeRequestConnection(long beforeRequestConnection) {
		this.beforeRequestConnection = beforeRequestConnection;
	}

	public long getBeforeExecutePost() {
		return beforeExecutePost;
	}

	public void setBeforeExecutePost(long beforeExecutePost) {
		this.beforeExecutePost = beforeExecutePost;
	}

	public String getCallUdid() {
		return callUdid;
	}

	public void setCallUdid(String callUdid) {
		this.callUdid = callUdid;
	}
}
