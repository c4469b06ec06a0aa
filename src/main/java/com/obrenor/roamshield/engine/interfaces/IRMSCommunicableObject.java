package com.obrenor.roamshield.engine.interfaces;

import java.util.List;

/**
 * Interface that must be implemented by any JSON-like objects that need to be sent as a "RMS" Message.
 */
public interface IRMSCommunicableObject {

	/**
	 * Performs a query for the property mapped by "key" of the object, it will cast the result to the return type.
	 *
	 * @param key The name of the property.
	 * @return The object associated with the name provided, null if no value is found with the key provided.
	 */
	IRMSCommunicableObject get(String key);

	/**
	 * Performs a query for a value inside the object, identified by the given key.
	 *
	 * @param key The name of the property.
	 * @return The String representation of the property, it is default in if the key is not found on the object.
	 */
	String getString(String key);

	/**
	 * Performs a query for a value inside the object, identified by the given key.
	 *
	 * @param key The name of the property.
	 * @param defaultValue The value to return if the key is not found on the object.
	 * @return The String representation of the property.
	 */
	String getString(String key, String defaultValue);

	/**
	 * Performs a query for a value inside the object, identified by the given key.
	 *
	 * @param key The name of the property.
	 * @return The array representation of the property, it is default if the key is not found on the object.
	 */
	List<String> getStringArray(String key);

	/**
	 * Performs a query for a value inside the object, identified by the given key.
	 *
	 * @param key The name of the property.
	 * @return The boolean representation of the property, it is default if the key is not found on the object.
	 */
	boolean getBoolean(String key);

	/**
	 * Performs a query for a value inside the object, identified by the given key.
	 *
	 * @param key The name of the property.
	 * @return The integer representation of the property, it is default if the key is not found on the object.
	 */
	int getInt(String key);

	/**
	 * Performs a query for a value inside the object, identified by the given key.
	 *
	 * @param key The name of the property.
	 * @return The long representation of the property, it is default if the key is not found on the object.
	 */
	long getLong(String key);

	/**
	 * Performs a query for a value inside the object, identified by the given key.
	 *
	 * @param key The name of the property.
	 * @return The float representation of the property, it is default if the key is not found on the object.
	 */
	float getFloat(String key);

	/**
	 * Returns the object as an array.
	 *
	 * @return The array representation of the object.
	 */
	List<String> getAsArray();

	/**
	 * Performs a query for a value inside the object, identified by the given key.
	 *
	 * @param key The name of the property.
	 * @return The array of {@link IRMSCommunicableObject} representation of the property, it is default if the key is not found on the object.
	 */
	List<IRMSCommunicableObject> getIRMSCommunicableArray(String key);

	/**
	 * Performs a query for a value inside the object, identified by the given key.
	 *
	 * @param key The name of the property.
	 * @return The array of array of {@link String} representation of the property, it is default if the key is not found on the object.
	 */
	List<List<String>> getArrayOfStringArray(String key);

	/**
	 * Assigns an object-like value to the key of the object.
	 *
	 * @param key The name of the property.
	 * @param value The value to assign to the given key. If the key is already existent the previous value is overwritten.
	 * @throws  IRMSCommunicableException If the object could not perform this operation, error will be encapsulated in the Exception.
	 */
	void put(String key, Object value) throws IRMSCommunicableException;

	/**
	 * Redeclaring toString does not force implementers to override it, because Object already
	 * supplies one. ISystem.processReguest expects the object to be serializable to a string, so
	 * an implementation that keeps Object's default will not yield the property contents.
	 */
	@Override
	String toString();
}
