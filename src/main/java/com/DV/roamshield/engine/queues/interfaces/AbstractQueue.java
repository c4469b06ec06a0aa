/*
 * Base contract for typed queues that push, pop and report their size, and that can be restored.
 */
package com.DV.roamshield.engine.queues.interfaces;

import com.DV.roamshield.engine.messages.interfaces.IRestorable;

public abstract class AbstractQueue<T> implements IRestorable {

	public static final String PREFERENCES_NAME = "queues";

	/**
	 * Regex form of SEPARATOR for split, where each \S matches any non-space character.
	 */
	public final static String SPLIT_SEPARATOR = "%%\\S\\S";
	public final static String SEPARATOR = "%%SS";

	public abstract boolean push(T object);

	public abstract T pop();
	
	public abstract int getSize();
}
