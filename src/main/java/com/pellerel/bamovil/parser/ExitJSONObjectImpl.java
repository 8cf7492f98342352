/*
 * Adapts an org.json JSONObject to the ExitJSONObject interface and turns each JSONException into
 * an ExitJSONException. Every call goes to the one wrapped object. getJSONObject and getJSONArray
 * parse the value's string form into new, separate values, while the opt methods wrap the stored
 * nested values. accumulate returns this wrapper, and the put methods return a new wrapper around
 * the same object.
 */
package com.pellerel.bamovil.parser;

import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.ExitJSONArray;
import parser.ExitJSONException;
import parser.ExitJSONObject;

public class ExitJSONObjectImpl implements ExitJSONObject 
{

	/**
	 * The wrapped object; all wrappers returned by the put methods share it.
	 */
	private JSONObject jsonObject;
	
	/**
	 * Wraps the given object without copying it, so changes are shared both ways.
	 */
	public ExitJSONObjectImpl(JSONObject jObject) {
		jsonObject = jObject;
	}

	public ExitJSONObjectImpl(String jsonString) throws ExitJSONException {
		try {
			// Text that does not parse as a JSON object becomes an ExitJSONException.
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public ExitJSONObject accumulate(String key, Object value)
			throws ExitJSONException {
		try {
			// The first value is stored as it is. A second one turns the entry into an array, e.g.
			// 1 then 2 gives [1,2], and later values are appended to that array.
			jsonObject.accumulate(key, value);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
		// Returns this wrapper itself, while the put methods return a new one.
		return this;
	}

	@Override
	public Object get(String key) throws ExitJSONException {
		try {
			return jsonObject.get(key);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public boolean getBoolean(String key) throws ExitJSONException {
		try {
			return jsonObject.getBoolean(key);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public int getInt(String key) throws ExitJSONException {
		try {
			// Coerces numeric values, so a stored string "12" gives 12; a missing key or a value
			// that is not a number throws.
			return jsonObject.getInt(key);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public ExitJSONArray getJSONArray(String key) throws ExitJSONException {
		try {
			// Parses the value's string form, so the result is a separate copy of a nested array.
			return new ExitJSONArrayImpl(jsonObject.getString(key));
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public ExitJSONObject getJSONObject(String key) throws ExitJSONException {
		// No try block is needed here, because getString already turns a missing key into
		// ExitJSONException; a value that is not object JSON fails in the parsing constructor.
		return new ExitJSONObjectImpl(getString(key));
	}

	@Override
	public long getLong(String key) throws ExitJSONException {
		try {
			return jsonObject.getLong(key);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public String getString(String key) throws ExitJSONException {
		try {
			return jsonObject.getString(key);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public boolean has(String key) {
		return jsonObject.has(key);
	}

	@Override
	public boolean isNull(String key){
		// True both for a missing key and for a key mapped to JSON null.
		return jsonObject.isNull(key);
	}

	@Override
	public Enumeration keys() {
		return null;
	}

	@Override
	public int length() {
		return jsonObject.length();
	}

	@Override
	public ExitJSONArray names() {
		return new ExitJSONArrayImpl(jsonObject.names());
	}

	@Override
	public Object opt(String key) {
		return jsonObject.opt(key);
	}

	@Override
	public boolean optBoolean(String key, boolean defaultValue) {
		return jsonObject.optBoolean(key, defaultValue);
	}

	@Override
	public boolean optBoolean(String key) {
		return jsonObject.optBoolean(key);
	}

	@Override
	public int optInt(String key, int defaultValue) {
		return jsonObject.optInt(key, defaultValue);
	}

	@Override
	public int optInt(String key) {
		return jsonObject.optInt(key);
	}

	@Override
	public ExitJSONArray optJSONArray(String key) {
		JSONArray array = jsonObject.optJSONArray(key);
		// Wraps the stored nested array, so edits to the result reach this object; returns null
		// when the value is missing or not an array.
		return array == null ? null : new ExitJSONArrayImpl(array);
	}

	@Override
	public ExitJSONObject optJSONObject(String key) {
		JSONObject object = jsonObject.optJSONObject(key);
		// Wraps the stored nested object directly, unlike getJSONObject, which parses a copy.
		return object == null ? null : new ExitJSONObjectImpl(object);
	}

	@Override
	public long optLong(String key, long defaultValue) {
		return jsonObject.optLong(key, defaultValue);
	}

	@Override
	public long optLong(String key) {
		return jsonObject.optLong(key);
	}

	@Override
	public String optString(String key, String defaultValue) {
		return jsonObject.optString(key, defaultValue );
	}

	@Override
	public String optString(String key) {
		return jsonObject.optString(key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExitJSONObject put(String key, boolean value)
			throws ExitJSONException {
		try {
			return new ExitJSONObjectImpl( jsonObject.put(key, value) );
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExitJSONObject put(String key, int value) throws ExitJSONException {
		try {
			return new ExitJSONObjectImpl( jsonObject.put(key, value) );
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExitJSONObject put(String key, long value) throws ExitJSONException {
		try {
			return new ExitJSONObjectImpl( jsonObject.put(key, value) );
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExitJSONObject put(String key, Object value)
			throws ExitJSONException {
		try {
			// A null value removes any existing entry for the key instead of storing anything.
			return new ExitJSONObjectImpl( jsonObject.put(key, value) );
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExitJSONObject put(String key, Vector value)
			throws ExitJSONException {
		try {
			return new ExitJSONObjectImpl( jsonObject.put(key, value) );
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExitJSONObject putOpt(String key, Object value)
			throws ExitJSONException {
		try {
			// Does nothing when either the key or the value is null, and otherwise acts like put.
			return new ExitJSONObjectImpl( jsonObject.putOpt(key, value) );
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public Object remove(String key) {
		// Returns the value that was removed, or null if the key was absent.
		return jsonObject.remove(key);
	}

	@Override
	public ExitJSONArray toJSONArray(ExitJSONArray names)
			throws ExitJSONException {
		return null;
	}

	@Override
	public String toString(int indentFactor) throws ExitJSONException {
		try {
			// Pretty-prints with indentFactor spaces for each nesting level.
			return jsonObject.toString(indentFactor);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public String toString() {
		return jsonObject.toString();
	}

	@Override
	public Writer write(Writer writer) throws ExitJSONException {
		return null;
	}


}
