package com.obrenor.roamshield.engine.messages.interfaces;

public interface IRestorable {

	public final static String SEPARATOR = "%$";
	/**
	 * Regex form of SEPARATOR. The dollar sign is escaped because a regex reads a bare one as end
	 * of input.
	 */
	public final static String SPLIT_SEPARATOR = "%\\$";

	public String serialize();

	public void deserialize(String serialized);

	public int getSerializableValuesCount();

	/**
	 * Checks if the serialized string is of this instance
	 */
	public boolean isInstanceOfThisClass(String serialized);
}
