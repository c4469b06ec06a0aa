/*
 * Wraps an org.json JSONObject as a key-value message body: put turns lists and nested wrappers
 * into JSON arrays and objects, and the typed getters read values back out. Getters catch
 * JSONException and fall back to a default, which is null, false, 0 or an empty list depending on
 * the method, so a missing key looks the same as an unreadable one. toString gives the JSON text
 * of the wrapped object.
 */
package com.DV.roamshield.engine;

import com.DV.roamshield.engine.interfaces.IRMSCommunicableObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RMSCommunicableObject implements IRMSCommunicableObject {
	private static final String TAG = RMSCommunicableObject.class.getSimpleName();
	JSONObject myObject;
	public RMSCommunicableObject() {
		super();
		myObject = new JSONObject();
	}

	/**
	 * The argument must be a JSONObject; any other type fails the cast with ClassCastException,
	 * and get(key) relies on this constructor for nested values.
	 */
	public RMSCommunicableObject(Object obj) {
		super();
		myObject = (JSONObject)obj;
	}

	public JSONObject getMyObject() {
		return myObject;
	}

	@Override
	public void put(String key, Object value) {
		try {
			// Each list element is copied into a JSONArray: wrappers contribute their inner
			// JSONObject, strings go in unchanged, and any other element type is skipped, so
			// [wrapper, "x", 5] becomes a two-element array.
			if (value instanceof List) {
				@SuppressWarnings("unchecked")
				List<Object> oldVal = (List<Object>)value;
				JSONArray newVal = new JSONArray();

				for(Object oneVal : oldVal) {
					if (oneVal instanceof RMSCommunicableObject) {
						RMSCommunicableObject rmsOneVal = (RMSCommunicableObject)oneVal;
						JSONObject jsonOneVal = rmsOneVal.getMyObject();
						newVal.put(jsonOneVal);
					}else if (oneVal instanceof String) {
						newVal.put(oneVal);
					}
				}
				value = newVal;
				myObject.put(key,value);
			} else if (value instanceof RMSCommunicableObject) {
				RMSCommunicableObject co = (RMSCommunicableObject)value;
				myObject.put(key, co.getMyObject());
			} else {
				myObject.put(key, value);
			}
		} catch (JSONException e) {
			// On failure the key is left as it was and the error is only printed.
			e.printStackTrace();
		}

	}

	@Override
	public IRMSCommunicableObject get(String key) {
		RMSCommunicableObject object=null;
		try {
			// In org.json a missing key makes get throw JSONException, which lands in the catch
			// and yields null; a value that is found must be a JSON object for the wrapper's cast
			// to succeed.
			if(myObject.get(key) != null) {
				object=new RMSCommunicableObject(myObject.get(key));
			}
		} catch (JSONException e) {
			// NOP
		}
		return object;
	}

	@Override
	public String getString(String paramName) {
		String s=null;
		try {
			if(myObject.get(paramName) != null) {
				s=myObject.getString(paramName);
			}
		} catch (JSONException e) {
			// NOP
		}
		return s;
	}

	@Override
	public String getString(String paramName,String defaultValue) {
		// A missing key throws inside the try, so defaultValue comes back unchanged; the stack
		// trace is printed here, unlike in the one-argument getString.
		try {
			if (myObject.get(paramName) != null) {
				defaultValue = myObject.getString(paramName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	@Override
	public boolean getBoolean(String paramName) {
		boolean z=false;
		try {
			if(myObject.get(paramName) != null) {
				z=myObject.getBoolean(paramName);
			}
		} catch (JSONException e) {
			// NOP
		}
		return z;
	}

	@Override
	public long getLong(String paramName) {
		long l=0;
		try {
			if(myObject.get(paramName) != null) {
				l=myObject.getLong(paramName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return l;
	}

	@Override
	public int getInt(String paramName) {
		int i=0;

		try {
			if(myObject.get(paramName) != null) {
				i=myObject.getInt(paramName);
			}
		} catch (JSONException e) {
			// NOP
		}

		return i;
	}

	@Override
	public List<String> getStringArray(String paramName) {
		List<String> list = new ArrayList<String>();
		try {
			// A missing key throws and the result becomes null rather than an empty list, so
			// callers must tell null apart from an empty array.
			if(myObject.get(paramName) == null) {
				list = null;
			} else {
				JSONArray jsonArray = (JSONArray)myObject.get(paramName);
				for(int i = 0; i < jsonArray.length() ; i++) {
					list.add(jsonArray.getString(i));
				}
			}
		} catch (JSONException e) {
			list = null;
		}

		return list;
	}

	@Override
	public List<String> getAsArray() {
		return null;
	}

	@Override
	public List<IRMSCommunicableObject> getIRMSCommunicableArray(String paramName) {
		// Unlike getStringArray, a missing key leaves this list empty, not null; if an element is
		// not a JSON object the loop stops and the wrappers read so far are returned.
		List<IRMSCommunicableObject> list = new ArrayList<IRMSCommunicableObject>();

		try {
			if(myObject.get(paramName) != null) {
				JSONArray jsonArray = (JSONArray)myObject.get(paramName);
				for(int i = 0; i < jsonArray.length() ; i++) {
					list.add(new RMSCommunicableObject(jsonArray.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			// NOP
		}

		return list;
	}

	@Override
	public String toString() {
		return myObject.toString();
	}

	@Override
	public List<List<String>> getArrayOfStringArray(String paramName) {
		// Reads an array of string arrays; an inner value that is not an array stops the loop,
		// returning only the inner lists completed before it.
		List<List<String>> list = new ArrayList<>();
		try {
			if(myObject.get(paramName) != null) {
				JSONArray jsonArray = (JSONArray)myObject.get(paramName);
				for(int i = 0; i < jsonArray.length() ; i++) {
					JSONArray oneArray = jsonArray.getJSONArray(i);
					List<String> onestrArray = new ArrayList<>();
					for(int j = 0; j < oneArray.length(); j++) {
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
	public float getFloat(String paramName) {
		float f=0.0f;
		try {
			if(myObject.get(paramName) != null) {
				// The number is read as a double and narrowed to float, so extra precision is
				// rounded away, e.g. 0.1 becomes the float nearest 0.1.
				f=(float)myObject.getDouble(paramName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return f;

	}

}
