/*
 * Reports a SIM change with sudid, timestamp, IMSI and ICCID, and converts them to and from a
 * "%$"-separated record led by the simple class name. The timestamp is kept as text and passed
 * through unchanged, so its format is whatever the creator supplies. deserialize maps pieces one
 * to four onto the fields in the order serialize writes them, and only when five pieces come out.
 */
package com.DV.roamshield.engine.messages;

import com.DV.roamshield.engine.messages.interfaces.ISimRemovedOrChangedMessage;

public class SimChangedMessage implements ISimRemovedOrChangedMessage {

	private String sudid;
	private String timestamp;
	private String imsi;
	private String iccid;

	public SimChangedMessage() {
	}

	public SimChangedMessage(String sudid, String timestamp, String imsi,
			String iccid) {
		super();
		this.sudid = sudid;
		this.timestamp = timestamp;
		this.imsi = imsi;
		this.iccid = iccid;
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

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	@Override
	public String serialize() {
		String result = "";

		result += SimChangedMessage.class.getName().substring(
				SimChangedMessage.class.getName().lastIndexOf(
						".") + 1) + "%$";

		result += sudid + "%$";
		result += timestamp + "%$";
		result += imsi + "%$";
		// No marker follows iccid, so an empty iccid vanishes in split and the record fails the
		// five-piece check.
		result += iccid;

		return result;
	}

	@Override
	public void deserialize(String serializedMessage) {
		
		// Fields that were written as null come back as the text "null".
		String[] values = serializedMessage.split("%\\$");
		
		if(values!= null && values.length == getSerializableValuesCount()){
			sudid = values[1];
			timestamp = values[2];
			imsi = values[3];
			iccid = values[4];
		}

	}

	@Override
	public int getSerializableValuesCount() {
		return 5;
	}

	@Override
	public boolean isInstanceOfThisClass(String serializedMessage) {

		String[] values = serializedMessage.split("%\\$");
		
		if(values != null && values.length > 0)
		{
			// getClass() is used, so an instance of a subclass would compare against its own
			// simple name.
			if(values[0].equals(getClass().getName().substring(
				getClass().getName().lastIndexOf(
						".") + 1))){
				
				return true;
			}
		}
		
		return false;
	}

}
