// Stand-in for the urucas services library: receives the JSON object or array of a JSONRequestTask.
package com.urucas.services;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JSONRequestTaskHandler {
	public void onSuccess(JSONObject result);
	public void onSuccess(JSONArray result);
	public void onError(String message);
}
