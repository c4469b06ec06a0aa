/*
 * Encodes a forwarding-state report (sudid, did, a forwarding flag and a USSD response text) as
 * one string and rebuilds it from that string. serialize writes the simple class name and then the
 * four fields, each separated by "%$". isInstanceOfThisClass matches the first token against the
 * class name. deserialize fills the fields only when the split yields exactly
 * getSerializableValuesCount() tokens.
 */
package com.obrenor.roamshield.engine.messages;

import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

public class ForwardingActiveMessage implements IRestorable{
	private String sudid;
	private String did;
	private boolean forwardingActive;
	private String ussdResponse;

	public ForwardingActiveMessage(){}

	public ForwardingActiveMessage(String sudid, String did, boolean forwardingActive, String ussdResponse) {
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
		String s = "";
		String className = ForwardingActiveMessage.class.getName();
		s+=className.substring(className.lastIndexOf(".")+1);
		
		//Non-final values serialization: "value + Delimiter"
		s+="%$"; //DELIMITER
		
		s+=sudid;
		s+="%$"; //DELIMITER
		
		s+=did;
		s+="%$"; //DELIMITER
		
		s+=forwardingActive;
		s+="%$"; //DELIMITER
		
		s+=ussdResponse;
		
		return s;
	}

	@Override
	public void deserialize(String message) {
		String splitSerialResult[] = message.split("%\\$");  //DELIMITER
		if (splitSerialResult != null){
			// Five tokens are required: the class name plus four fields. split drops trailing
			// empty strings, so an empty ussdResponse yields four tokens and the message is left
			// unchanged. A field containing "%$" adds tokens and is rejected the same way.
			if (splitSerialResult.length==getSerializableValuesCount()){
				
				sudid = splitSerialResult[1];
				did = splitSerialResult[2];
				// Boolean.valueOf gives true only for "true", ignoring case. Any other text
				// becomes false, including the "null" that string concatenation writes for a null
				// field.
				forwardingActive = Boolean.valueOf(splitSerialResult[3]);
				
				ussdResponse = splitSerialResult[4];
			}
		}
	}

	@Override
	public int getSerializableValuesCount() {
		return 5;
	}

	@Override
	public boolean isInstanceOfThisClass(String message) {
		String split[] = message.split("%\\$");  //DELIMITER
		if (split != null && split.length>0){
			if (split[0].equals(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1))){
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
