/*
 * Carries an SMS as a GOT_SMS message, with msisdn, body, Date stamp and pdu each stored as given.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

import java.util.Date;

public class SMSMessage extends AbstractMessage {

	/**
	 * Sets no name and leaves every field null; only the five-argument constructor sets the
	 * GOT_SMS name.
	 */
	public SMSMessage() {
		super();
	}	
	
	public SMSMessage(String id, String msisdn, String body, Date dateStamp, String pdu) {
		super();
		this.id = id;
		this.name = ServerResponse.GOT_SMS.getValue();
		this.msisdn = msisdn;
		this.body = body;
		this.dateStamp = dateStamp;
		this.pdu = pdu;
	}

	private Date dateStamp;
	private String msisdn;
	private String body;
	private String pdu;

	public Date getDateStamp() {
		return dateStamp;
	}
	public void setDateStamp(Date dateStamp) {
		this.dateStamp = dateStamp;
	}
	public String getMsisdn() {
		return msisdn;
	}
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getPdu() {
		return pdu;
	}
	public void setPdu(String pdu) {
		this.pdu = pdu;
	}
}
