/*
 * Each of the eight message kinds gets its own push, pop and size methods, so producers and
 * consumers of one kind never see another kind's messages. isAllQueuesEmpty and restoreQueues act
 * across the whole set rather than on one queue.
 */
package com.DV.roamshield.engine.queues.interfaces;

import com.DV.roamshield.engine.exceptions.EngineServerError;
import com.DV.roamshield.engine.messages.AcknowledgeMessage;
import com.DV.roamshield.engine.messages.ForwardingActiveMessage;
import com.DV.roamshield.engine.messages.ForwardingOptionsMessage;
import com.DV.roamshield.engine.messages.ReportOutgoingSMS;
import com.DV.roamshield.engine.messages.SMSReceivedMessage;
import com.DV.roamshield.engine.messages.SendSMSMessage;
import com.DV.roamshield.engine.messages.interfaces.IActivateDeactivateMessage;
import com.DV.roamshield.engine.messages.interfaces.ISimRemovedOrChangedMessage;

public interface IMessageQueues {
	
	void pushSMSReceivedMessage(SMSReceivedMessage smsReceivedMessage);
	
	SMSReceivedMessage popSMSReceivedMessage();
	
	int getSMSReceivedQueueSize();

    /**
     * Unlike most pushes here, this one and the activate/deactivate push declare
     * EngineServerError.
     */
    @Deprecated
	void pushSendSMSMessage(SendSMSMessage sendSMSMessage) throws EngineServerError;
	
	@Deprecated
    SendSMSMessage popSendSMSMessage();
	
	@Deprecated
    int getSendSMSQueueSize();
	
	void pushReportOutgoingSMSMessage(ReportOutgoingSMS siReportOutgoingSMS);
	
	ReportOutgoingSMS popReportOutgoingSMSMessage();
	
	int getReportOutgoingSMSQueueSize();

	void pushSimRemovedOrChangedMessage(ISimRemovedOrChangedMessage simRemovedOrChangedMessage);

	ISimRemovedOrChangedMessage popSimRemovedOrChangedMessage();
	
	int getSimRemovedOrChangedQueueSize();
	
	void pushForwardingActiveMessage(ForwardingActiveMessage forwardingActiveMessage);
	
	ForwardingActiveMessage popForwardingActiveMessage();
	
	int getForwardingActiveQueueSize();
	
	/**
	 * Spelled "Oprions" in all three forwarding-options methods, so implementations must match
	 * that spelling.
	 */
	void pushForwardingOprionsMessage(ForwardingOptionsMessage forwardingOptionsMessage);
	
	ForwardingOptionsMessage popForwardingOprionsMessage();
	
	int getForwardingOprionsQueueSize();

    void pushAcknowledgeMessage(AcknowledgeMessage acknowledgeMessage);

    AcknowledgeMessage popAcknowledgeMessage();

    int getAcknowledgeMessagesQueueSize();

    void pushActivateDeactivateMessage(IActivateDeactivateMessage activateDeactivateMessage) throws EngineServerError;

    IActivateDeactivateMessage popActivateDeactivateMessage();

    int getActivateDeactivateQueueSize();

    /**
     * A single check covering every queue, so callers can test for pending work without calling
     * each size method.
     */
    boolean isAllQueuesEmpty();
	
	/**
	 * Acts on all queues at once, in contrast to the per-queue restore that AbstractQueue takes
	 * from IRestorable.
	 */
	void restoreQueues();
}
