package parser.modelParser;

import java.util.ArrayList;

import model.SubwayLine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.JsonParser;

/**
 * Parser que parsea códigos y bandera (estados) de subway que vienen en formato JSON.
 *
 */
public class SubwayCodesParser extends JsonParser {

	/**
	 * Text that is not an array, or any element without line_code, makes the whole result null.
	 */
	@SuppressWarnings("null")
	@Override
	public Object parse(String resultado) {
		SubwayLine[] lineas = null;

		try {
			JSONArray array = new JSONArray(resultado);

			lineas = new SubwayLine[array.length()];

			for (int i = 0; i < array.length(); i++) {

				JSONObject object = array.getJSONObject(i);

				lineas[i] = parseSubway(object);
			}
		} catch (JSONException e) {
			lineas = null;
		}
		return lineas;
	}

	@SuppressWarnings("null")
	public ArrayList<SubwayLine> parse(JSONArray array) {
		ArrayList<SubwayLine> lineas = null;

		try {
			lineas = new ArrayList<SubwayLine>();
			JSONObject object;

			for (int i = 0; i < array.length(); i++) {
				object = array.getJSONObject(i);
				lineas.add(parseSubway(object));
			}
		} catch (JSONException | ClassCastException e) {
			lineas = null;
		}

		return lineas;
	}

	/*
	 * Método auxiliar que evita codigo boilerplate
	 */
	private SubwayLine parseSubway(JSONObject object) throws JSONException {
		// line_code is required and throws if absent. line_state and interrupted are optional and
		// left untouched when absent or null.
		SubwayLine line = new SubwayLine(object.getString("line_code"));

		if (!object.isNull("line_state")) {
			line.setLineState(object.getString("line_state"));
		}

		if (!object.isNull("interrupted")) {
			line.setInterrupted(object.getBoolean("interrupted"));
		}

		return line;
	}
}
