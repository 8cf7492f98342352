// Stand-in for the urucas services library: GET whose JSON body goes to the handler's matching onSuccess.
package com.urucas.services;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONRequestTask extends HttpTask {

	private final JSONRequestTaskHandler handler;

	public JSONRequestTask(JSONRequestTaskHandler handler) {
		this.handler = handler;
	}

	/** A JSONObject or a JSONArray; anything else is an error. */
	@Override
	protected Object parse(byte[] body) throws JSONException {
		Object value = new JSONTokener(new String(body, StandardCharsets.UTF_8)).nextValue();
		if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
			throw new JSONException("Not a JSON object or array");
		}
		return value;
	}

	@Override
	protected void deliver(Object result) {
		if (result instanceof JSONArray) {
			handler.onSuccess((JSONArray) result);
		} else {
			handler.onSuccess((JSONObject) result);
		}
	}

	@Override
	protected void fail(String message) {
		handler.onError(message);
	}
}
