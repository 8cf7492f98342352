/*
 * Turns JSON text or an already-parsed array into Metrobus lines, each holding a route of points
 * and a list of stations. It has two parallel sets of helpers that do the same work: one on the
 * `ExitJSON*` wrapper types, reached from `parse(String)` through `makeJsonElement`, and one on
 * `org.json` types, reached from `parse(JSONArray)`. A change to the fields read in one set must
 * be made in the other to keep both inputs in step. Failures are swallowed at each level, so a bad
 * line, point or station comes back as null rather than as an exception.
 */
package parser.modelParser;

import java.util.ArrayList;

import model.MetrobusLine;
import model.MetrobusStation;
import model.Poi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.ExitJSONArray;
import parser.ExitJSONException;
import parser.ExitJSONObject;
import parser.JsonParser;

/**
 * Parser que parsea las líneas de Metrobus que vienen en formato JSON.
 *
 */
public class MetrobusLineParser extends JsonParser {

	/**
	 * Returns an array with one slot per input element, or null when an `ExitJSONException`
	 * reaches this level.
	 */
	@Override
	public MetrobusLine[] parse(String result) {

		MetrobusLine[] lineas = null;

		try {
			ExitJSONArray array = (ExitJSONArray) makeJsonElement(result);

			// Sized to the element count up front, so a line that `parseLine` rejects leaves a
			// null slot rather than shrinking the array.
			lineas = new MetrobusLine[array.length()];

			for (int i = 0; i < array.length(); i++) {
				ExitJSONObject jsonObject = array.getJSONObject(i);
				lineas[i] = parseLine(jsonObject);
			}

		} catch (ExitJSONException e) {
			e.printStackTrace();
			// Any lines already parsed are discarded; the caller gets null, not a partial array.
			lineas = null;
		}

		return lineas;
	}

	/**
	 * An element that is not an object is skipped, but a null returned by `parseLine` is still
	 * added, so the list can hold null entries.
	 */
	public ArrayList<MetrobusLine> parse(JSONArray array) {
		ArrayList<MetrobusLine> lineList = new ArrayList<MetrobusLine>();

		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject jsonObject = array.getJSONObject(i);
				MetrobusLine metrobusLine = parseLine(jsonObject);
				lineList.add(metrobusLine);
			} catch (JSONException e) {}
		}
		
		return lineList;
	}
	
	/**
	 * Needs `id`, `lineCode`, `route` and `stations`; if any is missing, the whole line is null.
	 * Only `lineColor` is optional.
	 */
	private MetrobusLine parseLine(JSONObject jsonObject) {
		MetrobusLine mline = null;

		try {
			String lineCode;
			String lineColor;
			// Read as an int and widened to long, so an id outside the int range does not come
			// through here as its full value.
			long id = jsonObject.getInt("id");
			lineCode = jsonObject.getString("lineCode");
			// Used only when the key is absent, since `has` is checked before reading `lineColor`.
			lineColor = "#000000"; // negro
			
			if (jsonObject.has("lineColor")) {
				lineColor = jsonObject.getString("lineColor");
			}

			JSONArray route = jsonObject.getJSONArray("route");
			Poi[] routes = new Poi[route.length()];

			for (int j = 0; j < route.length(); j++) {
				JSONObject routeObject = route.getJSONObject(j);
				// `parseRoute` swallows its own errors, so a point without coordinates becomes a
				// null entry rather than failing the line.
				routes[j] = parseRoute(routeObject);
			}

			JSONArray stations = jsonObject.getJSONArray("stations");
			MetrobusStation[] mstations = new MetrobusStation[stations
					.length()];

			for (int j = 0; j < stations.length(); j++) {
				JSONObject stationObject = stations.getJSONObject(j);
				MetrobusStation mstation = parseStation(stationObject);
				mstations[j] = mstation;
			}

			mline = new MetrobusLine(id, lineCode, routes, mstations, lineColor);

		} catch (JSONException e) {}

		return mline;
	}
	
	/**
	 * Mirrors the `JSONObject` version above field for field on the wrapper types.
	 */
	private MetrobusLine parseLine(ExitJSONObject jsonObject) {
		MetrobusLine mline = null;

		try {
			String lineCode;
			String lineColor;
			long id = jsonObject.getInt("id");
			lineCode = jsonObject.getString("lineCode");
			lineColor = "#000000"; // negro
			
			if (jsonObject.has("lineColor")) {
				lineColor = jsonObject.getString("lineColor");
			}

			ExitJSONArray route = jsonObject.getJSONArray("route");
			Poi[] routes = new Poi[route.length()];

			for (int j = 0; j < route.length(); j++) {
				ExitJSONObject routeObject = route.getJSONObject(j);
				routes[j] = parseRoute(routeObject);
			}

			ExitJSONArray stations = jsonObject.getJSONArray("stations");
			MetrobusStation[] mstations = new MetrobusStation[stations
					.length()];

			for (int j = 0; j < stations.length(); j++) {
				ExitJSONObject stationObject = stations.getJSONObject(j);
				MetrobusStation mstation = parseStation(stationObject);
				mstations[j] = mstation;
			}

			mline = new MetrobusLine(id, lineCode, routes, mstations, lineColor);

		} catch (ExitJSONException e) {}

		return mline;
	}

	/**
	 * Coordinates arrive as strings and are converted with `Double.valueOf`; that call's
	 * `NumberFormatException` is not one of the caught types.
	 */
	private Poi parseRoute(JSONObject jsonObject) {
		double latitude, longitude;
		Poi r = null;

		try {
			latitude = Double.valueOf(jsonObject.getString("latitude"));
			longitude = Double.valueOf(jsonObject.getString("longitude"));

			r = new Poi(latitude, longitude);

		} catch (JSONException e) {}

		return r;
	}
	
	private Poi parseRoute(ExitJSONObject jsonObject) {
		double latitude, longitude;
		Poi r = null;

		try {
			latitude = Double.valueOf(jsonObject.getString("latitude"));
			longitude = Double.valueOf(jsonObject.getString("longitude"));

			r = new Poi(latitude, longitude);

		} catch (ExitJSONException e) {}

		return r;
	}

	/**
	 * All six fields are required; a missing one makes this station null, which then sits as a
	 * null entry in the line's station array.
	 */
	private MetrobusStation parseStation(JSONObject jsonObject) {
		MetrobusStation mstation = null;

		try {

			String stationCode = jsonObject.getString("stationCode");
			String stationName = jsonObject.getString("stationName");
			String street = jsonObject.getString("street");
			String number = jsonObject.getString("number");
			double lat = Double.valueOf(jsonObject.getString("latitude"));
			double lon = Double.valueOf(jsonObject.getString("longitude"));

			mstation = new MetrobusStation(lat, lon, street, number,
					stationName, stationCode);

		} catch (JSONException e) {}

		return mstation;
	}
	
	private MetrobusStation parseStation(ExitJSONObject jsonObject) {
		MetrobusStation mstation = null;

		try {

			String stationCode = jsonObject.getString("stationCode");
			String stationName = jsonObject.getString("stationName");
			String street = jsonObject.getString("street");
			String number = jsonObject.getString("number");
			double lat = Double.valueOf(jsonObject.getString("latitude"));
			double lon = Double.valueOf(jsonObject.getString("longitude"));

			mstation = new MetrobusStation(lat, lon, street, number,
					stationName, stationCode);

		} catch (ExitJSONException e) {}

		return mstation;
	}

}
