/*
 * Extends the default response with lists of destinations and forwarding options; the full
 * constructor fills all four fields, while the empty one leaves them for the setters.
 */
package com.DV.roamshield.engine.responses;

import com.DV.roamshield.engine.enums.ServerResponse;
import com.DV.roamshield.engine.holders.AbstractMessage;
import com.DV.roamshield.engine.holders.Destination;

import java.util.List;

public class RMSForwardingOptionsResponse extends RMSDefaultResponse
{
	private List<Destination> destinations;
	private List<String> forwardingOptions;
	
	public RMSForwardingOptionsResponse()
	{
		super();
	}
	
	/**
	 * The implicit no-argument parent constructor runs first, then status and messages are
	 * assigned directly.
	 */
	public RMSForwardingOptionsResponse(ServerResponse response, List<AbstractMessage> messages, List<Destination> destinations, List<String> forwardingOptions)
	{
		this.response = response;
		this.messages = messages;
		this.destinations = destinations;
		this.forwardingOptions = forwardingOptions;
	}

	public List<Destination> getDestinations()
	{
		return destinations;
	}

	/**
	 * Stores the given list reference itself, so later changes made by the caller show through the
	 * getter.
	 */
	public void setDestinations(List<Destination> destinations)
	{
		this.destinations = destinations;
	}

	public List<String> getForwardingOptions()
	{
		return forwardingOptions;
	}

	public void setForwardingOptions(List<String> forwardingOptions)
	{
		this.forwardingOptions = forwardingOptions;
	}
}
