/*
 * Lists metrobus stations as rows that show only the station name. A fresh metrobus_list_item row
 * is inflated for every position, and convertView is ignored.
 */
package com.pellerel.bamovil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerel.bamovil.R;

import java.util.ArrayList;

import model.MetrobusStation;

public class MetrobusListAdapter extends ArrayAdapter<MetrobusStation> {

	/**
	 * Static, so it holds the list of the latest instance; each adapter shows the list it was made with.
	 */
	private static ArrayList<MetrobusStation> metrobusStations = new ArrayList<MetrobusStation>();
	private LayoutInflater layoutInflater;

	public MetrobusListAdapter(Context context, ArrayList<MetrobusStation> stationList) {
		super(context, 1, stationList);
		metrobusStations = stationList;
		layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MetrobusStation station = getItem(position);
		LinearLayout rowView = (LinearLayout) layoutInflater.inflate(R.layout.metrobus_list_item, null);
		String stationName = "";
		// If the name lookup throws, the row keeps an empty name instead of failing at this step.
		try{stationName = station.getStationName();}
		catch(Exception e){}
		TextView stationNameTextView = (TextView) rowView.findViewById(R.id.metrobus_station_name);
		stationNameTextView.setText(stationName);

		@SuppressWarnings("unused")
		LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.metrobus_item_place);
		station.getStatuses();
		return rowView;
	}
}
