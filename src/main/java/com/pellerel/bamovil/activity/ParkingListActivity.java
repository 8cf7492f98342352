/*
 * Lists parking lots from a copy of MapActivity's static list. The lots are sorted by
 * DistanceComparator from the lat/lng passed in the intent extras and shown in an expandable list.
 * Opening one group collapses the group that was open before. The group arrow sits at the right
 * edge, computed from screen width and density.
 */
package com.pellerel.bamovil.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.ParkingExpandable;
import com.pellerel.bamovil.adapter.ParkingLotItemListAdapter;
import com.pellerel.bamovil.util.DistanceComparator;

import java.util.ArrayList;
import java.util.Collections;

import model.ParkingLot;

public class ParkingListActivity extends BaseActivity {

	private ParkingLotItemListAdapter adapter;
	private ParkingExpandable expAdapter;
	private int lastExpandedPosition = -1;
	private ExpandableListView expandable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_parking);
		
		initHeader();
		setCurrentFilter(MapActivity.FILTER_PARKING_LOT);
		
		ArrayList<ParkingLot> lots = (ArrayList<ParkingLot>)MapActivity.tempParkingLotPois.clone();
		
		
		Intent intent = getIntent();
		// The intent must carry extras, or params is null and the next line throws. A missing
		// "lat" or "lng" key reads as 0.0.
		Bundle params = intent.getExtras();
		double lat = params.getDouble("lat");
		double lng = params.getDouble("lng");
		
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);
		
		DistanceComparator c = new DistanceComparator(location);
		Collections.sort(lots, c);
		
		
		expandable = (ExpandableListView) findViewById(R.id.ParkingLineLvl);
		expAdapter = new ParkingExpandable(this, lots, expandable);
		
		setGroupIndicatorToRight(expandable);
		expandable.setDivider(null);
		expandable.setAdapter(expAdapter);
		
		// lastExpandedPosition starts at -1, meaning no group is open. Example: with group 1 open,
		// expanding group 3 collapses group 1 and records 3. Expanding the group already recorded
		// collapses nothing.
		expandable.setOnGroupExpandListener(new OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				
				if(lastExpandedPosition != -1 && groupPosition != lastExpandedPosition){
					expandable.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
				
			}
		});
		
		setHeaderTitle(getResources().getString(R.string.header_parking_lot_title));
	}
	
	 /**
	  * Places the arrow between 25 dp and 10 dp from the right edge. For example, a 720-pixel-wide
	  * screen at density 2 gives bounds 670 to 700. API 18 and later uses the start/end relative
	  * form.
	  */
	 public void setGroupIndicatorToRight(ExpandableListView expLst) {
	        /* Get the screen width */
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        int width = dm.widthPixels;
	        if (Build.VERSION.SDK_INT < 18) {
	            expLst.setIndicatorBounds(width - getDipsFromPixel(25), width - getDipsFromPixel(10));
	        } else {
	            expLst.setIndicatorBoundsRelative(width - getDipsFromPixel(25),
	                    width - getDipsFromPixel(10));
	        }
	    }
	    /**
	     * Multiplies a dp value by the density and adds 0.5 before truncating, rounding to the
	     * nearest pixel; 10 at density 2 gives 20.
	     */
	    public int getDipsFromPixel(float pixels) {
	        // Get the screen's density scale
	        final float scale = getResources().getDisplayMetrics().density;
	        // Convert the dps to pixels, based on density scale
	        return (int) (pixels * scale + 0.5f);
}

}
