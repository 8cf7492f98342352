/*
 * Shows one of several item lists chosen by an int extra. onCreate reads the list type, and a
 * switch picks the header title, the map filter and the list adapter, adding a fixed header row
 * for subway prices and timetables. It then hands these to the base list activity in a fixed
 * sequence. The Menu key opens the base class's own menu instead of the system one.
 */
package com.pellerel.bamovil.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.BikeStationItemListAdapter;
import com.pellerel.bamovil.adapter.ParkingLotItemListAdapter;
import com.pellerel.bamovil.adapter.SubwayLineListAdapter;
import com.pellerel.bamovil.adapter.SubwayPriceAdapter;
import com.pellerel.bamovil.adapter.SubwayTimeTableAdapter;
import com.pellerel.bamovil.adapter.TrafficItemListAdapterNew;

public class FilterListActivity extends BaseListActivity {
	
	public static final String LIST_TYPE_KEY = "exitListType";
	
	public static final int TYPE_TRAFFIC = 0;
	public static final int TYPE_SUBWAY = 1;
	public static final int TYPE_BICYCLE_STATION = 2;
	public static final int TYPE_PARKING_LOT = 3;
	public static final int TYPE_METROBUS = 4;
	public static final int TYPE_SUBWAY_PRICES = 5;
	public static final int TYPE_SUBWAY_TIMESHEET = 6;
	public static final int NOTIFICATIONS = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// This is the default when there are no extras; getInt also returns 0, which is
		// TYPE_TRAFFIC, when extras exist but lack the key.
		int listType = TYPE_TRAFFIC;
		if (extras != null) {
			listType = extras.getInt(FilterListActivity.LIST_TYPE_KEY);
		}
		
		ListView lv = getListView();
		int title;
		ListAdapter adapter;
		int mapViewFilter;
		LayoutInflater vi = getLayoutInflater();
		
		// TYPE_METROBUS and NOTIFICATIONS have no case of their own, so they fall to default and
		// show the traffic list.
		switch (listType) {
			case TYPE_SUBWAY:
				title = R.string.header_subway_title;
				mapViewFilter = MapActivity.FILTER_PUBLIC_TRANSPORT;
				String source = this.getResources().getString(R.string.source_metrovias);
				adapter = new SubwayLineListAdapter(this);
				break;
			
			case TYPE_BICYCLE_STATION:
				title = R.string.header_bikepath_title;
				mapViewFilter = MapActivity.FILTER_BIKE;
				adapter = new BikeStationItemListAdapter(this);
				source = this.getResources().getString(R.string.source_gcba);
				break;
				
			case TYPE_PARKING_LOT:
				title = R.string.header_parking_lot_title;
				mapViewFilter = MapActivity.FILTER_PARKING_LOT;
				adapter = new ParkingLotItemListAdapter(this);
				break;
				
			case TYPE_SUBWAY_PRICES:
				title = R.string.header_subway_prices;
				mapViewFilter = MapActivity.FILTER_PUBLIC_TRANSPORT;
				source  = this.getResources().getString(R.string.source_metrovias);
				adapter = new SubwayPriceAdapter(this);
				
				ViewGroup spHeader = (ViewGroup)vi.inflate(R.layout.subway_price_header, lv, false);
				// The header is added before setAdapter below, because on older Android versions
				// calling addHeaderView after setting an adapter throws. Passing false keeps the
				// header row from being selectable or clickable.
				lv.addHeaderView(spHeader, null, false);
				break;
				
			case TYPE_SUBWAY_TIMESHEET:
				title = R.string.header_subway_timesheet;
				mapViewFilter = MapActivity.FILTER_PUBLIC_TRANSPORT;
				source  = this.getResources().getString(R.string.source_metrovias);
				adapter = new SubwayTimeTableAdapter(this);
				
				ViewGroup ttHeader = (ViewGroup)vi.inflate(R.layout.subway_time_table_header, lv, false);
				lv.addHeaderView(ttHeader, null, false);
				break;

			case TYPE_TRAFFIC:
			default:
				title = R.string.header_traffic_title;
				mapViewFilter = MapActivity.FILTER_TRAFFIC;
				adapter = new TrafficItemListAdapterNew(this);
				break;
		}
		
		// Every branch must assign title, mapViewFilter and adapter, since the calls that follow
		// use all three.
		setTitle(title);
		setCurrentFilter(mapViewFilter);
		setHeaderTitle(title);
		setAdapter(adapter);
		loadMenuItems();
		setParentView(lv);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean used = false;
		// The Menu key opens this screen's own menu through doMenu and is reported as handled; all
		// other keys go to the base class.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			doMenu();
			used = true;
		} else {
			used = super.onKeyDown(keyCode, event);
		}
		return used;
	}
	
	@Override
	public void refreshMenu() {
		super.refreshMenu();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

}
