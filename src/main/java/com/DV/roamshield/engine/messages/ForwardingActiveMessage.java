/*
 * Records whether forwarding is active for a sudid and did, together with a USSD response text,
 * and converts this to and from a "%$"-separated record. serialize writes the simple class name,
 * then sudid, did, the flag and the response, with no marker after the last piece. deserialize
 * fills the fields by position only from exactly five pieces and never reads the leading name.
 * isInstanceOfThisClass compares that name, and must come first because SendSMSMessage and
 * SimChangedMessage records also split into five pieces.
 */
package com.DV.roamshield.engine.messages;

import com.DV.roamshield.engine.messages.interfaces.IRestorable;

public class ForwardingActiveMessage implements IRestorable {

	private String sudid;
	private String did;
	private boolean forwardingActive;
	private String ussdResponse;
	
	public ForwardingActiveMessage() {}
	
	public ForwardingActiveMessage(String sudid, String did,
			boolean forwardingActive, String ussdResponse) {
		super();
		this.sudid = sudid;
		this.did = did;
		this.forwardingActive = forwardingActive;
		this.ussdResponse = ussdResponse;
	}


	public String getSudid() {
		return sudid;
	}

	public void setSudid(String sudid) {
		this.sudid = sudid;
	}
	
	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public boolean isForwardingActive() {
		return forwardingActive;
	}

	public void setForwardingActive(boolean forwardingActive) {
		this.forwardingActive = forwardingActive;
	}

	@Override
	public String serialize() {
		String result = "";

				
		result += ForwardingActiveMessage.class.getName().substring(
				ForwardingActiveMessage.class.getName().lastIndexOf(
						".") + 1) + "%$";

		result += sudid + "%$";
		result += did + "%$";
		result += forwardingActive + "%$";
		// The response is written as it is: a "%$" inside it adds pieces, and an empty response is
		// dropped by split; in both cases deserialize assigns nothing.
		result += ussdResponse;
		
		return result;
	}

	@Override
	public void deserialize(String serializedMessage) {
			

		String[] values = serializedMessage.split("%\\$");
	
		if(values!= null && values.length == getSerializableValuesCount()){
			sudid = values[1];
			did = values[2];
			// Any text other than "true", ignoring case, reads back as false.
			forwardingActive = Boolean.valueOf(values[3]);
			ussdResponse = values[4];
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
			if(values[0].equals(getClass().getName().substring(
				getClass().getName().lastIndexOf(
						".") + 1))){
				
				return true;
			}
		}
		
		return false;
	}

	public String getUssdResponse() {
		return ussdResponse;
	}

	public void setUssdResponse(String ussdResponse) {
		this.ussdResponse = ussdResponse;
	}

}
