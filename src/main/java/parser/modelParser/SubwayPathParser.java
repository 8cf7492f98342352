/*
 * Builds subway lines, with optional color, status, frequency, state, route and stations, from
 * JSON. The `String` entry point reads one object through `makeJsonElement` and the `ExitJSON*`
 * wrapper types. The `JSONArray` entry point loops over `parse(JSONObject)`, which repeats the
 * same field handling on `org.json` types. Only `line_code` is required, and any failure inside
 * the optional parts discards the whole line.
 */
package parser.modelParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import model.Poi;
import model.SubwayLine;
import model.SubwayStation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.ExitJSONArray;
import parser.ExitJSONException;
import parser.ExitJSONObject;
import parser.JsonParser;

/**
 * Parser que parsea los path de subway que vienen en formato JSON.
 * 	Usa el @SubwayLine modelo.
 *
 */
public class SubwayPathParser extends JsonParser{

	/**
	 * Expects the text to hold a single line object and returns that line, or null on an
	 * `ExitJSONException`.
	 */
	@Override
	public Object parse(String resultado){
		SubwayLine line = null;
		
		try {
			ExitJSONObject object=(ExitJSONObject) makeJsonElement(resultado);
			
			// The only required field; it is read first because stations below copy the line's
			// code.
			line = new SubwayLine(object.getString("line_code"));
			
			if(!object.isNull("line_color")){
				line.setColor(object.getString("line_color"));
			}
			
			if(!object.isNull("service_state")){
				line.setSubwayStatus(object.getString("service_state"));
			}
			
			// Read as "HHmm": the first two characters are hours and the rest minutes. For
			// example, "0015" gives hour 0 and minute 15.
			if(!object.isNull("frequency")){
				String freq = object.getString("frequency");
				int hour = Integer.parseInt(freq.substring(0, 2));
				int minutes = Integer.parseInt(freq.substring(2));
				// The frequency is stored as a `Date` on the current day with that hour and
				// minute. Seconds and milliseconds come from the moment of parsing.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minutes);
				Date date = c.getTime();
				line.setFrequency(date);
			}
			
			if(!object.isNull("line_state")){
				line.setLineState(object.getString("line_state"));
			}
			
			if(!object.isNull("interrupted")){
				line.setInterrupted(object.getBoolean("interrupted"));
			}
			
			// Route and stations are optional as a whole. Once present, every element needs its
			// coordinates (and, for stations, a name), or the exception drops the entire line.
			if(!object.isNull("route")){
				ExitJSONArray route = object.getJSONArray("route");
				Poi[] paths = new Poi[route.length()];
				for(int i = 0; i < route.length(); i++){
					ExitJSONObject o = route.getJSONObject(i);
					Poi r = new Poi(
							Double.valueOf(o.getString("latitude")),
							Double.valueOf(o.getString("longitude")));
					
					paths[i] = r;
				}
				
				line.setRoute(paths);
			}

			if(!object.isNull("stations")){
				ExitJSONArray stations = object.getJSONArray("stations");
				SubwayStation[] arraySt = new SubwayStation[stations.length()];
				
				for(int i = 0; i < stations.length(); i++){
					ExitJSONObject o = stations.getJSONObject(i);
					// Each station is tagged with this line's code, not with a code from the
					// station's own JSON.
					SubwayStation st = new SubwayStation(
							Double.valueOf(o.getString("latitude")),
							Double.valueOf(o.getString("longitude")),
							o.getString("name"),
							line.getLineCode());
					
					arraySt[i] = st;
				}
				
				line.setStations(arraySt);
			}
			
		} catch (ExitJSONException e1) {
			line = null;
		}
		
		return line;
	}
	
	/**
	 * Skips elements that are not objects and lines that fail to parse, so the list holds only
	 * complete lines and may be shorter than the input.
	 */
	public ArrayList<SubwayLine> parse(JSONArray array){
		ArrayList<SubwayLine> lineas = new ArrayList<SubwayLine>();

		int i = 0;
		int len = array.length();
		for(; i < len; i++){
			try {
				JSONObject jObj = array.getJSONObject(i);
				// Resolves to the `JSONObject` overload below, not the `String` one.
				SubwayLine line = parse(jObj);
				
				if(line != null)
					lineas.add(line);
			} catch (JSONException e) {
			}
		}

		return lineas;
	}
	
	/**
	 * Same field rules as `parse(String)`, but on `org.json` types; keep both in step when fields
	 * change.
	 */
	public SubwayLine parse(JSONObject object){
		SubwayLine line = null;
		
		try {
			
			line = new SubwayLine(object.getString("line_code"));
			
			if(!object.isNull("line_color")){
				line.setColor(object.getString("line_color"));
			}
			
			if(!object.isNull("service_state")){
				line.setSubwayStatus(object.getString("service_state"));
			}
			
			// Same "HHmm" layout as above: "0130" becomes 01:30 on today's date.
			if(!object.isNull("frequency")){
				String freq = object.getString("frequency");
				int hour = Integer.parseInt(freq.substring(0, 2));
				int minutes = Integer.parseInt(freq.substring(2));
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minutes);
				Date date = c.getTime();
				line.setFrequency(date);
			}
			
			if(!object.isNull("line_state")){
				line.setLineState(object.getString("line_state"));
			}
			
			if(!object.isNull("interrupted")){
				line.setInterrupted(object.getBoolean("interrupted"));
			}
			
			
			if(!object.isNull("route")){
				JSONArray route = object.getJSONArray("route");
				Poi[] paths = new Poi[route.length()];
				for(int i = 0; i < route.length(); i++){
					JSONObject o = route.getJSONObject(i);
					Poi r = new Poi(
							Double.valueOf(o.getString("latitude")), 
							Double.valueOf(o.getString("longitude"))); 
					
					paths[i] = r;
				}
				
				line.setRoute(paths);
			}

			if(!object.isNull("stations")){
				JSONArray stations = object.getJSONArray("stations");
				SubwayStation[] arraySt = new SubwayStation[stations.length()];
				
				for(int i = 0; i < stations.length(); i++){
					JSONObject o = stations.getJSONObject(i);
					SubwayStation st = new SubwayStation(
							Double.valueOf(o.getString("latitude")), 
							Double.valueOf(o.getString("longitude")), 
							o.getString("name"), 
							line.getLineCode());
					
					arraySt[i] = st;
				}
				
				line.setStations(arraySt);
			}
			
		} catch (JSONException e1) {
			// Any missing required value, whether the code, a route point or a station field,
			// leaves the caller with null.
			line = null;
		}
		
		return line;
	}
}
