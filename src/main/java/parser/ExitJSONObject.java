package parser;

import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * JSON object contract used by the parsers. The get* and put methods declare ExitJSONException;
 * the opt*, has and isNull queries declare none.
 */
public interface ExitJSONObject {

	int length();

	/**
	 * Raw Enumeration: keys come back as Object and must be cast by callers.
	 */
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

	ExitJSONObject accumulate(String componentName, Object value) throws ExitJSONException;

	Object remove(String key);

	ExitJSONObject put(String key, long l) throws ExitJSONException;

	ExitJSONObject put(String string, int i) throws ExitJSONException;

	ExitJSONObject putOpt(String gameUid, Object coordsJsonObject) throws ExitJSONException;

	boolean optBoolean(String string);

	int optInt(String string);

	ExitJSONArray optJSONArray(String string);

	ExitJSONObject optJSONObject(String string);

	long optLong(String string);

	boolean isNull(String key);

	String optString(String string);

	boolean optBoolean(String key, boolean b);

	int optInt(String key, int i);

	long optLong(String key, long l);

	String optString(String key, String string);

	ExitJSONArray toJSONArray(ExitJSONArray exitJSONArray) throws ExitJSONException;
	
	boolean equals(Object o);
	
	int hashCode();
	
	String toString(int indentFactor) throws ExitJSONException;
	
	Writer write(Writer writer) throws ExitJSONException;

	String toString();
}
