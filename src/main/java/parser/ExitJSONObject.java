/*
 * Declares the keyed counterpart of ExitJSONArray. JsonParser.makeJsonElement returns one for text
 * not starting with '[' when an object factory is registered in FactoryLocator. Reads come in
 * pairs: get methods declare ExitJSONException, while opt methods declare none and some overloads
 * take a default value. Every put overload, accumulate and putOpt return an ExitJSONObject, which
 * lets calls be chained; names and toJSONArray lead back to arrays.
 */
package parser;

import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

public interface ExitJSONObject {

	int length();

	Enumeration keys();

	ExitJSONArray names();

	Object get(String key) throws ExitJSONException;

	Object opt(String key);
	
	ExitJSONObject put(String key, boolean value) throws ExitJSONException;

	ExitJSONObject put(String key, Object value) throws ExitJSONException;

	ExitJSONObject put(String key, Vector value) throws ExitJSONException;

	String getString(String key) throws ExitJSONException;

	int getInt(String key) throws ExitJSONException;

	long getLong(String key) throws ExitJSONException;

	ExitJSONArray getJSONArray(String key) throws ExitJSONException;

	ExitJSONObject getJSONObject(String key) throws ExitJSONException;

	boolean getBoolean(String key) throws ExitJSONException;

	boolean has(String key);

	ExitJSONObject accumulate(String key, Object value) throws ExitJSONException;

	Object remove(String key);

	ExitJSONObject put(String key, long value) throws ExitJSONException;

	ExitJSONObject put(String key, int value) throws ExitJSONException;

	ExitJSONObject putOpt(String key, Object value) throws ExitJSONException;

	boolean optBoolean(String key);

	int optInt(String key);

	ExitJSONArray optJSONArray(String key);

	ExitJSONObject optJSONObject(String key);

	long optLong(String key);

	boolean isNull(String key);

	String optString(String key);

	boolean optBoolean(String key, boolean defaultValue);

	int optInt(String key, int defaultValue);

	long optLong(String key, long defaultValue);

	String optString(String key, String defaultValue);

	ExitJSONArray toJSONArray(ExitJSONArray names) throws ExitJSONException;
	
	/**
	 * Redeclaring equals and hashCode only lists them in the contract; an implementation that
	 * overrides neither still inherits Object's identity versions.
	 */
	boolean equals(Object o);
	
	int hashCode();
	
	String toString(int indentFactor) throws ExitJSONException;
	
	Writer write(Writer writer) throws ExitJSONException;

	String toString();
}
