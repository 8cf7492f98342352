package parser.modelParser;

import java.util.ArrayList;

import model.Notification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Utilidades para parsear un JsonObject y un JsonArray a un Notification
 */

public class NotificationParser {

	/**
	 * Text that is not a JSON array throws out of this method. After that, an unreadable element
	 * stops the loop and returns what was gathered so far. An entry missing a field is left out.
	 */
	public ArrayList<Notification> parse(String result) throws JSONException {

		ArrayList<Notification> notifs = new ArrayList<Notification>();
		
		JSONArray array = new JSONArray(result);
		
		try {
			for (int i = 0; i < array.length(); i++) {
				Notification n = parse(array.getJSONObject(i));
				if (n != null)
					notifs.add(n);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return notifs;
	}
	
	public ArrayList<Notification> parse(JSONArray result) {

		ArrayList<Notification> notifs = new ArrayList<Notification>();
		
		try {
			for (int i = 0; i < result.length(); i++) {
				Notification n = parse(result.getJSONObject(i));
				if (n != null)
					notifs.add(n);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return notifs;
	}

	/**
	 * All four fields are required and trimmed. If any is missing this returns null, and the
	 * callers leave it out of the list.
	 */
	private Notification parse(JSONObject jsonObject) {
		Notification n = null;
		try {
			n = new Notification(jsonObject.getString("title").trim(),
					jsonObject.getString("shortdescription").trim(),
					jsonObject.getString("longdescription").trim(),
					jsonObject.getString("date").trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return n;
	}
}
