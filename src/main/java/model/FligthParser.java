/*
 * Turns a JSON array of flight objects into a list of FligthModel, copying fifteen string fields
 * by key. The public parse walks the array and calls the private overload once per element.
 */
package model;

import com.pellerel.bamovil.model.FligthModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FligthParser {

	/**
	 * Leaves out each malformed element and returns the flights parsed from the others. The
	 * error is printed, not rethrown.
	 */
	public List<FligthModel> parse(JSONArray result) {
		List<FligthModel> vuelos= new ArrayList<FligthModel>();
		for (int i=0;i<result.length();i++){
			try {
				// getJSONObject throws JSONException when an element is not an object, so such an
				// element is skipped like a malformed one.
				FligthModel f = parse(result.getJSONObject(i));
				vuelos.add(f);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return vuelos;
	}

/**
 * getString throws when a key is absent, so one missing field drops the whole element. The JSON
 * key idaerolinea fills the idAerolinea field.
 */
private FligthModel parse(JSONObject o) throws JSONException{
	  FligthModel m = new FligthModel();
	  m.arpt=o.getString("arpt");
	  m.atda=o.getString("atda");
	  m.destorig=o.getString("destorig");
	  m.estes=o.getString("estes");
	  m.etda=o.getString("etda");
	  m.gate=o.getString("gate");
	  m.idAerolinea=o.getString("idaerolinea");
	  m.aerolinea=o.getString("aerolinea");
	  m.logo=o.getString("logo");
	  m.mov=o.getString("mov");
	  m.nro=o.getString("nro");
	  m.sector=o.getString("sector");
	  m.stda=o.getString("stda");
	  m.termsec=o.getString("termsec");
	  m.color=o.getString("color");
	  return m;
  }

}
