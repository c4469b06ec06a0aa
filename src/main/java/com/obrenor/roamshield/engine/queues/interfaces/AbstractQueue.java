/*
 * Base for typed queues: subclasses implement push, pop, size and IRestorable restoring.
 */
package com.obrenor.roamshield.engine.queues.interfaces;

import com.obrenor.roamshield.engine.messages.interfaces.IRestorable;

public abstract class AbstractQueue<T> implements IRestorable {

	public final static String PREFERENCES_NAME = "queues";
	public final static String SEPARATOR = "%%SS";
	/**
	 * Regex form of SEPARATOR for splitting; each \S matches any non-whitespace character.
	 */
	public final static String SPLIT_SEPARATOR = "%%\\S\\S";
	
	public abstract boolean push(T message);

	public abstract T pop();

	public abstract int getSize();
}
