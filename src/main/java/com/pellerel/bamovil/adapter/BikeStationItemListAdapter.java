/*
 * Supplies list rows for bicycle stations, backed by MapActivity's static tempBikeStations list.
 * getView builds or recycles a row and keeps its child views in a ViewHolder stored as the row's
 * tag. showPoi then fills that holder from the station at the position: an icon from the state
 * string, the name, the street info and an availability line.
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

import model.BicycleStation;

/**
 * Adapter del list view de las estaciones de bicicletas
 */
public class BikeStationItemListAdapter extends ArrayAdapter<BicycleStation> {

	private LayoutInflater layoutInflater;

	public BikeStationItemListAdapter(final Context context) {
		// The resource id 1 goes to the superclass but is not inflated here, because getView
		// builds rows from its own layout.
		super(context, 1, MapActivity.tempBikeStations);

		layoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public void onDestroy() {

	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;

		// A recycled row already carries its holder in the tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (view == null) {

			view = layoutInflater.inflate(R.layout.bike_station_list_item, null);
			holder = new ViewHolder();
			holder.state = (ImageView) view.findViewById(R.id.bike_station_state_img);
			holder.streetInfo = (TextView) view.findViewById(R.id.bike_station_street_info);
			holder.capacity = (TextView) view.findViewById(R.id.bike_station_capacity);
			holder.stationName = (TextView) view.findViewById(R.id.bike_station_name);
			holder.layout = view.findViewById(R.id.bike_station_item);
			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();

		}

		showPoi(getItem(position), holder, position);

		return view;
	}

	/**
	 * Muestra los datos de la estacion de bicicletas
	 * 
	 * @param item
	 * @param holder
	 * @param position
	 */
	private void showPoi(final BicycleStation item, final ViewHolder holder, final int position) {

		// Every field and the background are set on each call, because a recycled row still shows
		// whatever station it last held.
		holder.layout.setBackgroundColor(ExitApplication.get().getResources().getColor(R.color.listItemDark));
		int bikesAvailables = item.getBikesAvailables();
		// The closed circle is the default, so "closed", null or any state not matched below keeps
		// it; matching ignores case.
		int capacityDrawable = R.drawable.bike_station_circle_closed;
    String capacityText;
    String state = item.getState();

    if("noCapacity".equalsIgnoreCase(state)) {
      capacityDrawable = R.drawable.bike_station_circle_no_capacity;
    } else if("lowCapacity".equalsIgnoreCase(state)) {
      capacityDrawable = R.drawable.bike_station_circle_low_capacity;
    } else if("middleCapacity".equalsIgnoreCase(state)) {
      capacityDrawable = R.drawable.bike_station_circle_middle_capacity;
    } else if("highCapacity".equalsIgnoreCase(state)) {
      capacityDrawable = R.drawable.bike_station_circle_high_capacity;
    }

		// Unlike the icon match, this comparison is case-sensitive. "closed" shows the closed
		// string, while "lowCapacity" with 3 bikes shows "3 " followed by the availables string.
		if ("closed".equals(item.getState())) {
			capacityText = ExitApplication.get().getString(R.string.bike_station_closed);
		} else {
			StringBuffer capacityAmount = new StringBuffer(String.valueOf(bikesAvailables));
			capacityAmount.append(" ");
			capacityAmount.append(ExitApplication.get().getString(R.string.bike_station_item_availables));
			capacityText = capacityAmount.toString();
		}

		holder.state.setImageDrawable(ExitApplication.get().getResources().getDrawable(capacityDrawable));
		holder.stationName.setText(item.getName());
		holder.capacity.setText(capacityText);
		holder.streetInfo.setText(item.getStreetInfo());
	}

	static class ViewHolder {
		public ImageView state;
		public TextView stationName, streetInfo, capacity;
		public View layout;
	}
}
