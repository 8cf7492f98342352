/*
 * Factory that parses a JSON object string into an ExitJSONObjectImpl, failing with
 * ExitJSONException on bad input.
 */
package com.pellerel.bamovil.parser;

import parser.ExitJSONException;
import parser.JSONObjectFactory;

public class JsonObjectFactoryImpl implements JSONObjectFactory 
{

	@Override
	public Object create(String json) throws ExitJSONException {
		return new ExitJSONObjectImpl(json);
	}

}
