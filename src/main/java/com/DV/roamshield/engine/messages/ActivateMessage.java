/*
 * Carries six activation values (sudid, IMSI, ICCID, Skype id, a data-roaming flag and a network
 * operator) and turns them into one text record and back. serialize writes the simple class name
 * and then each field, and every piece ends with the "%$" marker. deserialize splits on that
 * marker and fills the fields only when exactly seven pieces come out. It ignores the first piece,
 * so isInstanceOfThisClass is the check that tells which class a record belongs to.
 */
package com.DV.roamshield.engine.messages;

import com.DV.roamshield.engine.messages.interfaces.IActivateDeactivateMessage;

public class ActivateMessage implements IActivateDeactivateMessage {

	private String sudid;
	private String imsi;
	private String iccid;
	private String skypeId;
	private boolean dataRoaming;
	private String networkOperator;
	
	public ActivateMessage() {}

	public ActivateMessage(String sudid, String imsi, String iccid,
			String skypeId, boolean dataRoaming, String networkOperator) {
		super();
		this.sudid = sudid;
		this.imsi = imsi;
		this.iccid = iccid;
		this.skypeId = skypeId;
		this.dataRoaming = dataRoaming;
		this.networkOperator = networkOperator;
	}

	public String getSudid() {
		return sudid;
	}

	public void setSudid(String sudid) {
		this.sudid = sudid;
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

	public String getSkypeId() {
		return skypeId;
	}

	public void setSkypeId(String skypeId) {
		this.skypeId = skypeId;
	}

	public boolean isDataRoaming() {
		return dataRoaming;
	}

	public void setDataRoaming(boolean dataRoaming) {
		this.dataRoaming = dataRoaming;
	}

	public String getNetworkOperator() {
		return networkOperator;
	}

	public void setNetworkOperator(String networkOperator) {
		this.networkOperator = networkOperator;
	}
	
	@Override
	public String serialize() {
		String result = "";
		
		// The simple name is the text after the last dot of the full class name, and it is the tag
		// that isInstanceOfThisClass compares.
		result += ActivateMessage.class.getName().substring(
				ActivateMessage.class.getName().lastIndexOf(
						".") + 1) + "%$";
		
		// A null field is written as the text "null" and comes back as that text, not as null.
		result+= sudid + "%$";
		result+= imsi+ "%$";
		result+= iccid+ "%$";
		result+= skypeId+ "%$";
		result+= dataRoaming+ "%$";
		// Because of the trailing marker, split drops the final empty piece and seven pieces
		// remain; an empty networkOperator drops two, leaving six, so deserialize assigns nothing.
		result+= networkOperator+ "%$";
		
		return result;
	}

	@Override
	public void deserialize(String serializedMessage) {

		// The dollar sign is escaped because split takes a regular expression, where a bare $
		// means end of input.
		String[] values = serializedMessage.split("%\\$");
		
		if(values!= null && values.length == getSerializableValuesCount()){
			
			sudid = values[1];
			imsi = values[2];
			iccid = values[3];
			skypeId = values[4];
			// Boolean.valueOf gives true only for "true" in any letter case, so any other text,
			// including "null", gives false.
			dataRoaming = Boolean.valueOf(values[5]);
			networkOperator = values[6];
			
		}
	}

	@Override
	public int getSerializableValuesCount() {
		return 7;
	}

	@Override
	public boolean isInstanceOfThisClass(String serializedMessage) {

		String[] values = serializedMessage.split("%\\$");
		
		if(values != null && values.length > 0)
		{
			// Only the first piece is compared, so the rest of the record may have any number of
			// pieces.
			if(values[0].equals(getClass().getName().substring(
				getClass().getName().lastIndexOf(
						".") + 1))){
				
				return true;
			}
		}
		
		return false;
	}

	
	
	
}
