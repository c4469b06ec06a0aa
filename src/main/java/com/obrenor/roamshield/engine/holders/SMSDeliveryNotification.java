/*
 * Reports delivery of one SMS as an SMS_DELIVERY_NOTIFICATION message, holding the message udid
 * and the delivery Date. The Date is kept by reference, so later changes to it show here.
 */
package com.obrenor.roamshield.engine.holders;

import com.obrenor.roamshield.engine.enums.ServerResponse;

import java.util.Date;

public class SMSDeliveryNotification extends AbstractMessage {
	
	private String udid;
	private Date datestamp;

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
