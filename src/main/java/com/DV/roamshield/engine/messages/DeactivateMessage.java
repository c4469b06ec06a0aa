/*
 * Holds a sudid and a reason text and converts them to and from a "%$"-separated record headed by
 * the simple class name. No marker follows the last field, so a full record splits into exactly
 * three pieces.
 */
package com.DV.roamshield.engine.messages;

import com.DV.roamshield.engine.messages.interfaces.IActivateDeactivateMessage;

public class DeactivateMessage implements IActivateDeactivateMessage {

	private String sudid;
	private String reason;
	
	public DeactivateMessage() {}
	
	
	public DeactivateMessage(String sudid, String reason) {
		super();
		this.sudid = sudid;
		this.reason = reason;
	}

	public String getSudid() {
		return sudid;
	}

	public void setSudid(String sudid) {
		this.sudid = sudid;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public String serialize() {
		String result = "";

		result+= DeactivateMessage.class.getName().substring(
				DeactivateMessage.class.getName().lastIndexOf(
						".") + 1) + "%$";
		
		result += sudid + "%$";
		// An empty reason leaves the record ending in the marker; split then drops the empty last
		// piece, giving two pieces, and deserialize keeps the old values.
		result += reason;
		
		return result;
	}

	@Override
	public void deserialize(String serializedMessage) {

		// The first piece is not checked, so a SimRemovedMessage record, which also has three
		// pieces, would be accepted; callers tell the two apart with isInstanceOfThisClass first.
		String[] values = serializedMessage.split("%\\$");
		
		if(values!= null && values.length == getSerializableValuesCount()){
			sudid = values[1];
			reason = values[2];
		}
		
	}

	@Override
	public int getSerializableValuesCount() {
		return 3;
	}

	@Override
	public boolean isInstanceOfThisClass(String serializedMessage) {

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
