/*
 * Holds a received SMS's time, text and sender, and converts them to and from a "%$"-separated
 * record headed by the simple class name. The time is written as milliseconds since the epoch, so
 * it comes back to the same instant through Date. deserialize fills the fields only when exactly
 * four pieces come out, and it does not check the leading name, which isInstanceOfThisClass
 * compares.
 */
package com.DV.roamshield.engine.messages;

import com.DV.roamshield.engine.messages.interfaces.IRestorable;

import java.util.Date;

public class SMSReceivedMessage implements IRestorable {

	private Date timestamp;
	private String content;
	private String fromMSISDN;
	
	public SMSReceivedMessage() {};
	
	public SMSReceivedMessage(Date timestamp, String content, String fromMSISDN) {
		super();
		this.timestamp = timestamp;
		this.content = content;
		this.fromMSISDN = fromMSISDN;
	}

	@Override
	public String serialize() {
		String serializedMsg = "";
		
		serializedMsg += getClass().getName().substring(
				getClass().getName().lastIndexOf(
						".") + 1) + "%$";

		// timestamp must be set, because a null Date throws NullPointerException here; a Date of
		// 1500 ms writes "1500".
		serializedMsg += timestamp.getTime() + "%$";
		serializedMsg += content + "%$";
		// An empty content in the middle keeps its slot, but an empty sender at the end is dropped
		// by split, leaving three pieces.
		serializedMsg += fromMSISDN;
		
		return serializedMsg;
	}

	@Override
	public void deserialize(String serializedMessage) {
		String[] values = serializedMessage.split("%\\$");

		if (values != null
				&& values.length == getSerializableValuesCount()) {
			
			// Long.parseLong throws NumberFormatException when the piece is not a whole number.
			timestamp = new Date(Long.parseLong(values[1]));
			content = values[2];
			fromMSISDN = values[3];
		}
		
	}

	@Override
	public int getSerializableValuesCount() {
		return 4;
	}

	@Override
	public boolean isInstanceOfThisClass(String serializedMessage) {
		String[] values = serializedMessage.split("%\\$");

		if (values != null && values.length > 0) {
			if (values[0].equals(getClass().getName().substring(
					getClass().getName().lastIndexOf(
							".") + 1))) {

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
