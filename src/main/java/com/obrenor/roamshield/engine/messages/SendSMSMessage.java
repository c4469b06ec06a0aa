/*
 * Describes an SMS to send, made of a message udid, a sudid, the text and the recipient, and
 * converts it to and from a five-token string separated by "%$". deserialize reads tokens by index
 * in the order serialize writes them, class name first. Because of this, serialize, deserialize
 * and getSerializableValuesCount must change together.
 */
package com.obrenor.roamshield.engine.messages;

import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

public class SendSMSMessage implements IRestorable{
	
	private String msgUdid;
	private String sudid;
	private String content;
	private String toMsisdn;
	
	
	public SendSMSMessage(){}


	public SendSMSMessage(String msgUdid, String sudid, String content, String toMsisdn) {
		super();
		this.msgUdid = msgUdid;
		this.sudid = sudid;
		this.content = content;
		this.toMsisdn = toMsisdn;
	}


	public String getMsgUdid() {
		return msgUdid;
	}


	public void setMsgUdid(String msgUdid) {
		this.msgUdid = msgUdid;
	}


	public String getSudid() {
		return sudid;
	}


	public void setSudid(String sudid) {
		this.sudid = sudid;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getToMsisdn() {
		return toMsisdn;
	}


	public void setToMsisdn(String toMsisdn) {
		this.toMsisdn = toMsisdn;
	}


	@Override
	public String serialize() {
		String s = "";
		String className = SendSMSMessage.class.getName();
		s+=className.substring(className.lastIndexOf(".")+1);
		
		//Non-final values serialization: "value + Delimiter"
		s+="%$"; //DELIMITER
		
		s+=msgUdid;
		s+="%$"; //DELIMITER
		
		s+=sudid;
		s+="%$"; //DELIMITER
		
		s+=content;
		s+="%$"; //DELIMITER
		
		s+=toMsisdn;
		
		return s;
	}


	@Override
	public void deserialize(String message) {
		String splitSerialResult[] = message.split("%\\$");  //DELIMITER
		if (splitSerialResult != null){
			// Assigns nothing unless exactly five tokens appear. Text containing "%$" adds tokens,
			// and split drops an empty toMsisdn as a trailing empty string, leaving four.
			if (splitSerialResult.length==getSerializableValuesCount()){
				
				msgUdid = splitSerialResult[1];
				sudid = splitSerialResult[2];
				content = splitSerialResult[3];
				toMsisdn = splitSerialResult[4];
				
				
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
			// Only the first token is compared with the simple class name. A string with the right
			// name but the wrong field count still matches here, and deserialize then ignores it.
			if (split[0].equals(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1))){
				return true;
			}
		}
		return false;
	}
	
	
	
}
