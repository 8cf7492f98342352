/*
 * Maps a JSON array of records to BikePath codes read from bikepath_code, either through the
 * factory-made ExitJSON types or through an org.json JSONArray.
 */
package parser.modelParser;

import java.util.ArrayList;

import model.BikePath;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.ExitJSONArray;
import parser.ExitJSONException;
import parser.ExitJSONObject;
import parser.JsonParser;

public class BikePathCodesParser extends JsonParser {

    public Object parse(String result) {
    	try {
			// Relies on an array factory registered in FactoryLocator; with none, makeJsonElement
			// returns null and jsonArray is null.
			ExitJSONArray jsonArray = (ExitJSONArray) makeJsonElement(result);
			
			BikePath[] paths = new BikePath[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Any element that is not an object or lacks bikepath_code ends the loop, and the
                // whole result is null rather than a partial array.
                ExitJSONObject jsonObject = jsonArray.getJSONObject(i);
                paths[i] = new BikePath(jsonObject.getString("bikepath_code"));
            }

            return paths;
		} catch (ExitJSONException e) {
			return null;
		}
    }

    public ArrayList<BikePath> parse(JSONArray jsonArray) {
    	try {
    		ArrayList<BikePath> list = new ArrayList<BikePath>();
            for (int i = 0; i < jsonArray.length(); i++) {
            	JSONObject jsonObject = jsonArray.getJSONObject(i);
            	list.add(new BikePath(jsonObject.getString("bikepath_code")));
            }
            
            return list;
    	} catch (JSONException e) {
    		return null;
    	}
    }
}
