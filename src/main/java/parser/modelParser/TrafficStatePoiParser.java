/*
 * Builds a list of Poi objects from a JSON array by handing each element to ReportParser. Elements
 * keep their order, and any element that parses to null or throws JSONException is dropped. The
 * returned list is therefore never null but may be empty.
 */
package parser.modelParser;

import android.util.Log;

import java.util.ArrayList;

import model.Poi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficStatePoiParser{

	public ArrayList<Poi> parse(JSONArray jsonArray) {
		ArrayList<Poi> pois = new ArrayList<Poi>();
		ReportParser reportParser = new ReportParser();
		int len=jsonArray.length();
		Log.i("len a",String.valueOf(len));
		for(int i=0; i<len;i++){
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Poi obj=(Poi)reportParser.parse(jsonObject);
				if(obj!=null)
					pois.add(obj);
			} catch (JSONException e) {
				
			}
		}
		return pois;
	}
}
