/*
 * Declares the array side of the JSON abstraction that parsers get from
 * JsonParser.makeJsonElement, built by whatever JSONArrayFactory is registered in FactoryLocator.
 * Every put overload returns an ExitJSONArray, so calls can be chained. Index-taking puts and get
 * reads declare ExitJSONException, while opt reads declare none and some accept a default value.
 * getJSONObject and toJSONObject cross over to ExitJSONObject, its keyed counterpart.
 */
package parser;

import java.io.Writer;
import java.util.Vector;

public interface ExitJSONArray {

	ExitJSONArray put(int index, boolean value) throws ExitJSONException;

	ExitJSONArray put(boolean value);

	ExitJSONArray put(int index, Object value) throws ExitJSONException;

	ExitJSONArray put(Object value);

	ExitJSONArray put(int index, Vector value) throws ExitJSONException;

	ExitJSONArray put(Vector value);

	ExitJSONArray put(int value);

	boolean getBoolean(int index) throws ExitJSONException;

	ExitJSONObject getJSONObject(int index) throws ExitJSONException;

	ExitJSONArray getJSONArray(int index) throws ExitJSONException;

	int length();

	boolean isNull(int index);

	String toString();

	ExitJSONArray put(int index, long value) throws ExitJSONException;

	ExitJSONArray put(long value);

	String join(String separator) throws ExitJSONException;

	Object opt(int index);

	ExitJSONArray optJSONArray(int index);

	String optString(int index);

	boolean optBoolean(int index);

	String getString(int index) throws ExitJSONException;

	Object get(int index) throws ExitJSONException;

	ExitJSONObject optJSONObject(int index);

	boolean optBoolean(int index, boolean defaultValue);

	String optString(int index, String defaultValue);

	ExitJSONArray put(int index, int value) throws ExitJSONException;
	
	String toString(int indentFactor) throws ExitJSONException;
	
	Writer write(Writer writer) throws ExitJSONException;

	ExitJSONObject toJSONObject(ExitJSONArray names) throws ExitJSONException;

}
