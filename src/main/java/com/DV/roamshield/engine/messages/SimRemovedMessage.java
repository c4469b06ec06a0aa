/*
 * Reports a SIM removal with a sudid and a text timestamp, written as the simple class name, sudid
 * and timestamp joined by "%$". deserialize needs exactly three pieces and otherwise assigns
 * nothing.
 */
package com.DV.roamshield.engine.messages;

import com.DV.roamshield.engine.messages.interfaces.ISimRemovedOrChangedMessage;

public class SimRemovedMessage implements ISimRemovedOrChangedMessage {

	private String sudid;
	private String timestamp;

	public SimRemovedMessage() {
	}

	public SimRemovedMessage(String sudid, String timestamp) {
		super();
		this.sudid = sudid;
		this.timestamp = timestamp;
	}

	public String getSudid() {
		return sudid;
	}

	public void setSudid(String sudid) {
		this.sudid = sudid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String serialize() {
		String result = "";

		result += SimRemovedMessage.class.getName().substring(
				SimRemovedMessage.class.getName().lastIndexOf(
						".") + 1) + "%$";

		result += sudid + "%$";
		// An empty timestamp is dropped by split, giving two pieces, so deserialize keeps the old
		// values.
		result += timestamp;

		return result;
	}

	@Override
	public void deserialize(String serializedMessage) {
		
		// A DeactivateMessage record also has three pieces, and this method ignores the first
		// piece, so only isInstanceOfThisClass tells the two apart.
		String[] values = serializedMessage.split("%\\$");
		
		if(values!= null && values.length == getSerializableValuesCount()){
			sudid = values[1];
			timestamp = values[2];
		}
		
	}

	@Override
	public int getSerializableValuesCount() {
		return 3;
	}

	@Override
	public boolean isInstanceOfThisClass(String serializedMessage) {
		
		// An empty input splits to one empty piece, which fails the name comparison and returns
		// false; a null input throws NullPointerException.
		String[] values = serializedMessage.split("%\\$");
		
		if(values != null && values.length > 0)
		{
			if(values[0].equals(getClass().getName().substring(
				getClass().getName().lastIndexOf(
						".") + 1))){
				
				return true;
			}
		}
		
		return false;
		
	}

}
