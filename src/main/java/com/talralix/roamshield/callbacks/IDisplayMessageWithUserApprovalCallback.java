package com.talralix.roamshield.callbacks;

/**
 * Once set on EngineListener, it receives the messages that would otherwise open AcAlert.
 */
public interface IDisplayMessageWithUserApprovalCallback
{
	public void onDisplayMessageWithUserApproval( String alert );
}
