package parser;

import java.io.Writer;
import java.util.Vector;

/**
 * Gives parsers a JSON array without naming a concrete library. The get* and put-at-index methods
 * declare ExitJSONException; the opt* methods declare none.
 */
public interface ExitJSONArray {

	ExitJSONArray put(int index, boolean entry) throws ExitJSONException;

	ExitJSONArray put(boolean b);

	ExitJSONArray put(int index, Object object) throws ExitJSONException;

	ExitJSONArray put(Object object);

	ExitJSONArray put(int index, Vector coords) throws ExitJSONException;

	ExitJSONArray put(Vector readCustomStr);

	ExitJSONArray put(int value);

	boolean getBoolean(int index) throws ExitJSONException;

	ExitJSONObject getJSONObject(int index) throws ExitJSONException;

	ExitJSONArray getJSONArray(int indext) throws ExitJSONException;

	int length();

	boolean isNull(int numIndex);

	String toString();

	ExitJSONArray put(int index, long entry) throws ExitJSONException;

	ExitJSONArray put(long entry);

	String join(String sep) throws ExitJSONException;

	Object opt(int numIndex);

	ExitJSONArray optJSONArray(int numIndex);

	String optString(int i);

	boolean optBoolean(int i);

	String getString(int i) throws ExitJSONException;

	Object get(int i) throws ExitJSONException;

	ExitJSONObject optJSONObject(int i);

	boolean optBoolean(int i, boolean b);

	String optString(int i, String string);

	ExitJSONArray put(int i, int len) throws ExitJSONException;
	
	String toString(int indentFactor) throws ExitJSONException;
	
	Writer write(Writer writer) throws ExitJSONException;

	ExitJSONObject toJSONObject(ExitJSONArray refsArray) throws ExitJSONException;

}
