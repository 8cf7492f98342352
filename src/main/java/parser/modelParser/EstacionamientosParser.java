/*
 * Maps a JSON array of parking records into EstacionamientosModel objects. Each model carries a
 * point from coordenatePoi, a list of road coordinates, and a set of street and parking fields.
 * Both parse overloads share doTheParsing, and parse(String) returns null only when the text is
 * not a JSON array.
 */
package parser.modelParser;

import com.pellerel.bamovil.model.RoadCoordinatesModel;

import java.util.ArrayList;

import model.EstacionamientosModel;

import org.json.JSONArray;
import org.json.JSONObject;

import parser.JsonParser;

public class EstacionamientosParser extends JsonParser{

	@Override
	public Object parse(String result) {
		ArrayList<EstacionamientosModel> list = null;
		try {
			JSONArray jsonArray = new JSONArray(result);
			list = doTheParsing(jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	public  ArrayList<EstacionamientosModel> parse(JSONArray jsonArray) {
		return doTheParsing(jsonArray);
	}

	/**
	 * Stops at the first record that fails and returns the records parsed before it, never null.
	 * For example, with records 0 and 1 valid and record 2 missing tipo, the list holds two
	 * models.
	 */
	private ArrayList<EstacionamientosModel> doTheParsing(JSONArray jsonArray) {
		ArrayList<EstacionamientosModel> resVal = new ArrayList<EstacionamientosModel>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				
				JSONObject o = jsonArray.getJSONObject(i);
				
				// coordenatePoi must be a nested object holding latitude and longitude.
				JSONObject coordenatePoi = o.getJSONObject("coordenatePoi");
				double latPoi = coordenatePoi.getDouble("latitude");
				double lonPoi = coordenatePoi.getDouble("longitude");
				
				EstacionamientosModel m = new EstacionamientosModel(latPoi, lonPoi);
				
				String nearside = o.getString("nearside");
				int finalheight = o.getInt("finalheight");
				String street = o.getString("street");
				String standardoddside = o.getString("standardoddside");
				String number = o.getString("number");
				// Road points are added to the model as they are read, but the model joins resVal
				// only after every field is read, so a failing record is dropped entirely.
				JSONArray road = o.getJSONArray("road");
				for (int r = 0; r < road.length(); r++) {
					JSONObject roadCoord = road.getJSONObject(r);
					
					RoadCoordinatesModel rc = new RoadCoordinatesModel();
					rc.latitude = roadCoord.getDouble("latitude");
					rc.longitude = roadCoord.getDouble("longitude");
					
					m.vectorRoadCoordinates.addElement(rc);
				}
				int initialheight = o.getInt("initialheight");
				int id = o.getInt("id");
				String standardevenside = o.getString("standardevenside");
				int comunne = o.getInt("comunne");
				String tipo = o.getString("tipo");
				String district = o.getString("district");
				String evenparkingtype = o.getString("evenparkingtype");
				String pairparkingtype = o.getString("pairparkingtype");
				
				m.nearside = nearside;
				m.finalheight = finalheight;
				m.street = street;
				m.standardoddside = standardoddside;
				m.number = number;
				m.initialheight = initialheight;
				m.id = id;
				m.standardevenside = standardevenside;
				m.comunne = comunne;
				m.tipo = tipo;
				m.district = district;
				m.evenparkingtype = evenparkingtype;
				m.pairparkingtype = pairparkingtype;
				
				resVal.add(m);
			}
			return resVal;
		} catch (Exception e) {
			e.printStackTrace();
			return resVal;
		}
	} 
}
