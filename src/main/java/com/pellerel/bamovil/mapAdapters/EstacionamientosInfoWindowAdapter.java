/*
 * Shows the parking rules for a street segment in a marker's info window. Unlike the other
 * adapters, it ignores which marker was tapped and renders whatever EstacionamientosModel was last
 * passed to setEstacionamientosModel. The caller must therefore set the model before the window
 * opens. Each side of the street gets its rule text and an icon.
 */
package com.pellerel.bamovil.mapAdapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pellerel.bamovil.R;

import model.EstacionamientosModel;

public class EstacionamientosInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	private Activity mParent;
	private EstacionamientosModel mModel;

	public EstacionamientosInfoWindowAdapter(Activity parent) {
		mParent = parent;
	}

	/**
	 * Replaces the model shown by every later info window; passing null makes getInfoWindow return
	 * null.
	 */
	public void setEstacionamientosModel(EstacionamientosModel aModel) {
		mModel = aModel;
	}

	@Override
	public View getInfoContents(Marker marker) {

		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View v = null;

		// With no model, both methods return null and the maps library draws its default window.
		if (mModel != null) {
			v = mParent.getLayoutInflater().inflate(R.layout.map_balloon_estacionamientos, null);

			TextView textCalle = (TextView)v.findViewById(R.id.textCalle);
			TextView textUpperText = (TextView)v.findViewById(R.id.textUpperText);
			TextView textLowerText = (TextView)v.findViewById(R.id.textLowerText);

			ImageView imageUpperIcon = (ImageView)v.findViewById(R.id.imageUpperIcon);
			ImageView imageLowerIcon = (ImageView)v.findViewById(R.id.imageLowerIcon);

			// The heading reads as street then height range; a model with street "Street", heights
			// 100 and 199 gives "Street 100-199".
			textCalle.setText(mModel.street + " " + mModel.initialheight + "-" + mModel.finalheight);
			// The even side goes in the upper row and the odd side in the lower row.
			textUpperText.setText(mModel.standardevenside);
			textLowerText.setText(mModel.standardoddside);
			//Then set correct icon
			if (mModel.standardevenside.contains("Prohibido")) {
				imageUpperIcon.setImageDrawable(mParent.getResources().getDrawable(R.drawable.parking_lot_circle_closed));				
			} else {
				imageUpperIcon.setImageDrawable(mParent.getResources().getDrawable(R.drawable.parking_lot_circle_no_info));								
			}
			//Then set correct icon
			if (mModel.standardoddside.contains("Prohibido")) {
				imageLowerIcon.setImageDrawable(mParent.getResources().getDrawable(R.drawable.parking_lot_circle_closed));				
			} else {
				imageLowerIcon.setImageDrawable(mParent.getResources().getDrawable(R.drawable.parking_lot_circle_no_info));								
			}
		}
		return v;
	}
	
	private int getCapacityDrawable(String state){
		return 0;
	}
}
