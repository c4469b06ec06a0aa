/*
 * Holds nine in-memory message queues for one engine type and, after every push or pop, passes the
 * changed queue to the SharedPreferencesManager instance for that type, so stored state is written
 * after each change. Callers push messages, pop them one at a time and poll sizes, while the
 * engine type fixed at construction picks which manager instance does the storing. restoreQueues
 * replaces all nine queues with the manager's stored copies and belongs before any push or pop,
 * because those would otherwise hand the fresh, empty queue to the store methods. Only the
 * activate/deactivate and send-SMS pushes report failure, by throwing EngineServerError.
 * Outgoing-SMS reports are merged, so the numbers of a waiting report carry into the new one.
 */
package com.obrenor.roamshield.engine;

import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.enums.EngineType;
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
import com.obrenor.roamshield.engine.queues.AcknowledgeMessageQueue;
import com.obrenor.roamshield.engine.queues.ActivateDeactivateQueue;
import com.obrenor.roamshield.engine.queues.ForwardingActiveQueue;
import com.obrenor.roamshield.engine.queues.ForwardingOptionsQueue;
import com.obrenor.roamshield.engine.queues.GeoEventQueue;
import com.obrenor.roamshield.engine.queues.ReportOutgoingSMSQueue;
import com.obrenor.roamshield.engine.queues.SMSReceivedQueue;
import com.obrenor.roamshield.engine.queues.SendSMSQueue;
import com.obrenor.roamshield.engine.queues.SimRemovedOrChangedQueue;
import com.obrenor.roamshield.engine.queues.interfaces.IMessageQueues;

import java.util.List;

public class MessageQueues implements IMessageQueues
{
	// Queues
	ActivateDeactivateQueue activateDeactivateQueue = new ActivateDeactivateQueue();
	/**
	 * Though deprecated, this queue is still restored and still counted by isAllQueuesEmpty, so
	 * messages left in it keep the queues from reading as empty.
	 */
	@Deprecated
	SendSMSQueue				sendSMSQueue				= new SendSMSQueue();
	ForwardingActiveQueue forwardingActiveQueue = new ForwardingActiveQueue();
	SimRemovedOrChangedQueue simRemovedOrChangedQueue = new SimRemovedOrChangedQueue();
	ForwardingOptionsQueue	  forwardingOptionsQueue	  = new ForwardingOptionsQueue();
	AcknowledgeMessageQueue   acknowledgeMessageQueue = new AcknowledgeMessageQueue();
	SMSReceivedQueue		  smsReceivedQueue            = new SMSReceivedQueue();
	GeoEventQueue          geoEventQueue               = new GeoEventQueue();
	ReportOutgoingSMSQueue reportOutgoingSMSQueue      = new ReportOutgoingSMSQueue();

	// Messages Engine Type
	EngineType				engineType;

	public MessageQueues(EngineType engineType)
	{
		this.engineType = engineType;
	}

	@Override
	public void pushActivateDeactivateMessage(IActivateDeactivateMessage activateDeactivateMessage) throws EngineServerError
	{
		// The push result is kept until after storing, so the queue is written out even when the
		// push is refused and the exception below is thrown.
		boolean res = activateDeactivateQueue.push(activateDeactivateMessage);
		SharedPreferencesManager.getInstance(engineType).storeActivateDeactivateQueue(activateDeactivateQueue);
		if (!res)
			throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
	}

	@Override
	public IActivateDeactivateMessage popActivateDeactivateMessage()
	{
		IActivateDeactivateMessage message = activateDeactivateQueue.pop();
		// Storing right after the pop means a message handed to the caller is already absent from
		// the stored queue, so it is not read back by a later restoreQueues.
		SharedPreferencesManager.getInstance(engineType).storeActivateDeactivateQueue(activateDeactivateQueue);
		return message;
	}

	@Override
	public int getActivateDeactivateQueueSize()
	{
		return activateDeactivateQueue.getSize();
	}

	@Override
	public void pushSendSMSMessage(SendSMSMessage sendSMSMessage) throws EngineServerError
	{
		// Same order as the activate/deactivate push: store first, then throw if the queue refused
		// the message.
		boolean res = sendSMSQueue.push(sendSMSMessage);
		SharedPreferencesManager.getInstance(engineType).storeSendSMSQueue(sendSMSQueue);
		if (!res)
			throw new EngineServerError("No Internet Connectivity & outbox is full");
	}

	@Override
	public SendSMSMessage popSendSMSMessage()
	{
		SendSMSMessage message = sendSMSQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeSendSMSQueue(sendSMSQueue);
		return message;
	}

	@Override
	public int getSendSMSQueueSize()
	{
		return sendSMSQueue.getSize();
	}

	@Override
	public void pushForwardingActiveMessage(ForwardingActiveMessage forwardingActiveMessage)
	{
		// The push result is ignored here and in the other non-throwing pushes, so a refused
		// message is dropped without any signal to the caller.
		forwardingActiveQueue.push(forwardingActiveMessage);
		SharedPreferencesManager.getInstance(engineType).storeForwardingActiveQueue(forwardingActiveQueue);
	}

	@Override
	public ForwardingActiveMessage popForwardingActiveMessage()
	{
		ForwardingActiveMessage message = forwardingActiveQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeForwardingActiveQueue(forwardingActiveQueue);
		return message;
	}

	@Override
	public int getForwardingActiveQueueSize()
	{
		return forwardingActiveQueue.getSize();
	}

	@Override
	public void pushSimRemovedOrChangedMessage(ISimRemovedOrChangedMessage simRemovedOrChangedMessage)
	{
		simRemovedOrChangedQueue.push(simRemovedOrChangedMessage);
		SharedPreferencesManager.getInstance(engineType).storeSimStateChangedQueue(simRemovedOrChangedQueue);
	}

	@Override
	public ISimRemovedOrChangedMessage popSimRemovedOrChangedMessage()
	{
		ISimRemovedOrChangedMessage message = simRemovedOrChangedQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeSimStateChangedQueue(simRemovedOrChangedQueue);
		return message;
	}

	@Override
	public int getSimRemovedOrChangedQueueSize()
	{
		return simRemovedOrChangedQueue.getSize();
	}

	@Override
	public void restoreQueues()
	{
		// Each field is reassigned to the object the manager returns rather than refilled in
		// place, which is why none of the queue fields is final.
		activateDeactivateQueue = SharedPreferencesManager.getInstance(engineType).restoreActivateDeactivateQueue();
		forwardingActiveQueue = SharedPreferencesManager.getInstance(engineType).restoreForwardingActiveQueue();
		sendSMSQueue = SharedPreferencesManager.getInstance(engineType).restoreSendSMSQueue();
		simRemovedOrChangedQueue = SharedPreferencesManager.getInstance(engineType).restoreSimStateChangedQueue();
		forwardingOptionsQueue = SharedPreferencesManager.getInstance(engineType).restoreForwardingOptionsQueue();
		acknowledgeMessageQueue = SharedPreferencesManager.getInstance(engineType).restoreAcknowledgeMessagesQueue();
		smsReceivedQueue = SharedPreferencesManager.getInstance(engineType).restoreSMSReceivedQueue();
		geoEventQueue = SharedPreferencesManager.getInstance(engineType).restoreGeoEventQueue();
		reportOutgoingSMSQueue = SharedPreferencesManager.getInstance(engineType).restoreReportOutgoingSMSQueue();

	}

	@Override
	public void pushForwardingOprionsMessage(ForwardingOptionsMessage forwardingOptionsMessage)
	{
		forwardingOptionsQueue.push(forwardingOptionsMessage);
		SharedPreferencesManager.getInstance(engineType).storeForwardingOptionsQueue(forwardingOptionsQueue);
	}

	@Override
	public ForwardingOptionsMessage popForwardingOprionsMessage()
	{
		ForwardingOptionsMessage res = forwardingOptionsQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeForwardingOptionsQueue(forwardingOptionsQueue);
		return res;
	}

	@Override
	public int getForwardingOprionsQueueSize()
	{
		return forwardingOptionsQueue.getSize();
	}

	@Override
	public void pushAcknowledgeMessage(AcknowledgeMessage acknowledgeMessage)
	{
		acknowledgeMessageQueue.push(acknowledgeMessage);
		SharedPreferencesManager.getInstance(engineType).storeAcknowledgeMessagesQueue(acknowledgeMessageQueue);
	}

	@Override
	public AcknowledgeMessage popAcknowledgeMessage()
	{
		AcknowledgeMessage res = acknowledgeMessageQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeAcknowledgeMessagesQueue(acknowledgeMessageQueue);
		return res;
	}

	@Override
	public int getAcknowledgeMessagesQueueSize()
	{

		return acknowledgeMessageQueue.getSize();
	}

	@Override
	public void pushSMSReceivedMessage(SMSReceivedMessage smsReceivedMessage)
	{
		smsReceivedQueue.push(smsReceivedMessage);
		SharedPreferencesManager.getInstance(engineType).storeSMSReceivedQueue(smsReceivedQueue);

	}

	@Override
	public SMSReceivedMessage popSMSReceivedMessage()
	{
		SMSReceivedMessage res = smsReceivedQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeSMSReceivedQueue(smsReceivedQueue);
		return res;
	}

	@Override
	public int getSMSReceivedQueueSize()
	{
		return smsReceivedQueue.getSize();
	}

	@Override
	public boolean isAllQueuesEmpty()
	{
		// True only when all nine sizes are zero; the deprecated send-SMS queue counts like the
		// rest.
		return activateDeactivateQueue.getSize() == 0 && sendSMSQueue.getSize() == 0 && forwardingActiveQueue.getSize() == 0 && simRemovedOrChangedQueue.getSize() == 0
				&& forwardingOptionsQueue.getSize() == 0 && acknowledgeMessageQueue.getSize() == 0 && smsReceivedQueue.getSize() == 0 && geoEventQueue.getSize() == 0 && reportOutgoingSMSQueue.getSize() == 0;
	}

	@Override
  public void pushGeoEventMessage(GeoEventMessage geoEventMessage)
  {
	  geoEventQueue.push(geoEventMessage);
		SharedPreferencesManager.getInstance(engineType).storeGeoEventQueue(geoEventQueue);
  }

	@Override
  public GeoEventMessage popGeoEventMessage()
  {
		GeoEventMessage res = geoEventQueue.pop();
		SharedPreferencesManager.getInstance(engineType).storeGeoEventQueue(geoEventQueue);
		return res;
  }
	
	@Override
  public int getGeoEventQueueSize()
  {
		return geoEventQueue.getSize();
  }

	@Override
  public void pushReportOutgoingSMSMessage(ReportOutgoingSMS message)                 
  {
	  // Taking the waiting report off the queue first lets its numbers be folded into the new
	  // message, so after the push the queue holds the merged report instead of the old one plus
	  // the new one.
	  ReportOutgoingSMS savedMessage = reportOutgoingSMSQueue.pop();
	  
	  // The null check covers an empty queue: with nothing waiting, the new message is pushed
	  // unchanged.
	  if(savedMessage != null) {
	  
	    List<String> savedMsisdns = savedMessage.getMsisdns();
	    
	    // Only numbers not already present are added, so duplicates are not repeated; for example,
	    // saved [A, B] and new [B, C] give the new message A added to B and C.
	    for(String savedMsisdn : savedMsisdns) {
	      if (!message.getMsisdns().contains(savedMsisdn)) {
	        message.addMsisdn(savedMsisdn);
	      }
	    }
	  }
	  
	  reportOutgoingSMSQueue.push(message);
    // Nothing is stored between the pop above and this line, so the stored copy changes once, from
    // the old report to the merged one.
    SharedPreferencesManager.getInstance(engineType).storeReportOutgoingSMSQueue(reportOutgoingSMSQueue);
  }
	
	@Override
  public ReportOutgoingSMS popReportOutgoingSMSMessage()
  {
	  ReportOutgoingSMS message = reportOutgoingSMSQueue.pop();
	  SharedPreferencesManager.getInstance(engineType).storeReportOutgoingSMSQueue(reportOutgoingSMSQueue);
	  return message;
  }
	
	@Override
  public int getReportOutgoingSMSQueueSize()
  {
	  return reportOutgoingSMSQueue.getSize();
  }

}
