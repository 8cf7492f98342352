/*
 * Builds parking lots from JSON, either from text via `makeJsonElement` into an array, or from an
 * `org.json` array into a list. Both methods read the same fields in the same way. A single entry
 * that fails to read makes the whole result null rather than skipping that entry.
 */
package parser.modelParser;

import java.util.ArrayList;

import model.ParkingLot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.ExitJSONArray;
import parser.ExitJSONException;
import parser.ExitJSONObject;
import parser.JsonParser;

/**
 * Parser que parsea estacionamientos que vienen en formato JSON.
 */
public class ParkingLotParser extends JsonParser{
	
	/**
	 * Needs `street`, `id`, `total_places`, `available_places`, `latitude` and `longitude` on
	 * every entry. The cost fields, `closed`, `number` and `corner` are optional.
	 */
	@Override
	public Object parse(String resultado){
		ParkingLot[] plots = null;
		StringBuffer streetinfo;
		
		try {
			ExitJSONArray entries=(ExitJSONArray) makeJsonElement(resultado);
			
			// Fixed to the entry count; with one failing entry, the catch below drops the whole
			// array.
			plots = new ParkingLot[entries.length()];
			for(int i = 0; i < entries.length(); i++){
				ExitJSONObject o = entries.getJSONObject(i);
				
				streetinfo = new StringBuffer(o.getString("street"));
				long id = o.getLong("id");
				int totalPlaces = o.getInt("total_places");
				int availablePlaces = o.getInt("available_places");
				double lat;
				double lon;
				// Defaults kept when the optional keys are null: both costs 0 and not closed.
				double cost = 0;
				double costDay = 0;
				boolean closed = false;
				
				lat = Double.valueOf(o.getString("latitude"));
				lon = Double.valueOf(o.getString("longitude"));
				
				if(!o.isNull("cost_per_hour")){
					// Costs are sent as strings and converted here, so a numeric string is
					// expected.
					cost = Double.valueOf(o.getString("cost_per_hour"));
				}
				
				if(!o.isNull("cost_12_hours")){
					costDay = Double.valueOf(o.getString("cost_12_hours"));
				}
				
				if(!o.isNull("closed")){
					closed = o.getBoolean("closed");
				}
				
				// The street text is always followed by a space, an optional number and another
				// space. For example, street "Main" with number "12" gives "Main 12 ", and without
				// a number it gives "Main  ".
				streetinfo.append(" ");
				if(!o.isNull("number")){
					streetinfo.append(o.getString("number"));
				}
				streetinfo.append(" ");
				// The corner stays a separate field and is not appended to the street text. It
				// remains null when absent.
				String corner = null;
				
				if(!o.isNull("corner")){
					corner = o.getString("corner");
				}
				
				ParkingLot plot = new ParkingLot(id, lat, lon, cost, availablePlaces, costDay, totalPlaces);
				plot.setStreetInfo(streetinfo.toString());
				plot.setClosed(closed);
				plot.setCorner(corner);
				plots[i] = plot;
			}		
		} catch (ExitJSONException e) {
			plots = null;
		}
		
		return plots;
	}
	
	/**
	 * Mirrors the array version on `org.json` types, so field changes belong in both methods.
	 */
	public ArrayList<ParkingLot> parse(JSONArray entries){
		ArrayList<ParkingLot> plots = null;
		StringBuffer streetinfo;
		
		try {
			
			plots = new ArrayList<ParkingLot>();
			for(int i = 0; i < entries.length(); i++){
				JSONObject o = entries.getJSONObject(i);
				
				streetinfo = new StringBuffer(o.getString("street"));
				long id = o.getLong("id");
				int totalPlaces = o.getInt("total_places");
				int availablePlaces = o.getInt("available_places");
				double lat;
				double lon;
				double cost = 0;
				double costDay = 0;
				boolean closed = false;
				
				lat = Double.valueOf(o.getString("latitude"));
				lon = Double.valueOf(o.getString("longitude"));
				
				// In `org.json`, `isNull` is true both for an absent key and for an explicit null,
				// so either case keeps the default.
				if(!o.isNull("cost_per_hour")){
					cost = Double.valueOf(o.getString("cost_per_hour"));
				}
				
				if(!o.isNull("cost_12_hours")){
					costDay = Double.valueOf(o.getString("cost_12_hours"));
				}
				
				if(!o.isNull("closed")){
					closed = o.getBoolean("closed");
				}
				
				streetinfo.append(" ");
				if(!o.isNull("number")){
					streetinfo.append(o.getString("number"));
				}
				streetinfo.append(" ");
				String corner = null;
				
				if(!o.isNull("corner")){
					corner = o.getString("corner");
				}
				
				ParkingLot plot = new ParkingLot(id, lat, lon, cost, availablePlaces, costDay, totalPlaces);
				
				plot.setStreetInfo(streetinfo.toString());
				plot.setClosed(closed);
				plot.setCorner(corner);
				plots.add(plot);
			}		
		} catch (JSONException e) {
			// As above, one bad entry makes the whole list null.
			plots = null;
		}
		
		return plots;
	}
}
