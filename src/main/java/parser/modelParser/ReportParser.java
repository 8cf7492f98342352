/*
 * Turns one JSON report object into either a user report or a traffic report, chosen by its `type`
 * field. Signpost entries are dropped, and any `JSONException` while reading makes the result
 * null. Both kinds share id, incidence and interruption types, coordinates, a deleted flag and
 * street text. Each kind then reads its own extra fields.
 */
package parser.modelParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import model.Poi;
import model.TrafficReport;
import model.UserReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportParser{

	/**
	 * Returns null for a "signpost" type or on a `JSONException`. It returns a `TrafficReport` for
	 * "traffic_report" and a `UserReport` for every other type. The type match ignores case.
	 */
	public Object parse(JSONObject obj){
		double latitud, longitud;
		boolean deleted;
		boolean certified;
		long id;
		String incidenceType;
		String interruptionType;
		String userName;
		Date reported_at;
		Poi result = null;
		StringBuffer streetinfo;

		try {
			
			id = obj.getLong("id");
			String type = obj.getString("type");
		
			if(type.equalsIgnoreCase("signpost"))
				return null;

			incidenceType = obj.getString("incidence_type");
			interruptionType = obj.getString("interruption_type");
			latitud = Double.valueOf(obj.getString("latitude"));
			longitud = Double.valueOf(obj.getString("longitude"));
			deleted = false;
			
			// Defaults to false when the key is absent or null.
			if(!obj.isNull("deleted"))
				deleted = obj.getBoolean("deleted");
			
			// Street plus a space, then the number if present, so a report without a number ends
			// in a trailing space.
			streetinfo = new StringBuffer(obj.getString("street"));
			streetinfo.append(" ");
			if(!obj.isNull("number")){
				streetinfo.append(obj.getString("number"));
			}
			
			Calendar cal;

			// User reports additionally require `certified`, `user_email` and `reported_at`;
			// missing any of them makes the result null.
			if (!type.equalsIgnoreCase("traffic_report")){
				certified = obj.getBoolean("certified");
				String user = obj.getString("user_email");
				String date = obj.getString("reported_at");

				// Reads fixed positions: year 0–3, month 4–5, day 6–7, one skipped character at 8,
				// hour 9–10 and minutes 11–12. The string must be at least 13 characters.
				int year = Integer.parseInt(date.substring(0, 4));
				int month = Integer.parseInt(date.substring(4, 6));
				int day = Integer.parseInt(date.substring(6, 8));
				int hour = Integer.parseInt(date.substring(9, 11));
				int minutes = Integer.parseInt(date.substring(11, 13));

				// Starts from the current time, so seconds and milliseconds keep the values of the
				// moment of parsing.
				cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				// Calendar months are zero-based
				cal.set(Calendar.MONTH, month - 1);
				cal.set(Calendar.DAY_OF_MONTH, day);
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minutes);
				reported_at = cal.getTime();

				UserReport report = new UserReport(latitud,
						longitud, interruptionType, incidenceType);

				report.setId(id);
				report.setCertified(certified);
				report.setUserName(user);
				report.setStreetInfo(streetinfo.toString());
				report.setDate(reported_at);
				report.setDeleted(deleted);
				result = report;
			}else{
				// A missing source falls back to "none"; this inner catch takes any exception, so
				// the outer one never sees it.
				String source = "none";
				try{
					source = obj.getString("source");
				}catch(Exception e){
				}
				
				String circulation = obj.getString("circulation");
				String state = obj.getString("state");
				String delay = obj.getString("delay");

				TrafficReport report = new TrafficReport(id, latitud, longitud,
						interruptionType);
				report.setSource(source);
				report.setOrientation(circulation);
				report.setIncidenceState(state);
				report.setIncidenceType(incidenceType);
				report.setStreetInfo(streetinfo.toString());
				report.setDeleted(deleted);

				// The first two characters are hours and the rest minutes, converted to total
				// minutes. For example, "0130" gives 1 × 60 + 30 = 90.
				String cHour = delay.substring(0, 2);
				String cMinutes = delay.substring(2);

				int hour = Integer.parseInt(cHour);
				int minutes = Integer.parseInt(cMinutes);

				minutes += hour * 60;
				report.setDelay(minutes);
				
				if(!obj.isNull("comment")){
					report.setComment(obj.getString("comment"));
				}
				
				
				// A traffic report always gets a route list, which is empty when the key is
				// absent. Each point needs both coordinates or the whole report becomes null.
				if(obj.has("route")){
					JSONArray array = obj.getJSONArray("route");
					ArrayList<Poi> routesArray = new ArrayList<Poi>();

					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						routesArray.add(new Poi(Double.valueOf(object
								.getString("latitude")).doubleValue(), Double
								.valueOf(object.getString("longitude"))
								.doubleValue()));
					}
					

					report.setRoute(routesArray);

				}else{
					report.setRoute(new ArrayList<Poi>());
				}

				result = report;				
			}

		} catch (JSONException e) {
			result = null;
		}
		
		
		return result;
	}
}
