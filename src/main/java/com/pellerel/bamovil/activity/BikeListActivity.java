package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.BikeExpandable;
import com.pellerel.bamovil.util.DistanceComparator;
import com.pellerel.bamovil.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;

import model.BicycleStation;

/**
 * Lists the map's bicycle stations in an expandable list, nearest first from the lat/lng passed in
 * the extras.
 */
public class BikeListActivity extends Activity {

	private ExpandableListView expandable;
	private BikeExpandable expAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_bike);

		// Header title configuration
		TextView textViewTitle = (TextView) findViewById(R.id.title_header_2015);
		textViewTitle.setText(R.string.bike_list_title);

		// Header back icon
		ImageView backBtn = (ImageView) findViewById(R.id.back_h_2015);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		UIUtils.ampliarAreaTouch(backBtn);

		// Sorting a copy leaves the order of MapActivity.tempBikeStations untouched.
		ArrayList<BicycleStation> stations = new ArrayList<BicycleStation>(MapActivity.tempBikeStations);
		Bundle params = getIntent().getExtras();
		// A missing "lat" or "lng" reads as 0.0.
		Location location = new Location("gps");
		if (params != null) {
			location.setLatitude(params.getDouble("lat"));
			location.setLongitude(params.getDouble("lng"));
		}
		Collections.sort(stations, new DistanceComparator(location));

		expandable = (ExpandableListView) findViewById(R.id.BikeLvl1);
		expAdapter = new BikeExpandable(BikeListActivity.this, stations, expandable);
		expandable.setAdapter(expAdapter);
	}
}
