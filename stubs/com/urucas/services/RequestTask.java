// Stand-in for the urucas services library: GET whose body string goes to a RequestTaskHandler.
package com.urucas.services;

import java.nio.charset.StandardCharsets;

public class RequestTask extends HttpTask {

	protected final RequestTaskHandler handler;

	public RequestTask(RequestTaskHandler handler) {
		this.handler = handler;
	}

	@Override
	protected Object parse(byte[] body) {
		return new String(body, StandardCharsets.UTF_8);
	}

	@Override
	protected void deliver(Object result) {
		handler.onSuccess((String) result);
	}

	@Override
	protected void fail(String message) {
		handler.onError(message);
	}
}
