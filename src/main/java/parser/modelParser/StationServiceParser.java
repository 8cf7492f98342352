package parser.modelParser;

import java.util.ArrayList;

import model.StationService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.JsonParser;

/**
 * Parser que parsea gasolineras.
 * 	Usa el @StationService modelo.
 * 
 *
 */
public class StationServiceParser extends JsonParser{
	/**
	 * An element that fails to read is printed and leaves a null slot.
	 */
	@Override
	public Object parse(String resultado){
		StationService[] stations = null;
		
		try {
			JSONArray entries=new JSONArray(resultado);
			
			stations = new StationService[entries.length()];
			for(int i = 0; i < entries.length(); i++){
				try {
					
					JSONObject o = entries.getJSONObject(i);
					
					stations[i] = getStation(o);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		
		} catch (JSONException e) {
			stations = null;
		}
		
		return stations;
	}
	
	/**
	 * A station that getStation rejects is left out. Only an unreadable element makes the
	 * whole list null.
	 */
	public ArrayList<StationService> parse(JSONArray entries){
		ArrayList<StationService> stations = null;
		
		try {
			
			stations = new ArrayList<StationService>();
			for(int i = 0; i < entries.length(); i++){
				
				JSONObject o = entries.getJSONObject(i);
				
				StationService station = getStation(o);
				if (station != null)
					stations.add(station);

			}		
		} catch (JSONException e) {
			stations = null;
		}
		
		return stations;
	}
	
	/**
	 * Returns null when any of coordinates, name, fuel type, id or street is missing, not a
	 * half-built station.
	 */
	private StationService getStation(JSONObject o){
		StationService station = null;
		
		try {
			String latitude = o.getString("latitude");
			String longitude =  o.getString("longitude");
			
			station = new StationService(Double.valueOf(latitude), 
					Double.valueOf(longitude),
					o.getString("name"),
					o.getString("fuelType"));
			
			long id = o.getLong("id");
			station.setId(id);
			StringBuffer info = new StringBuffer(o.getString("street"));
			// The space is added only with a number, so "Main" plus "12" gives "Main 12" with no
			// trailing space.
			if (!o.isNull("number")) {
				info.append(" ");
				info.append(o.getString("number"));
			}
			station.setStreetInfo(info.toString());
			
		} catch (JSONException e1) {
			station = null;
		}

		return station;
	}
}
