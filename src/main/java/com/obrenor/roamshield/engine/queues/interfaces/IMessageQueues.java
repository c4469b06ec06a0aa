package com.obrenor.roamshield.engine.queues.interfaces;

import com.obrenor.roamshield.engine.exceptions.EngineServerError;
import com.obrenor.roamshield.engine.messages.AcknowledgeMessage;
import com.obrenor.roamshield.engine.messages.ForwardingActiveMessage;
import com.obrenor.roamshield.engine.messages.ForwardingOptionsMessage;
import com.obrenor.roamshield.engine.messages.GeoEventMessage;
import com.obrenor.roamshield.engine.messages.ReportOutgoingSMS;
import com.obrenor.roamshield.engine.messages.SMSReceivedMessage;
import com.obrenor.roamshield.engine.messages.SendSMSMessage;
import com.obrenor.roamshield.engine.messages.interfaces.IActivateDeactivateMessage;
import com.obrenor.roamshield.engine.messages.interfaces.ISimRemovedOrChangedMessage;

/**
 * This class serves as a repository of all the messages received from the SDK.
 */
public interface IMessageQueues
{

	/**
	 * Adds a {@link SMSReceivedMessage}
	 * instance to its respective queue
	 * 
	 * @param message
	 */
	public void pushSMSReceivedMessage(SMSReceivedMessage message);

	/**
	 * Pops a {@link SMSReceivedMessage} from its
	 * respective queue
	 * 
	 * @return
	 */
	public SMSReceivedMessage popSMSReceivedMessage();

	/**
	 * Returns the size of the
	 * {@link #pushSMSReceivedMessage(SMSReceivedMessage)} queue
	 * 
	 * @return
	 */
	public int getSMSReceivedQueueSize();

	/**
	 * Adds a {@link ForwardingActiveMessage} instance to its respective queue
	 * 
	 * @param message
	 */
	public void pushForwardingActiveMessage(ForwardingActiveMessage message);

	/**
	 * Pops a {@link ForwardingActiveMessage} from its respective queue
	 * 
	 * @return
	 */
	public ForwardingActiveMessage popForwardingActiveMessage();

	/**
	 * Returns the size of the forwarding active queue.
	 * 
	 * @return
	 */
	public int getForwardingActiveQueueSize();

	/**
	 * Adds a {@link ForwardingOptionsMessage} instance to its respective queue
	 * 
	 * @param message
	 */
	public void pushForwardingOprionsMessage(ForwardingOptionsMessage message);

	/**
	 * Pops a {@link ForwardingOptionsMessage} from its respective queue
	 * 
	 * @return
	 */
	public ForwardingOptionsMessage popForwardingOprionsMessage();

	/**
	 * Returns the size of the forwarding options queue.
	 * 
	 * @return
	 */
	public int getForwardingOprionsQueueSize();

	/**
	 * Adds a {@link ReportOutgoingSMS} instance to its respective queue
	 * 
	 * @param message
	 */
	public void pushReportOutgoingSMSMessage(ReportOutgoingSMS message);

	/**
	 * Pops a {@link ReportOutgoingSMS} from its respective queue
	 * 
	 * @return
	 */
	public ReportOutgoingSMS popReportOutgoingSMSMessage();

	/**
	 * Returns the size of the report SMS queue.
	 * 
	 * @return
	 */
	public int getReportOutgoingSMSQueueSize();

	/**
	 * Adds a {@link SendSMSMessage} instance to its respective queue
	 * 
	 * @param message
	 */
	@Deprecated
	public void pushSendSMSMessage(SendSMSMessage message) throws EngineServerError;

	/**
	 * Pops a {@link SendSMSMessage} from its respective queue
	 * 
	 * @return
	 */
	@Deprecated
	public SendSMSMessage popSendSMSMessage();

	/**
	 * Returns the size of the send SMS queue.
	 * 
	 * @return
	 */
	@Deprecated
	public int getSendSMSQueueSize();

	/**
	 * Adds a {@link IActivateDeactivateMessage} instance to its respective
	 * queue
	 * 
	 * @param message
	 */
	public void pushActivateDeactivateMessage(IActivateDeactivateMessage message) throws EngineServerError;

	/**
	 * Pops a {@link IActivateDeactivateMessage} instance from its respective
	 * queue
	 * 
	 * @return
	 */
	public IActivateDeactivateMessage popActivateDeactivateMessage();

	/**
	 * Returns the size of the activate/deactivate queue.
	 * 
	 * @return
	 */
	public int getActivateDeactivateQueueSize();

	/**
	 * Adds a {@link AcknowledgeMessage} instance to its respective queue
	 * 
	 * @param message
	 */
	public void pushAcknowledgeMessage(AcknowledgeMessage message);

	/**
	 * Pops a {@link AcknowledgeMessage} from its respective queue
	 * 
	 * @return
	 */
	public AcknowledgeMessage popAcknowledgeMessage();

	/**
	 * Returns the size of the acknowledge messages queue.
	 * 
	 * @return
	 */
	public int getAcknowledgeMessagesQueueSize();
	
	/**
	 * Adds a ISimRemovedOrChangedMessage instance to its respective queue. Unlike the
	 * activate/deactivate push, it declares no EngineServerError.
	 */
	public void pushSimRemovedOrChangedMessage(ISimRemovedOrChangedMessage message);
	
	/**
	 * Pops a ISimRemovedOrChangedMessage from its respective queue.
	 */
	public ISimRemovedOrChangedMessage popSimRemovedOrChangedMessage();
	
	/**
	 * Returns the size of the SIM removed or changed queue.
	 */
	public int getSimRemovedOrChangedQueueSize();
	
	/**
	 * Adds a GeoEventMessage instance to its respective queue. Unlike the activate/deactivate
	 * push, it declares no EngineServerError.
	 */
	public void pushGeoEventMessage(GeoEventMessage message);
	
	/**
	 * Pops a GeoEventMessage from its respective queue.
	 */
	public GeoEventMessage popGeoEventMessage();
	
	/**
	 * Returns the size of the geo event queue.
	 */
	public int getGeoEventQueueSize();
	
	/**
	 * Restores the queues from their stored state. It is separate from the push and pop methods,
	 * so callers decide when it runs.
	 */
	public void restoreQueues();
	
	/**
	 * Returns true if all queues are empty
	 * @return
	 */
	public boolean isAllQueuesEmpty();
}
