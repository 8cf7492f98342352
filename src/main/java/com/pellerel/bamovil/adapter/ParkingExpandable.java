/*
 * Shows parking entries as groups that each have exactly one detail row. Street parking entries,
 * where isEstacionamiento is true, pick either the even-side or the odd-side rule text from
 * nearside. That text drives both the detail row and a closed or no-info icon. Parking lots show
 * their address with an optional corner and a capacity icon chosen from their state. Their detail
 * row shows available places and the hourly rate, or "Sin información" when the state is exactly
 * "noInfo".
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
import com.pellerel.bamovil.activity.ParkingListActivity;

import java.util.ArrayList;

import model.ParkingLot;

public class ParkingExpandable extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private ArrayList<ParkingLot> parkingLots;
	private ParkingListActivity activity;
	private ExpandableListView expandable;

	public ParkingExpandable(ParkingListActivity listActivity, ArrayList<ParkingLot> parkingLotList, ExpandableListView expList) {
		activity = listActivity;
		parkingLots = parkingLotList;
		expandable=expList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is ignored.
		View view = inflater.inflate(R.layout.list_parking_lvl2, null);

		ParkingLot parking = getGroup(groupPosition);

		TextView availableTxt = (TextView) view.findViewById(R.id.cant_parking_available);
		
		
		if (parking.isEstacionamiento){
			String streetInfo;
			// Only an exact "Par" selects the even-side text; any other value, including a
			// different letter case, selects the odd side. The same rule picks the header icon.
			if(parking.estacionamientosModel.nearside.equals("Par") ){
				streetInfo = parking.estacionamientosModel.standardevenside;
			}else{
				streetInfo = parking.estacionamientosModel.standardoddside;
			}
			availableTxt.setText(streetInfo);
		}else{
			
			// Here state is compared case-sensitively, while the header icon check ignores case.
			if( parking.getState().equals("noInfo")){
				availableTxt.setText("Sin información");
			}else{


				// With 12 available places, the text begins "12 disponibles", and the rate is then
				// appended in the same line.
				String parkingStr = String.valueOf(parking.getAvailablePlaces())+" disponibles";
				
				parkingStr += " - Autos: $"+String.valueOf(parking.getRatePerHour())+" por hora";
				
				availableTxt.setText(parkingStr);			
			}

		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every entry has exactly one child, its detail row.
		return 1;
	}

	@Override
	public ParkingLot getGroup(int groupPosition) {
		return parkingLots.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parkingLots.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.list_parking_lvl1, null);
		ParkingLot lot = getGroup(groupPosition);
	
		TextView streetInfoTxt = (TextView) view.findViewById(R.id.nomParking);
		ImageView imgParking = (ImageView) view.findViewById(R.id.img_parking);
		

		
		if (lot.isEstacionamiento){
			// For street "X" with heights 100 and 200, the header reads "X 100-200".
			String streetName = lot.estacionamientosModel.street+" "+lot.estacionamientosModel.initialheight+"-"+lot.estacionamientosModel.finalheight;
			streetInfoTxt.setText(streetName);
			if(lot.estacionamientosModel.nearside.equals("Par") ){
				// The closed icon appears when the chosen side's text contains "Prohibido";
				// otherwise the no-info icon is used. Street parking never gets a capacity icon.
				if (lot.estacionamientosModel.standardevenside.contains("Prohibido") ){
					imgParking.setImageResource(R.drawable.parking_lot_circle_closed);
				}else {
					imgParking.setImageResource(R.drawable.parking_lot_circle_no_info);
				}
				
			}else{
				if (lot.estacionamientosModel.standardoddside.contains("Prohibido") ){
					imgParking.setImageResource(R.drawable.parking_lot_circle_closed);
				}else {
					imgParking.setImageResource(R.drawable.parking_lot_circle_no_info);
				}						
			}


		}else{
			String esquina=lot.getCorner();
				String streetInfo = lot.getStreetInfo();
			
				// The corner is added in small text after the bold street when present.
				// Html.fromHtml also interprets any markup inside these values.
				if(esquina!=null)
				streetInfoTxt.setText(Html.fromHtml("<b>"+streetInfo+"</b>"+"<small>"+lot.getCorner()+"</small>"));
				else {								streetInfoTxt.setText(Html.fromHtml("<b>"+streetInfo+"</b>"+""));
				}


				String state = lot.getState();
				// Known states are matched ignoring case. Any other state, including null, falls
				// through to the closed icon, because equalsIgnoreCase returns false for null.
				if( "lowCapacity".equalsIgnoreCase(state) ){
					imgParking.setImageResource(R.drawable.parking_lot_circle_low_capacity);
				}else if( "middleCapacity".equalsIgnoreCase(state) ){
					imgParking.setImageResource(R.drawable.parking_lot_circle_middle_capacity);
				}else if( "highCapacity".equalsIgnoreCase(state) ){
					imgParking.setImageResource(R.drawable.parking_lot_circle_high_capacity);
				}else if( "noInfo".equalsIgnoreCase(state) ){
					imgParking.setImageResource(R.drawable.parking_lot_circle_no_info);
				}else{
					imgParking.setImageResource(R.drawable.parking_lot_circle_closed);
				}
		}




		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are group and child positions, reported as stable.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}	
}
