// Stand-in for the urucas services library: GET of the traffic state, a JSON array parsed into reports.
package com.urucas.services;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import model.Poi;

import org.json.JSONArray;

import parser.modelParser.TrafficStatePoiParser;

public class JSONRequestTaskTraffic extends HttpTask {

	private final JSONRequestTaskHandlerTraffic handler;

	public JSONRequestTaskTraffic(JSONRequestTaskHandlerTraffic handler) {
		this.handler = handler;
	}

	@Override
	protected Object parse(byte[] body) throws Exception {
		return new TrafficStatePoiParser().parse(new JSONArray(new String(body, StandardCharsets.UTF_8)));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliver(Object result) {
		handler.onSuccess((ArrayList<Poi>) result);
	}

	@Override
	protected void fail(String message) {
		handler.onError(message);
	}
}
