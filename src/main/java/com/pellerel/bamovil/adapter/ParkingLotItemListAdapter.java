/*
 * Fills parking-lot rows from the shared MapActivity.tempParkingLotPois list and reuses inflated
 * rows through a ViewHolder kept in each row's tag. getView inflates or recycles a row and passes
 * the item to showParkingLot. showParkingLot derives the capacity text, the price text and a state
 * icon from the lot's state string and its hourly rate. Because rows are recycled, showParkingLot
 * sets visibility explicitly instead of relying on the layout defaults.
 */
package com.pellerel.bamovil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.MapActivity;

import model.ParkingLot;

public class ParkingLotItemListAdapter extends ArrayAdapter<ParkingLot> {

	/**
	 * Caches a row's child views once, when the row is inflated, so later bindings skip
	 * findViewById.
	 */
	static class ViewHolder {
		public ImageView state;
		public TextView streetInfo;
		public TextView capacity;
		public TextView price;
		public ImageView dollarSign;
		public TextView carText;
		public View layout;
	}

	private LayoutInflater layoutInflater;

	public ParkingLotItemListAdapter(Context context) {
		// The adapter reads its items from that static list in MapActivity and does not take a
		// list of its own.
		super(context, 0, MapActivity.tempParkingLotPois);
		layoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is available for reuse, so a new row is inflated and its
		// holder is built and stored as the tag. Otherwise the holder stored earlier is read back.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.parking_lot_list_item, null);
			holder = new ViewHolder();
			holder.state = (ImageView) convertView
					.findViewById(R.id.parking_lot_state_img);
			holder.streetInfo = (TextView) convertView
					.findViewById(R.id.parking_lot_street_info);
			holder.capacity = (TextView) convertView
					.findViewById(R.id.parking_lot_capacity);
			holder.price = (TextView) convertView
					.findViewById(R.id.parking_lot_price);
			holder.dollarSign = (ImageView) convertView
					.findViewById(R.id.parking_lot_dollar_sign);
			holder.carText = (TextView) convertView
					.findViewById(R.id.parking_lot_cars);
			holder.layout = convertView
					.findViewById(R.id.parking_lot_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		showParkingLot(getItem(position), holder, position);

		return convertView;
	}

	/**
	 * Works in three steps: the capacity text from the state ("noInfo", "closed" or the free-place
	 * count), then the price text from the hourly rate (a rate of 0 means no info), then the icon.
	 * For example, a "lowCapacity" lot with 12 places at rate 5 gets "12 " plus the places string,
	 * "$5 " plus the per-hour string, and the low-capacity circle.
	 */
	private void showParkingLot(ParkingLot parkingLot, final ViewHolder holder,
			int position) {
		holder.layout.setBackgroundColor(ExitApplication.get().getResources()
				.getColor(R.color.listItemDark));
		boolean dataEmpty = false;
		StringBuffer freePlaces = new StringBuffer();
		// State matching here is case-sensitive, unlike the icon choice below, which ignores case.
		if (parkingLot.getState().equals("noInfo")) {
			freePlaces.append(ExitApplication.get().getString(
					R.string.parking_lot_amount_no_info));
			holder.dollarSign.setVisibility(View.GONE);
			holder.carText.setVisibility(View.GONE);
			holder.price.setVisibility(View.GONE);
			// dataEmpty stops the visibility block below from showing the price again for a noInfo
			// lot, even when its rate is nonzero.
			dataEmpty = true;
		} else if (parkingLot.getState().equals("closed")) {
			freePlaces.append(ExitApplication.get().getString(
					R.string.parking_lot_closed));
		} else {
			freePlaces.append(parkingLot.getAvailablePlaces());
			freePlaces.append(" ");
			freePlaces.append(ExitApplication.get().getString(
					R.string.parking_lot_text_places));
		}

		StringBuffer priceDesc = new StringBuffer("");
		if (parkingLot.getRatePerHour() == 0) {
			priceDesc.append(ExitApplication.get().getString(
					R.string.parking_lot_no_info));
			holder.dollarSign.setVisibility(View.GONE);
			holder.carText.setVisibility(View.GONE);
		} else {
			priceDesc.append("$");
			priceDesc.append(String.valueOf(parkingLot.getRatePerHour()));
			priceDesc.append(" ");
			priceDesc.append(ExitApplication.get().getString(
					R.string.parking_lot_per_hour));
		}
		// The closed circle is the fallback, so "closed" and any unrecognized state both get it.
		int id = R.drawable.parking_lot_circle_closed;
		String state = parkingLot.getState();
		if ("lowCapacity".equalsIgnoreCase(state)) {
			id = R.drawable.parking_lot_circle_low_capacity;
		} else if ("middleCapacity".equalsIgnoreCase(state)) {
			id = R.drawable.parking_lot_circle_middle_capacity;
		} else if ("highCapacity".equalsIgnoreCase(state)) {
			id = R.drawable.parking_lot_circle_high_capacity;
		} else if ("noInfo".equalsIgnoreCase(state)) {
			id = R.drawable.parking_lot_circle_no_info;
		}
		// Visibility is restored explicitly because a recycled row may still have these views
		// hidden by an earlier noInfo item; a zero rate keeps the dollar sign and car text hidden.
		if (!dataEmpty) {
			holder.dollarSign.setVisibility(parkingLot.getRatePerHour() == 0 ? View.GONE : View.VISIBLE);
			holder.carText.setVisibility(parkingLot.getRatePerHour() == 0 ? View.GONE : View.VISIBLE);
			holder.price.setText(priceDesc.toString());
			holder.price.setVisibility(View.VISIBLE);
		}

		holder.state.setImageResource(id);
		holder.capacity.setText(freePlaces.toString());
		String address = parkingLot.getStreetInfo();
		// With a corner, the address is formatted from the street_and_corner string using street
		// and corner as arguments. Without one, the street info is shown as is.
		if (parkingLot.getCorner() != null) {
			address = ExitApplication.get().getString(
					R.string.street_and_corner, parkingLot.getStreetInfo(),
					parkingLot.getCorner());
		}
		holder.streetInfo.setText(address);

	}
}
