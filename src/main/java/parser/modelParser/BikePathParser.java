/*
 * Reads one bike path object into a BikePath: its bikepath_code, its bikepath_name and a route
 * array of latitude/longitude points, kept in array order. It works either through the
 * factory-made ExitJSON types or through an org.json JSONObject.
 */
package parser.modelParser;

import model.BikePath;
import model.Poi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.ExitJSONArray;
import parser.ExitJSONException;
import parser.ExitJSONObject;
import parser.JsonParser;

public class BikePathParser extends JsonParser {

	
    public Object parse(String result) {
    	try {
    		// Needs an object factory registered in FactoryLocator and text that does not start
    		// with '[', since makeJsonElement hands such text to the array factory.
    		ExitJSONObject jsonObject = (ExitJSONObject) makeJsonElement(result);
			ExitJSONArray route = jsonObject.getJSONArray("route");

			BikePath path = new BikePath(jsonObject.getString("bikepath_code"));
			path.setName(jsonObject.getString("bikepath_name"));

			Poi[] ret = new Poi[route.length()];
            for (int i = 0; i < route.length(); i++) {
                ExitJSONObject rec = route.getJSONObject(i);
                // Coordinates are read as strings and converted with Double.valueOf, so a missing
                // field or a non-numeric value such as "abc" makes the whole path null through the
                // catch below.
                ret[i] = new Poi(Double.valueOf(rec.getString("latitude")).doubleValue(), Double.valueOf(rec
                        .getString("longitude")).doubleValue());
            }
            path.setRoute(ret);

            return path;
		} catch (ExitJSONException | NumberFormatException e) {
			return null;
		}
    }

    public BikePath parse(JSONObject jsonObject) {
    	try {
			JSONArray route = jsonObject.getJSONArray("route");

			BikePath path = new BikePath(jsonObject.getString("bikepath_code"));
			path.setName(jsonObject.getString("bikepath_name"));

			Poi[] ret = new Poi[route.length()];
            for (int i = 0; i < route.length(); i++) {
                JSONObject rec = route.getJSONObject(i);
                ret[i] = new Poi(Double.valueOf(rec.getString("latitude")).doubleValue(), Double.valueOf(rec
                        .getString("longitude")).doubleValue());
            }
            path.setRoute(ret);

            return path;
		} catch (JSONException | NumberFormatException e) {
			return null;
		}                

    }

}
