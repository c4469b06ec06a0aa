/*
 * Carries msgUdid, sudid, content and toMsisdn as a "%$"-separated record that starts with the
 * simple class name. serialize writes the four fields in that order with no trailing marker.
 * deserialize reads them back by position only when the record splits into exactly five pieces.
 * ForwardingActiveMessage and SimChangedMessage records also split into five pieces, so a caller
 * checks isInstanceOfThisClass before deserialize.
 */
package com.DV.roamshield.engine.messages;

import com.DV.roamshield.engine.messages.interfaces.IRestorable;

public class SendSMSMessage implements IRestorable {
	
	private String msgUdid;
	private String sudid;
	private String content;
	private String toMsisdn;
	
	public SendSMSMessage() {}
	
	public SendSMSMessage(String msgUdid, String sudid, String content,
			String toMsisdn) {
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
		String result = "";

		result += SendSMSMessage.class.getName().substring(
				SendSMSMessage.class.getName().lastIndexOf(
						".") + 1) + "%$";

		result += msgUdid + "%$";
		result += sudid + "%$";
		// A "%$" inside content adds a piece, so the count check fails and deserialize leaves
		// every field unchanged.
		result += content + "%$";
		result += toMsisdn;
		
		return result;
	}

	@Override
	public void deserialize(String serializedMessage) {

		String[] values = serializedMessage.split("%\\$");

		// The count also fails for an empty toMsisdn, which split drops, leaving four pieces.
		if (values != null
				&& values.length == getSerializableValuesCount()) {
			
			msgUdid = values[1];
			sudid = values[2];
			content = values[3];
			toMsisdn = values[4];
			
		}
	}

	@Override
	public int getSerializableValuesCount() {
		return 5;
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

	
}
