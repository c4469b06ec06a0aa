/*
 * Wraps a JSONObject behind the IRMSCommunicableObject interface, turning nested wrappers and
 * lists into plain JSON on write. The typed getters read values back and return defaults instead
 * of throwing. Depending on the getter, a missing key or a value of the wrong type gives null,
 * false, zero, or an empty or partial list. Nested values read through get or
 * getIRMSCommunicableArray come back as new wrappers around the same JSON nodes.
 */
package com.obrenor.roamshield.engine;

import com.obrenor.roamshield.engine.interfaces.IRMSCommunicableObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RMSCommunicableObject implements IRMSCommunicableObject{

	private static final String TAG = RMSCommunicableObject.class.getSimpleName();
	JSONObject myObject;
	
	public RMSCommunicableObject(){
		myObject = new JSONObject();
	}
	
	public RMSCommunicableObject(Object obj){
		// The argument must be a JSONObject or null; anything else throws ClassCastException, and
		// null leaves the wrapper without an object.
		myObject = (JSONObject) obj;
	}
	
	
	public JSONObject getMyObject() {
		return myObject;
	}


	@Override
	public void put(String param, Object value) {
		try {
			// List elements other than wrappers and strings are not added, so a list holding a
			// wrapper, a string and a number becomes a two-element JSONArray.
			if(value instanceof List){
				List<Object> oldVal = (List<Object>) value;
				JSONArray newVal = new JSONArray();
				
				for(Object oneVal : oldVal){
					if(oneVal instanceof RMSCommunicableObject){
						RMSCommunicableObject rmsOneVal = (RMSCommunicableObject)oneVal;
						JSONObject jsonOneVal = rmsOneVal.getMyObject();
						newVal.put(jsonOneVal);
					}
					else if(oneVal instanceof String){
						newVal.put(oneVal);
					}
				}
				
				myObject.put(param, newVal);
			}else if(value instanceof RMSCommunicableObject){
				RMSCommunicableObject co = (RMSCommunicableObject) value;

				myObject.put(param, co.getMyObject());
			}else{
				myObject.put(param,value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public IRMSCommunicableObject get(String param) {
		RMSCommunicableObject object = null;
		try {
			// org.json's get throws for a missing key, so a missing key and a non-object value
			// both return null.
			if(myObject.get(param) instanceof JSONObject){
				object = new RMSCommunicableObject(myObject.get(param));
			}
		} catch (JSONException e) {
			// Ignore
		}
		return object;
	}

	@Override
	public String getString(String paramName) {
		String result = null;
		try {
			if(myObject.get(paramName) != null){
				// Non-string values are coerced, so a stored number 5 reads as "5".
				result = (myObject.get(paramName) == null) ? null : myObject.getString(paramName);		
			}
		} catch (JSONException e) {
			// Ignore
		}
		return result;
	}


	@Override
	public boolean getBoolean(String paramName) {
		boolean result = false;
		try {
			if(myObject.get(paramName) != null){
				result = myObject.getBoolean(paramName);
			}
		} catch (JSONException e) {
			// Ignore
		}
		return result;
	}

	@Override
	public long getLong(String paramName) {
		long result = 0;
		try {
			if(myObject.get(paramName) != null){
				result = myObject.getLong(paramName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int getInt(String paramName) {
		int result = 0;
		try {
			if(myObject.get(paramName) != null){
				result = myObject.getInt(paramName);
			}
		} catch (JSONException e) {
			//Ignore
		}
		return result;
	}

	
	@Override
	public List<String> getStringArray(String paramName) {
		List<String> list = new ArrayList<String>();
		try {
			// A missing key or a non-array value returns null, unlike getIRMSCommunicableArray,
			// which returns an empty list; each element is read as a string.
			if (!(myObject.get(paramName) instanceof JSONArray)){
				list = null;
			}else{
				// The value is known to be a JSONArray here.
				JSONArray jsonArray = (JSONArray) myObject.get(paramName);
				for (int i = 0; i< jsonArray.length(); i++){
					list.add(jsonArray.getString(i));
				}
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}

	@Override
	public String toString(){
		return myObject.toString();
	}

	@Override
	public List<IRMSCommunicableObject> getIRMSCommunicableArray(
			String paramName) {
		List<IRMSCommunicableObject> list = new ArrayList<IRMSCommunicableObject>();
		try {
			// A missing key ends with an empty list; if an element is not a JSON object,
			// getJSONObject throws and only the objects gathered before it are returned.
			if(myObject.get(paramName) != null){

				JSONArray jsonArray = (JSONArray) myObject.get(paramName);

				for (int i = 0; i< jsonArray.length(); i++){
					list.add(new RMSCommunicableObject(jsonArray.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			// Ignore
		}
		return list;
	}

	@Override
	public List<List<String>> getArrayOfStringArray(String paramName) {
		List<List<String>> list = new ArrayList<List<String>>();
		try {
			if(myObject.get(paramName) != null){
	
				// As above, a non-array inner element stops the loop, and the outer list keeps
				// only the inner lists completed before it.
				JSONArray jsonArray = (JSONArray) myObject.get(paramName);
				
				for (int i = 0; i< jsonArray.length(); i++){
					JSONArray oneArray = jsonArray.getJSONArray(i);
					List<String> onestrArray = new ArrayList<String>();
					for(int j=0; j<oneArray.length(); j++){
						onestrArray.add(oneArray.getString(j));
					}
					list.add(onestrArray);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public List<String> getAsArray() {
		return null;
	}


	@Override
	public String getString(String paramName, String defaultValue) {
		try {
			if(myObject.get(paramName) != null){
				defaultValue = (myObject.get(paramName) == null) ? defaultValue : myObject.getString(paramName);	
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}


	@Override
	public float getFloat(String paramName) {
		float result = (float) 0.0;
		try {
			if(myObject.get(paramName) != null){
				// The value is read as a double and narrowed, so values beyond float range become
				// infinity and extra precision is lost.
				result = (float) myObject.getDouble(paramName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
