/*
 * Base class for parsers that turn response text into model objects.
 */
package parser;

public abstract class JsonParser {
	
	protected Object makeJsonElement(String result) throws ExitJSONException {
		JSONFactory factory;
		// Only a leading '[' picks the array factory; text that begins with whitespace goes to the
		// object factory.
		if (result.startsWith("[")) {
			factory = FactoryLocator.getJsonArrayFactory();
		} else {
			factory = FactoryLocator.getJsonObjectFactory();
		}
	
		return factory != null ? factory.create(result) : null;
	}

	public abstract Object parse(String result);
}
