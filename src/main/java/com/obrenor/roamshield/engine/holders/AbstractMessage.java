/*
 * Base for message holders; subclasses set the id and name fields directly in their constructors.
 */
package com.obrenor.roamshield.engine.holders;

public abstract class AbstractMessage {
	protected String id;
	protected String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
