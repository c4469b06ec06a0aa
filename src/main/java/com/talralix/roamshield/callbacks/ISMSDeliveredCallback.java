package com.talralix.roamshield.callbacks;

import java.util.Date;

/**
 * Once set on EngineListener, it receives delivery reports instead of the default toast.
 */
public interface ISMSDeliveredCallback
{
	public void onSMSDelivered( String destination, Date date );
}
