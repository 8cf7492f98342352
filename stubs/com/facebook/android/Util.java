// Stand-in for the old Facebook Android SDK's helpers: JSON parsing of a response.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	public static JSONObject parseJson(String response) throws JSONException {
		return new JSONObject(response);
	}
}
