/*
 * Turns an already parsed array of arrival estimates into MetrobusStation models, one per element,
 * each carrying MetrobusLineStatus entries for its lines. Failures are contained at each level: a
 * bad line status is dropped from its station, and a bad station is dropped from the list.
 * Orientations come from the caller's known stations rather than from the JSON.
 */
package parser.modelParser;

import java.util.ArrayList;
import java.util.HashMap;

import model.MetrobusLineStatus;
import model.MetrobusStation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetrobusETAParser {

    /**
     * knownStations maps a station code to a known station and is used only to copy orientations.
     * Stations that fail to parse are skipped, but an element that is not an object makes the whole
     * result null.
     */
    public ArrayList<MetrobusStation> parse(HashMap<String, MetrobusStation> knownStations, JSONArray result) {
        try {
            ArrayList<MetrobusStation> list = new ArrayList<MetrobusStation>();

            for (int i = 0; i < result.length(); i++) {
                MetrobusStation station = parseStation(knownStations, result.getJSONObject(i));
                if (station != null) {
                    list.add(station);
                }
            }

            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    private MetrobusStation parseStation(HashMap<String, MetrobusStation> knownStations, JSONObject jsonObject) {
    	MetrobusStation station;
        try {
            String stationCode = jsonObject.getString("stationCode");
            String stationName = jsonObject.getString("stationName");
            
            station = new MetrobusStation(stationName, stationCode);

            // knownStations must not be null, since get is called on it for every station.
            MetrobusStation knownStation = knownStations.get(stationCode);
            if (knownStation != null) {
            	station.setOrientation(knownStation.getOrientation());
            	station.setOrientation2(knownStation.getOrientation2());
            }
            
            // A missing statusInfoList, or an element in it that is not an object, throws out of
            // this method, so the whole station becomes null and parse skips it.
            JSONArray jsonArray = jsonObject.getJSONArray("statusInfoList");

            
            for (int i = 0; i < jsonArray.length(); i++) {
                MetrobusLineStatus status = parseLineStatus(jsonArray.getJSONObject(i));
                if (status != null) {
                	station.addStatus(status);
                }
            }

            return station;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null when orientation, line or estimatedTimeOfArrival is missing, so only that
     * status is skipped and its station is kept.
     */
    private MetrobusLineStatus parseLineStatus(JSONObject jsonObject) {
    	MetrobusLineStatus status = null;
        try {
            String orientation = jsonObject.getString("orientation");
            String line = jsonObject.getString("line");
            int estimatedTimeOfArrival = jsonObject.getInt("estimatedTimeOfArrival");

            status = new MetrobusLineStatus(line, orientation, estimatedTimeOfArrival);
        } catch (JSONException e) {
        }

        return status;
    }
}
