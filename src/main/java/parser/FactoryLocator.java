/*
 * Static holder for the single object factory and single array factory that
 * JsonParser.makeJsonElement reads; both stay null until set, and makeJsonElement then returns
 * null.
 */
package parser;

public class FactoryLocator {

	private static JSONObjectFactory jsonObjectFactory;

	private static JSONArrayFactory jsonArrayFactory;

	public static JSONObjectFactory getJsonObjectFactory() {
		return jsonObjectFactory;
	}

	public static void setJsonObjectFactory(JSONObjectFactory jsonObjectFactory) {
		FactoryLocator.jsonObjectFactory = jsonObjectFactory;
	}

	public static JSONArrayFactory getJsonArrayFactory() {
		return jsonArrayFactory;
	}

	public static void setJsonArrayFactory(JSONArrayFactory jsonArrayFactory) {
		FactoryLocator.jsonArrayFactory = jsonArrayFactory;
	}

}
