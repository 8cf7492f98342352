/*
 * Turns JSON text into an element, reporting failure as ExitJSONException.
 */
package parser;

public interface JSONFactory {

	public Object create(String json) throws ExitJSONException;

}
