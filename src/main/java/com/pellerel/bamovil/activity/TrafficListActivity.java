/*
 * Shows traffic points of interest in an expandable list, ordered relative to a location passed in
 * by the caller, with at most one entry expanded at a time. onCreate copies MapActivity's shared
 * point list and builds a Location from the lat and lng extras. It sorts the copy with a
 * DistanceComparator built on that location, then hands the list to a TrafficExpandable adapter.
 * The group indicator is placed at the right edge on creation and again on configuration changes,
 * because its position is computed from the current screen width.
 */
package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.MetrobusListAdapter;
import com.pellerel.bamovil.adapter.TrafficExpandable;
import com.pellerel.bamovil.util.DistanceComparator;
import com.pellerel.bamovil.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;

import model.Poi;

public class TrafficListActivity extends Activity {

	private ExpandableListView expandable;
	/**
	 * Position of the group expanded last, or -1 before any expansion.
	 */
	private int lastExpandedPosition = -1;
	private TrafficExpandable expAdapter;
	private MetrobusListAdapter adapter;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_traffic);

		// Header title configuration
		TextView textViewTitle = (TextView) findViewById(R.id.title_header_2015);
		textViewTitle.setText("Tránsito vehicular");

		// Header back icon
		ImageView backBtn = (ImageView) findViewById(R.id.back_h_2015);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
				finish();
			}
		});

		UIUtils.ampliarAreaTouch(backBtn);

		// ArrayList.clone makes a shallow copy, so the sort below reorders only this list and not
		// MapActivity's; the Poi objects themselves are shared.
		ArrayList<Poi> pois = (ArrayList<Poi>) MapActivity.tempPois.clone();
		Intent intent = getIntent();
		Bundle params = intent.getExtras();
		// getDouble returns 0.0 for a missing key, so absent coordinates place the reference point
		// at latitude 0, longitude 0.
		double lat = params.getDouble("lat");
		double lng = params.getDouble("lng");
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);

		DistanceComparator c = new DistanceComparator(location);
		Collections.sort(pois, c);

		// Set layout and set values
		expandable = (ExpandableListView) findViewById(R.id.TrafficLvl1);
		expAdapter = new TrafficExpandable(TrafficListActivity.this, pois, expandable);
		expandable.setDivider(null);
		setGroupIndicatorToRight(expandable);
		expandable.setAdapter(expAdapter);
		expandable.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses the previously expanded group so only the newly expanded one stays
				// open; expanding the same group again collapses nothing.
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
					expandable.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});
	}

	public void setGroupIndicatorToRight(ExpandableListView expLst) {
		// get the display size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// screen width
		int width = dm.widthPixels;

		// set indicator bounds
		if (Build.VERSION.SDK_INT < 18) {
			// At density 2.0 on a 1080-pixel-wide screen the bounds are 1080 - 50 = 1030 to 1080 -
			// 20 = 1060. API 18 and later use the relative variant, which follows layout
			// direction.
			expLst.setIndicatorBounds(width - getDipsFromPixel(25), width - getDipsFromPixel(10));

		} else {
			expLst.setIndicatorBoundsRelative(width - getDipsFromPixel(25), width - getDipsFromPixel(10));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reached only when the activity handles configuration changes itself. The width can
		// differ after rotation, so the indicator bounds are recomputed.
		super.onConfigurationChanged(newConfig);
		// call this in onCreate, and in onConfigurationChanged
		setGroupIndicatorToRight(expandable);
	}

	/**
	 * Scales the value by screen density and adds 0.5 before truncating, so positive results round
	 * to nearest.
	 */
	public int getDipsFromPixel(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

}
