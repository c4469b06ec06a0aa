/*
 * Holds one SMS, made up of an msisdn, body text, a date and a pdu string, as an AbstractMessage
 * whose name the full constructor sets to the GOT_SMS response value. The no-arg constructor
 * assigns nothing, so this class's own fields start null until the setters run.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

import java.util.Date;

public class SMSMessage extends  AbstractMessage{
    private String msisdn;
    private String body;
    /**
     * Stores the same Date object the caller passes, and getDateStamp returns that same object.
     */
    private Date dateStamp;
	private String pdu;
    
    
    public SMSMessage() {}
    public SMSMessage(String id, String msisdn, String body, Date dateStamp, String pdu) {
		super();
		this.id = id;
		this.name = ServerResponse.GOT_SMS.getValue();
		this.msisdn = msisdn;
		this.body = body;
		this.dateStamp = dateStamp;
		this.pdu = pdu;
	}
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
