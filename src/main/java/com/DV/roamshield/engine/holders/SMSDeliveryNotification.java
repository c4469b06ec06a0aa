/*
 * Carries the delivery report for one outgoing SMS. It holds the id, the name from
 * ServerResponse.SMS_DELIVERY_NOTIFICATION, that SMS's udid and the time it was delivered.
 */
package com.DV.roamshield.engine.holders;

import com.DV.roamshield.engine.enums.ServerResponse;

import java.util.Date;

public class SMSDeliveryNotification extends AbstractMessage {
	
	/**
	 * Identifier of outgoing SMS.
	 */
	private String udid;
	/**
	 * Date and time when SMS was delivered.
	 */
	private Date datestamp;

	/**
	 * The Date reference is stored as passed, so later changes to that object also show through
	 * getDatestamp.
	 */
	public SMSDeliveryNotification(String id, String msgUdid, Date deliveryDatestamp) {
		this.id = id;
		this.name = ServerResponse.SMS_DELIVERY_NOTIFICATION.getValue();
		this.udid = msgUdid;
		this.datestamp = deliveryDatestamp;
	}
	
	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public Date getDatestamp() {
		return datestamp;
	}

	public void setDatestamp(Date datestamp) {
		this.datestamp = datestamp;
	}
}
