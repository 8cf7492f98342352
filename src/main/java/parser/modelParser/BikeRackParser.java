package parser.modelParser;

import java.util.ArrayList;

import model.BikeRack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.JsonParser;

/**
 * Builds bike rack models from a JSON array, given either as raw text or as an org.json JSONArray,
 * with getRack mapping each record.
 */
public class BikeRackParser extends JsonParser {

    public Object parse(String result) {
    	try {
			JSONArray jsonArray = new JSONArray(result);
			
			BikeRack[] racks = new BikeRack[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); ++i) {
            	// An element that is not an object is logged and leaves a null slot, so the
            	// returned BikeRack[] matches the input length and may hold nulls. Only text that
            	// is not a JSON array gives null.
            	try {
	                JSONObject rec = jsonArray.getJSONObject(i);
	                racks[i] = getRack(rec);
            	} catch (JSONException e) {
            		e.printStackTrace();
            	}
            }

            return racks;
            
		} catch (JSONException e) {
			return null;
		}
    }

    public ArrayList<BikeRack> parse(JSONArray jsonArray) {
        try {
            ArrayList<BikeRack> list = new ArrayList<BikeRack>();

            // Here a single non-object element makes the whole list null, while records that
            // getRack cannot map are added as null.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rec = jsonArray.getJSONObject(i);
                list.add(getRack(rec));
            }

            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null when latitude, longitude or name is missing. Once the rack exists, a later
     * failure returns it partly filled; for example, a record without street keeps its id but gets
     * no street info.
     */
    private BikeRack getRack(JSONObject rec) {
        BikeRack poi = null;
        try {
            String latitude = rec.getString("latitude");
            String longitude = rec.getString("longitude");
            poi = new BikeRack(Double.valueOf(latitude).doubleValue(), Double.valueOf(longitude).doubleValue(),
                    rec.getString("name"));

            long poiId = rec.getLong("id");
            poi.setId(poiId);

            StringBuffer streetInfo = new StringBuffer(rec.getString("street"));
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
