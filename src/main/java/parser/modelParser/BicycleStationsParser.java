/*
 * Builds bicycle station models from a JSON array, given either as raw text or as an org.json
 * JSONArray, with getStation mapping each record.
 */
package parser.modelParser;

import java.util.ArrayList;

import model.BicycleStation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.JsonParser;

public class BicycleStationsParser extends JsonParser {

    public Object parse(String result) {
    	try {
			JSONArray jsonArray = new JSONArray(result);
			
			BicycleStation[] stations = new BicycleStation[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); ++i) {
            	// An element that is not an object is logged and leaves its slot null, so the
            	// returned BicycleStation[] keeps the input length. Only text that is not a JSON
            	// array gives null.
            	try {
	                JSONObject rec = jsonArray.getJSONObject(i);
	                stations[i] = getStation(rec);
            	} catch (JSONException e) {
            		e.printStackTrace();
            	}
            }

            return stations;
            
		} catch (JSONException e) {
			return null;
		}
    }

    public ArrayList<BicycleStation> parse(JSONArray jsonArray) {
        try {
            ArrayList<BicycleStation> list = new ArrayList<BicycleStation>();

            // Here a single non-object element makes the whole list null, while records that
            // getStation cannot map are added as null.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rec = jsonArray.getJSONObject(i);
                list.add(getStation(rec));
            }

            return list;
        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * Returns null when latitude, longitude, name or bikes_available is missing. Once the station
     * exists, a later failure returns it partly filled; for example, a record without street keeps
     * its id and closed flag but gets no street info.
     */
    private BicycleStation getStation(JSONObject rec) {
        BicycleStation poi = null;
        try {
            String latitude = rec.getString("latitude");
            String longitude = rec.getString("longitude");
            poi = new BicycleStation(Double.valueOf(latitude).doubleValue(), Double.valueOf(longitude).doubleValue(),
                    rec.getString("name"), rec.getInt("bikes_available"));

            long poiId = rec.getLong("id");
            poi.setId(poiId);

            if (!rec.isNull("closed")) {
            	poi.setClosed(rec.getBoolean("closed"));
            }

            StringBuffer streetInfo = new StringBuffer(rec.getString("street"));
            // number follows a space, e.g. street "Main" and number "12" give "Main 12".
            if (!rec.isNull("number")) {
                streetInfo.append(" ");
                streetInfo.append(rec.getString("number"));
            }
            poi.setStreetInfo(streetInfo.toString());
        } catch (JSONException e) {
        }

        return poi;
    }
}
