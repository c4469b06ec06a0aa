/*
 * Base for the server messages below, whose constructors fill the protected id and name fields
 * read here.
 */
package com.DV.roamshield.engine.holders;

public abstract class AbstractMessage {

	protected String id = null;
	protected String name = null;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
