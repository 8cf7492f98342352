/*
 * Feeds an expandable list with one group row per bicycle station, looked up by position in the
 * list handed to the constructor, and one child row under each. The group row shows the name in
 * bold with the street info in small type beside a coloured circle; the child row shows
 * availability. Both view methods fetch the station through getGroup, and all ids are plain
 * positions.
 */
package com.pellerel.bamovil.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.BikeListActivity;

import java.util.ArrayList;

import model.BicycleStation;

public class BikeExpandable extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private BikeListActivity activity;
	private ArrayList<BicycleStation> stations;
	private ExpandableListView expandable;

	/**
	 * The list is held by reference, so the group count follows whatever it holds when the view
	 * next asks.
	 */
	public BikeExpandable(BikeListActivity activity,
			ArrayList<BicycleStation> stations, ExpandableListView expandable) {
		this.activity = activity;
		this.stations = stations;
        this.expandable = expandable;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Gets an element of the group
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// Returns the child position rather than a station; the child view reads its data from the
		// group instead.
		return childPosition;
	}

	/**
	 * Gets an id of the element of children
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return childPosition;
	}

	/**
	 * Gets the view for an element of the group
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		View view = inflater.inflate(R.layout.list_bike_lvl2, null);

		BicycleStation station = getGroup(groupPosition);

		TextView disponibleTxt = (TextView) view
				.findViewById(R.id.bike_availableTxt);

		int disponibles = station.getBikesAvailables();
		
		// The closed flag wins over the count: a closed station reads "Estación cerrada", an open
		// one with 0 reads "Sin disponibilidad", and an open one with 5 reads "5 disponibles".
		if (station.isClosed()) {
			disponibleTxt.setText("Estación cerrada");
		} else {

			if (disponibles == 0) {
				disponibleTxt.setText("Sin disponibilidad");
			} else {
				disponibleTxt
						.setText(station.getBikesAvailables()
								+ " disponibles");
			}
		}

		return view;
	}

	/**
	 * Gets the number of elements of a group
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each station has exactly one child, its availability line.
		return 1;
	}

	/**
	 * Gets a group
	 */
	@Override
	public BicycleStation getGroup(int groupPosition) {
		return stations.get(groupPosition);
	}

	/**
	 * Gets the number of groups.
	 */
	@Override
	public int getGroupCount() {
		return stations.size();
	}

	/**
	 * Gets the ID of the group
	 */
	@Override
	public long getGroupId(int groupPosition) {
		
		// With hasStableIds returning true, a position id keeps naming the same station only while
		// the list is not reordered.
		return groupPosition;
	}

	/**
	 * Lays out the view of the group
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		View view = inflater.inflate(R.layout.list_bike_lvl1, null);
		
		BicycleStation station = getGroup(groupPosition);
		TextView stationName = (TextView) view
				.findViewById(R.id.bike_stationName);

		stationName.setText(Html.fromHtml("<b>" + station.getName()
				+ "</b> / <small>" + station.getStreetInfo() + "</small>"));
		
		
		ImageView stationState = (ImageView) view
				.findViewById(R.id.bike_stationState);

		String state = station.getState();

		// A closed station gets the closed circle whatever its state. For open ones, noCapacity,
		// lowCapacity and any unmatched or null state all show the low-capacity circle; matching
		// ignores case, so "HIGHCAPACITY" gets the high-capacity one.
		if (station.isClosed()) {
			stationState
					.setImageResource(R.drawable.bike_station_circle_closed);
		} else {
			if ("noCapacity".equalsIgnoreCase(state)) {
				stationState
						.setImageResource(R.drawable.bike_station_circle_low_capacity);
				
			} else if ("lowCapacity".equalsIgnoreCase(state)) {
				stationState
						.setImageResource(R.drawable.bike_station_circle_low_capacity);
				
			} else if ("middleCapacity".equalsIgnoreCase(state)) {
				stationState
						.setImageResource(R.drawable.bike_station_circle_middle_capacity);
				
			} else if ("highCapacity".equalsIgnoreCase(state)) {
				stationState
						.setImageResource(R.drawable.bike_station_circle_high_capacity);
				
			} else {
				stationState
						.setImageResource(R.drawable.bike_station_circle_low_capacity);
				
			}
		}

		return view;
	}

	/**
	 * Group and child IDs are stable.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Child elements can be selected.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
