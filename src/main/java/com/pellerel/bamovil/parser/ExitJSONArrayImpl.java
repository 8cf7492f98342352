/*
 * Adapts an org.json JSONArray to the ExitJSONArray interface and turns each JSONException into an
 * ExitJSONException. Reads and writes go straight to the one wrapped array. The get methods for
 * nested values parse the element's string form into a new, separate value, while the opt methods
 * wrap the nested value that is already stored. The put methods change the wrapped array and
 * return a new wrapper around that same array.
 */
package com.pellerel.bamovil.parser;

import java.io.Writer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.ExitJSONArray;
import parser.ExitJSONException;
import parser.ExitJSONObject;

public class ExitJSONArrayImpl implements ExitJSONArray 
{

	/**
	 * The wrapped array; every wrapper made by the put methods shares it.
	 */
	private JSONArray jsonArray;
	
	public ExitJSONArrayImpl(String jsonString) throws ExitJSONException
	{
		try {
			// Malformed JSON, or text that is not a JSON array, ends up as an ExitJSONException.
			jsonArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	/**
	 * Wraps the given array without copying it, so changes made through either one are seen by
	 * both.
	 */
	public ExitJSONArrayImpl(JSONArray array) {
		jsonArray = array;
	}
	
	@Override
	public Object get(int index) throws ExitJSONException {
		try {
			return jsonArray.get(index);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public boolean getBoolean(int index) throws ExitJSONException {
		try {
			return jsonArray.getBoolean(index);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public ExitJSONArray getJSONArray(int index) throws ExitJSONException {
		try {
			// Reads the element as a string and parses it. A nested array comes back as its JSON
			// text, and a string holding array JSON works too. The result is a separate copy, so
			// editing it leaves this array unchanged.
			return new ExitJSONArrayImpl(jsonArray.getString(index));
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public ExitJSONObject getJSONObject(int index) throws ExitJSONException {
		try {
			// Parses the element's string form as an object, as getJSONArray does, so the result
			// does not share state with this array.
			return new ExitJSONObjectImpl(jsonArray.getString(index));
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public String getString(int index) throws ExitJSONException {
		try {
			return jsonArray.getString(index);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public boolean isNull(int index) {
		// True both when the index is past the end and when the element is JSON null.
		return jsonArray.isNull(index);
	}

	@Override
	public String join(String separator) throws ExitJSONException {
		try {
			return  jsonArray.join(separator);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public int length() {
		return jsonArray.length();
	}

	@Override
	public Object opt(int index) {
		return jsonArray.opt(index);
	}

	@Override
	public boolean optBoolean(int index, boolean defaultValue) {
		return jsonArray.optBoolean(index, defaultValue);
	}

	@Override
	public boolean optBoolean(int index) {
		return jsonArray.optBoolean(index);
	}

	@Override
	public ExitJSONArray optJSONArray(int index) {
		JSONArray array = jsonArray.optJSONArray(index);
		// Unlike getJSONArray, this wraps the stored nested array itself, so edits to the result
		// show up in this array; it returns null if the element is not an array.
		return array == null ? null : new ExitJSONArrayImpl(array);
	}

	@Override
	public ExitJSONObject optJSONObject(int index) {
		JSONObject object = jsonArray.optJSONObject(index);
		return object == null ? null : new ExitJSONObjectImpl(object);
	}

	@Override
	public String optString(int index, String defaultValue) {
		return jsonArray.optString(index, defaultValue);
	}

	@Override
	public String optString(int index) {
		return jsonArray.optString(index);
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExitJSONArray put(boolean value) {
		// JSONArray.put returns the same array, so the new wrapper shares state with this one and
		// is only there for chaining.
		return new ExitJSONArrayImpl(jsonArray.put(value));
	}

	@Override
	public ExitJSONArray put(int index, boolean value) throws ExitJSONException {
		try {
			// An index past the end pads the gap with nulls; a negative index throws and is
			// rethrown as ExitJSONException.
			return new ExitJSONArrayImpl(jsonArray.put(index, value));
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public ExitJSONArray put(int index, int value) throws ExitJSONException {
		try {
			return new ExitJSONArrayImpl(jsonArray.put(index, value));
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public ExitJSONArray put(int index, long value) throws ExitJSONException {
		try {
			return new ExitJSONArrayImpl(jsonArray.put(index, value));
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public ExitJSONArray put(int index, Object value) throws ExitJSONException {
		try {
			return new ExitJSONArrayImpl(jsonArray.put(index, value));
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public ExitJSONArray put(int index, Vector value) throws ExitJSONException {
		try {
			return new ExitJSONArrayImpl(jsonArray.put(index, value));
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExitJSONArray put(int value) {
		return new ExitJSONArrayImpl(jsonArray.put(value));
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExitJSONArray put(long value) {
		return new ExitJSONArrayImpl(jsonArray.put(value));
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExitJSONArray put(Object value) {
		return new ExitJSONArrayImpl(jsonArray.put(value));
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExitJSONArray put(Vector value) {
		return new ExitJSONArrayImpl(jsonArray.put(value));
	}

	@Override
	public ExitJSONObject toJSONObject(ExitJSONArray names)
			throws ExitJSONException {
		return null;
	}

	@Override
	public String toString(int indentFactor) throws ExitJSONException {
		try {
			// Pretty-prints with indentFactor spaces for each nesting level.
			return jsonArray.toString(indentFactor);
		} catch (JSONException e) {
			throw new ExitJSONException(e);
		}
	}

	@Override
	public String toString() {
		// Compact form, with no whitespace between elements.
		return jsonArray.toString();
	}

	@Override
	public Writer write(Writer writer) throws ExitJSONException {
		return null;
	}


}
