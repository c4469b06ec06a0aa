package com.DV.roamshield.engine.holders;

/**
 * This class represent message which doesn't have mapping in Server response enum list.
 * 
 *
 */
public class UnknownMessage extends AbstractMessage {
	/**
	 * The name is taken as received, not from ServerResponse.
	 */
	public UnknownMessage(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
