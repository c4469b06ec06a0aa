/*
 * Represents a received SMS (timestamp, content and sender) as a four-token delimited string and
 * restores it. serialize writes the timestamp as epoch milliseconds. deserialize parses those
 * milliseconds back into a new Date and assigns the fields only when the split gives exactly four
 * tokens.
 */
package com.obrenor.roamshield.engine.messages;

import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

import java.util.Date;

public class SMSReceivedMessage implements IRestorable{
	private Date timestamp;
	private String content;
	private String fromMSISDN;
	
	public SMSReceivedMessage(){}

	public SMSReceivedMessage(Date timestamp, String content, String fromMSISDN) {
		super();
		this.timestamp = timestamp;
		this.content = content;
		this.fromMSISDN = fromMSISDN;
	}

	@Override
	public String serialize() {
		String s="";
		String className = getClass().getName();  //CLASSNAME
		s+=className.substring(className.lastIndexOf(".") + 1);
		s += "%$"; // DELIMITER
		
		// A null timestamp throws NullPointerException here. A Date of 1000 ms is written as
		// "1000", giving for example "SMSReceivedMessage%$1000%$hi%$x".
		s+=timestamp.getTime();
		s += "%$"; // DELIMITER
		
		s+=content;
		s += "%$"; // DELIMITER
		
		s+=fromMSISDN;
		
		return s;
	}

	@Override
	public void deserialize(String message) {
		String splitSerialResult[] = message.split("%\\$");  //DELIMITER
		if (splitSerialResult != null){
			// Content containing "%$", or an empty sender, changes the token count, and the
			// message is then left as it was.
			if (splitSerialResult.length==getSerializableValuesCount()){
				long longTimestamp;
				// Throws NumberFormatException if the second token is not a long.
				longTimestamp = Long.parseLong(splitSerialResult[1]);
				
				timestamp = new Date(longTimestamp);
				content = splitSerialResult[2];
				fromMSISDN = splitSerialResult[3];
			}
		}
	}

	@Override
	public int getSerializableValuesCount() {
		return 4;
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

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFromMSISDN() {
		return fromMSISDN;
	}

	public void setFromMSISDN(String fromMSISDN) {
		this.fromMSISDN = fromMSISDN;
	}

	
	
}
