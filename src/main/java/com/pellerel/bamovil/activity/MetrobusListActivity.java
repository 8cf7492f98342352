/*
 * Shows Metrobus lines in an expandable list. The lines come from a copy of MapActivity's static
 * line list, sorted with MetrobusLineComparator. When MapActivity holds a line filter, the list is
 * narrowed to that line and its matching station. loadMetrobusData asks the API controller for
 * station data on those lines and hands the result to the expandable adapter. It runs at creation
 * and then every 60 seconds through a Handler that onDestroy clears. shareMetrobus builds a share
 * text from string resources.
 */
package com.pellerel.bamovil.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.MetrobusExpandableLine;
import com.pellerel.bamovil.adapter.MetrobusListAdapter;
import com.pellerel.bamovil.callbacks.MetrobusStationsCallback;
import com.pellerel.bamovil.comparator.MetrobusLineComparator;
import com.pellerel.bamovil.util.UIUtils;
import com.urucas.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

import model.MetrobusLine;
import model.MetrobusStation;

public class MetrobusListActivity extends Activity{
	
	private MetrobusListAdapter adapter;
	private MetrobusExpandableLine expAdapter;
	private ArrayList<MetrobusLine> lines;
	private int lastExpandedPosition = -1;
	private ExpandableListView expandable;
	
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_metrobus);
		
		TextView titulo = (TextView)findViewById(R.id.title_header_2015);
   	   	titulo.setText("Metrobus");
		
   	   	ImageView backBtn = (ImageView)findViewById(R.id.back_h_2015);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				finish();
				
			}
		});
		UIUtils.ampliarAreaTouch(backBtn);
		
		// ArrayList.clone is shallow: the list is new, but the MetrobusLine objects are the same
		// ones MapActivity holds. The setStations call in the filter below therefore changes those
		// shared objects.
		lines = (ArrayList<MetrobusLine>)MapActivity.tempMetrobusLines.clone();
		
		Collections.sort(lines, new MetrobusLineComparator());
		
		// The line code match ignores case. Inside a matching line, only stations whose code
		// matches the station filter (also ignoring case) are kept.
		if(MapActivity.FILTER_METROBUS_LINECODE != null){
			ArrayList<MetrobusLine> temp = new ArrayList<MetrobusLine>();
			for(MetrobusLine l : lines){
				if(MapActivity.FILTER_METROBUS_LINECODE.equalsIgnoreCase(l.getLineCode())){
					ArrayList<MetrobusStation> tempS = new ArrayList<MetrobusStation>();
					for(MetrobusStation s : l.getStations()){
						if(MapActivity.FILTER_METROBUS_STATIONCODE.equalsIgnoreCase(s.getStationCode())){
							tempS.add(s);
						}
					}l.setStations(tempS);
					temp.add(l);
				}
			}lines = temp;
		}
		expandable = (ExpandableListView) findViewById(R.id.MetrobusLineLvl);
		expAdapter = new MetrobusExpandableLine(this, lines, expandable);
		
		setGroupIndicatorToRight(expandable);
		
		expandable.setAdapter(expAdapter);
		
		loadMetrobusData(lines);
		
		
		handler = new Handler();
		// The first refresh runs 60000 ms after creation. Any exception from loadMetrobusData is
		// swallowed so the loop keeps going.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				try{
					loadMetrobusData(lines);
				}catch(Exception e){
					
				}
				// Reposting this same Runnable after each run gives a fixed 60-second cycle that
				// lasts until onDestroy removes it.
				handler.postDelayed(this, 60000);
			}
		}, 60000);
	}
	
	@Override
	protected void onDestroy() {
		// Passing null removes every pending post on this handler, which stops the refresh loop
		// once the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
private void loadMetrobusData(ArrayList<MetrobusLine> lines){
		
		ExitApplication.get().getApiController().getMetrobusStations(lines, new MetrobusStationsCallback() {
			
			@Override
			public void onSuccess(ArrayList<MetrobusStation> stations) {
				
				
				// With a station filter, only matching stations are passed on, every group is
				// expanded and the adapter's expandAll flag becomes 1. Without one, all stations
				// are passed and the flag becomes 0.
				if(MapActivity.FILTER_METROBUS_STATIONCODE != null){
				
					ArrayList<MetrobusStation> temp = new ArrayList<MetrobusStation>();
					for(MetrobusStation s : stations){
						if(MapActivity.FILTER_METROBUS_STATIONCODE.equalsIgnoreCase(s.getStationCode())){
							temp.add(s);
						}
					}
					
					expAdapter.setStations(temp);
					expAdapter.expandAll();
					expAdapter.expandAll = 1;
				}else{
					
					expAdapter.setStations(stations);
					expAdapter.expandAll = 0;
				}
				expAdapter.notifyDataSetChanged();
				expAdapter.expandLast();
			}
			
			@Override
			public void onError(String message) {
				
			}
		});
	}

    /**
     * The group arrow is placed between 25 dp and 10 dp from the right edge. Example: on a
     * 1080-pixel-wide screen at density 3, the bounds are 1080-75=1005 to 1080-30=1050. On API 18
     * and later, the start/end relative form is used. The version check guards that call, which is
     * what the NewApi suppression covers.
     */
    @SuppressLint("NewApi")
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
     * A null station produces no share. linea must be non-null, because its line code is read. The
     * text joins the pieces with single spaces, with "Metrobus" removed from the line code; for
     * example, a code "MetrobusX" contributes "X".
     */
    public void shareMetrobus(MetrobusStation station, MetrobusLine linea, String line){
	    
	    if(station != null){
	    	
	    	String shareBody = "";
	    	
	    	shareBody += getResources().getString(R.string.metrobus_share_tomando); 
	    	shareBody += " "+line; 
	    	shareBody += " "+getResources().getString(R.string.metrobus_share_enestacion); 
	    	shareBody += " "+station.getStationName(); 
	    	shareBody += " "+getResources().getString(R.string.metrobus_share_delmetrobus); 
	    	shareBody += " "+( linea.getLineCode().replace("Metrobus", "")); 
	    	shareBody += " "+getResources().getString(R.string.share_via);
	    	
	    	Utils.Share(MetrobusListActivity.this, shareBody, null);
	    
	    }
    
    }
    /**
     * Converts a dp value to pixels by multiplying by the screen density and adding 0.5 before
     * truncating, which rounds to the nearest pixel. Example: 25 at density 1.5 gives 37.5+0.5=38.
     */
    public int getDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

}
