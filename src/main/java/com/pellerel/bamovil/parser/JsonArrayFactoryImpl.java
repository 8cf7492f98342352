/*
 * Factory that parses a JSON array string into an ExitJSONArrayImpl, failing with
 * ExitJSONException on bad input.
 */
package com.pellerel.bamovil.parser;

import parser.ExitJSONException;
import parser.JSONArrayFactory;

public class JsonArrayFactoryImpl implements JSONArrayFactory {

	@Override
	public Object create(String json) throws ExitJSONException {
		return new ExitJSONArrayImpl(json);
	}

}
