package com.obrenor.roamshield.engine.responses;

import com.obrenor.roamshield.engine.enums.ServerResponse;
import com.obrenor.roamshield.engine.holders.AbstractMessage;
import com.obrenor.roamshield.engine.holders.Destination;

import java.util.List;

/**
 * Default response that also carries destinations and forwarding options.
 */
public class RMSForwardingOptionsResponse extends RMSDefaultResponse {

	private List<Destination> destinations;
	private List<String> forwardingOptions;

	/**
	 * Leaves destinations and forwardingOptions null until the setters are called.
	 */
	public RMSForwardingOptionsResponse() {
	}

	/**
	 * Constructor of the RMSForwardingOptionsResponse class.
	 * 
	 * @param response
	 *            The server response status.
	 * @param messages
	 *            A list of {@link AbstractMessage} instances that were
	 *            populated.
	 * @param destinations
	 *            A list of {@link Destination} instances.
	 * @param forwardingOptions
	 *            A list of forwarding options.
	 */
	public RMSForwardingOptionsResponse(ServerResponse response, List<AbstractMessage> messages, List<Destination> destinations, List<String> forwardingOptions) {
		// All three lists are kept by reference, not copied.
		this.response = response;
		this.messages = messages;
		this.destinations = destinations;
		this.forwardingOptions = forwardingOptions;
	}

	/**
	 * Returns a list of {@link Destination} instances.
	 * 
	 * @return
	 */
	public List<Destination> getDestinations() {
		// Returns the stored list itself, so changes to it alter this response.
		return destinations;
	}

	/**
	 * Sets a list of {@link Destination} instances.
	 * 
	 * @param destinations
	 */
	public void setDestinations(List<Destination> destinations) {
		this.destinations = destinations;
	}

	/**
	 * Returns a list of forwarding options.
	 * 
	 * @return
	 */
	public List<String> getForwardingOptions() {
		// Returns the stored list itself, and it is null if the no-arg constructor was used and no
		// setter was called.
		return forwardingOptions;
	}

	/**
	 * Sets a list of forwarding options.
	 * 
	 * @param forwardingOptions
	 */
	public void setForwardingOptions(List<String> forwardingOptions) {
		this.forwardingOptions = forwardingOptions;
	}
}
