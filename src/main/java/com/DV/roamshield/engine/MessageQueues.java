/*
 * Holds eight in-memory message queues for the engine and mirrors each change to persistent
 * storage through the SharedPreferencesManager instance chosen by the engine type. Every push or
 * pop first changes the in-memory queue and then writes that whole queue back, so the stored copy
 * follows memory after each call, while the size getters read memory only. restoreQueues replaces
 * every queue object with its stored copy, so it belongs before any push or pop; anything pushed
 * earlier in memory is discarded by it. Outgoing-SMS reports are merged into one pending report on
 * push rather than queued side by side.
 */
package com.DV.roamshield.engine;

import com.DV.roamshield.engine.android.managers.SharedPreferencesManager;
import com.DV.roamshield.engine.enums.EngineType;
import com.DV.roamshield.engine.exceptions.EngineServerError;
import com.DV.roamshield.engine.messages.AcknowledgeMessage;
import com.DV.roamshield.engine.messages.ForwardingActiveMessage;
import com.DV.roamshield.engine.messages.ForwardingOptionsMessage;
import com.DV.roamshield.engine.messages.ReportOutgoingSMS;
import com.DV.roamshield.engine.messages.SMSReceivedMessage;
import com.DV.roamshield.engine.messages.SendSMSMessage;
import com.DV.roamshield.engine.messages.interfaces.IActivateDeactivateMessage;
import com.DV.roamshield.engine.messages.interfaces.ISimRemovedOrChangedMessage;
import com.DV.roamshield.engine.queues.AcknowledgeMessageQueue;
import com.DV.roamshield.engine.queues.ActivateDeactivateQueue;
import com.DV.roamshield.engine.queues.ForwardingActiveQueue;
import com.DV.roamshield.engine.queues.ForwardingOptionsQueue;
import com.DV.roamshield.engine.queues.ReportOutgoingSMSQueue;
import com.DV.roamshield.engine.queues.SMSReceivedQueue;
import com.DV.roamshield.engine.queues.SendSMSQueue;
import com.DV.roamshield.engine.queues.SimRemovedOrChangedQueue;
import com.DV.roamshield.engine.queues.interfaces.IMessageQueues;

import java.util.List;

public class MessageQueues implements IMessageQueues {
	/**
	 * Each queue starts empty and is swapped for a new object by restoreQueues, so a reference to
	 * one of these queues taken before a restore no longer reaches the live queue afterwards.
	 */
	ActivateDeactivateQueue activateDeactivateQueue = new ActivateDeactivateQueue();

	@Deprecated
	SendSMSQueue 			sendSMSQueue = new SendSMSQueue();

	ForwardingActiveQueue	forwardingActiveQueue = new ForwardingActiveQueue();

	SimRemovedOrChangedQueue simRemovedOrChangedQueue = new SimRemovedOrChangedQueue();

	ForwardingOptionsQueue forwardingOptionsQueue = new ForwardingOptionsQueue();

	AcknowledgeMessageQueue acknowledgeMessageQueue = new AcknowledgeMessageQueue();

	SMSReceivedQueue		smsReceivedQueue = new SMSReceivedQueue();

	ReportOutgoingSMSQueue	reportOutgoingSMSQueue = new ReportOutgoingSMSQueue();

	/**
	 * Passed to every SharedPreferencesManager.getInstance call, so it decides which instance
	 * stores and restores all eight queues.
	 */
	EngineType engineType;

	public MessageQueues(EngineType engineType) {
		this.engineType = engineType;
	}

	@Override
	public void pushActivateDeactivateMessage(IActivateDeactivateMessage message) throws EngineServerError {
		// The queue is persisted before the result is checked, so the stored copy matches memory
		// even when the push is refused; only then does the caller get EngineServerError.
		boolean res = activateDeactivateQueue.push(message);
		SharedPreferencesManager.getInstance(engineType).storeActivateDeactivateQueue(activateDeactivateQueue);
		if(!res) {
			throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
		}
	}

	@Override
	public IActivateDeactivateMessage popActivateDeactivateMessage() {
		// Pop and store run back to back so the stored queue no longer holds the message handed
		// out; the pop result is returned as is, without any emptiness check here.
		IActivateDeactivateMessage message = activateDeactivateQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeActivateDeactivateQueue(activateDeactivateQueue);
		return message;
	}

	@Override
	public int getActivateDeactivateQueueSize() {
		return activateDeactivateQueue.getSize();
	}

	@Override
	public void pushSendSMSMessage(SendSMSMessage message) throws EngineServerError {
		// As with the activate/deactivate queue, storage is written before a false push result
		// becomes EngineServerError, here with its own message.
		boolean res = sendSMSQueue.push(message);
		SharedPreferencesManager.getInstance(engineType).storeSendSMSQueue(sendSMSQueue);
		if(!res) {
			throw new EngineServerError("No Internet Connectivity & outbox is full");
		}

	}

	@Override
	public SendSMSMessage popSendSMSMessage() {
		SendSMSMessage message = sendSMSQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeSendSMSQueue(sendSMSQueue);
		return message;
	}

	@Override
	public int getSendSMSQueueSize() {
		return sendSMSQueue.getSize();
	}

	@Override
	public void pushForwardingActiveMessage(ForwardingActiveMessage message) {
		// No failure is reported to the caller on this push; the queue is stored after it
		// regardless.
		forwardingActiveQueue.push(message);
		SharedPreferencesManager.getInstance(engineType).storeForwardingActiveQueue(forwardingActiveQueue);
	}

	@Override
	public ForwardingActiveMessage popForwardingActiveMessage() {
		ForwardingActiveMessage message = forwardingActiveQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeForwardingActiveQueue(forwardingActiveQueue);
		return message;
	}

	@Override
	public int getForwardingActiveQueueSize() {
		return forwardingActiveQueue.getSize();
	}

	@Override
	public void pushSimRemovedOrChangedMessage(ISimRemovedOrChangedMessage message) {
		simRemovedOrChangedQueue.push(message);
		SharedPreferencesManager.getInstance(engineType).storeSimStateChangedQueue(simRemovedOrChangedQueue);
	}

	@Override
	public ISimRemovedOrChangedMessage popSimRemovedOrChangedMessage() {
		ISimRemovedOrChangedMessage message = simRemovedOrChangedQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeSimStateChangedQueue(simRemovedOrChangedQueue);
		return message;
	}

	@Override
	public int getSimRemovedOrChangedQueueSize() {
		return simRemovedOrChangedQueue.getSize();
	}

	@Override
	public void restoreQueues() {
		// Each line asks storage for a queue object and overwrites the field, so whatever was
		// pushed in memory before this call is replaced by the stored state.
		activateDeactivateQueue = SharedPreferencesManager.getInstance(engineType).restoreActivateDeactivateQueue();
		forwardingActiveQueue = SharedPreferencesManager.getInstance(engineType).restoreForwardingActiveQueue();
		sendSMSQueue = SharedPreferencesManager.getInstance(engineType).restoreSendSMSQueue();
		simRemovedOrChangedQueue = SharedPreferencesManager.getInstance(engineType).restoreSimStateChangedQueue();
		forwardingOptionsQueue = SharedPreferencesManager.getInstance(engineType).restoreForwardingOptionsQueue();
		acknowledgeMessageQueue = SharedPreferencesManager.getInstance(engineType).restoreAcknowledgeMessagesQueue();
		smsReceivedQueue = SharedPreferencesManager.getInstance(engineType).restoreSMSReceivedQueue();
		reportOutgoingSMSQueue = SharedPreferencesManager.getInstance(engineType).restoreReportOutgoingSMSQueue();
	}

	@Override
	public void pushForwardingOprionsMessage(ForwardingOptionsMessage message) {
		forwardingOptionsQueue.push(message);
		SharedPreferencesManager.getInstance(engineType).storeForwardingOptionsQueue(forwardingOptionsQueue);
	}

	@Override
	public ForwardingOptionsMessage popForwardingOprionsMessage() {
		ForwardingOptionsMessage pop = forwardingOptionsQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeForwardingOptionsQueue(forwardingOptionsQueue);
		return pop;
	}

	@Override
	public int getForwardingOprionsQueueSize() {
		return forwardingOptionsQueue.getSize();
	}

	@Override
	public void pushAcknowledgeMessage(AcknowledgeMessage message) {
		acknowledgeMessageQueue.push(message);
		SharedPreferencesManager.getInstance(engineType).storeAcknowledgeMessagesQueue(acknowledgeMessageQueue);
	}

	@Override
	public AcknowledgeMessage popAcknowledgeMessage() {
		AcknowledgeMessage pop = acknowledgeMessageQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeAcknowledgeMessagesQueue(acknowledgeMessageQueue);
		return pop;
	}

	@Override
	public int getAcknowledgeMessagesQueueSize() {
		return acknowledgeMessageQueue.getSize();
	}

	@Override
	public void pushSMSReceivedMessage(SMSReceivedMessage message) {
		smsReceivedQueue.push(message);
		SharedPreferencesManager.getInstance(engineType).storeSMSReceivedQueue(smsReceivedQueue);
	}

	@Override
	public SMSReceivedMessage popSMSReceivedMessage() {
		SMSReceivedMessage res = smsReceivedQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeSMSReceivedQueue(smsReceivedQueue);
		return res;
	}

	@Override
	public int getSMSReceivedQueueSize() {
		return smsReceivedQueue.getSize();
	}

	@Override
	public boolean isAllQueuesEmpty() {
		// All eight queues, including the send-SMS queue, must have size 0; a single non-empty
		// queue makes this false.
		return activateDeactivateQueue.getSize() == 0 && sendSMSQueue.getSize() == 0 && forwardingActiveQueue.getSize() == 0
				&& simRemovedOrChangedQueue.getSize() == 0 && forwardingOptionsQueue.getSize() ==0 &&
				acknowledgeMessageQueue.getSize() == 0 &&smsReceivedQueue.getSize() == 0 &&
				reportOutgoingSMSQueue.getSize() == 0;
	}

	@Override
	public void pushReportOutgoingSMSMessage(ReportOutgoingSMS message) {
		// Join the new msisdns into existing message
		ReportOutgoingSMS pop = reportOutgoingSMSQueue.pop();
		// A null pop means no report was pending. Otherwise each msisdn of the older report
		// missing from the new one is added to the new one, e.g. pending [A, B] and new [B, C]
		// leave the new message holding B, C and A, and the older report object is dropped.
		if(pop != null) {
			List<String> msisdns = pop.getMsisdns();
			for(String msisdn : msisdns) {
				if(!message.getMsisdns().contains(msisdn)) {
					message.addMsisdn(msisdn);
				}
			}
		}
		// Only the merged message goes back, so while this method is the only pusher the queue
		// holds at most one report; storage is written once, after both the pop and the push.
		reportOutgoingSMSQueue.push(message);
		SharedPreferencesManager.getInstance(engineType).storeReportOutgoingSMSQueue(reportOutgoingSMSQueue);
	}

	@Override
	public ReportOutgoingSMS popReportOutgoingSMSMessage() {
		ReportOutgoingSMS pop = reportOutgoingSMSQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeReportOutgoingSMSQueue(reportOutgoingSMSQueue);
		return pop;
	}

	@Override
	public int getReportOutgoingSMSQueueSize() {
		return reportOutgoingSMSQueue.getSize();
	}
}
