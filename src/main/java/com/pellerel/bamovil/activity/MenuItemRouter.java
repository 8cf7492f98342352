package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.CustomMenu;
import com.pellerel.bamovil.adapter.CustomMenuItem;

/**
 * Opens the screen of the item chosen in a popup menu of the header screens, and of the older map
 * for the items it does not handle itself.
 */
public class MenuItemRouter implements CustomMenu.OnMenuItemSelectedListener {

	/**
	 * Extra that asks the map to run its report flow.
	 */
	public static final String REPORTAR = "reportar";

	private final Activity activity;

	public MenuItemRouter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		int id = selection.getId();
		Intent intent;
		if (id == R.id.menu_more) {
			intent = new Intent(activity, MenuActivity.class);
		} else if (id == R.id.menu_parking_lot) {
			// The lots are listed nearest first from where the map looks: the map sets it when it
			// starts, on its own position or its fallback point.
			LatLng from = MapActivity.mapLocation;
			intent = new Intent(activity, ParkingListActivity.class);
			intent.putExtra("lat", from.latitude);
			intent.putExtra("lng", from.longitude);
		} else if (id == R.id.menu_traffic) {
			// The map runs the report flow, so a login or profile screen returns to it.
			intent = new Intent(activity, MapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(REPORTAR, true);
		} else if (id == R.id.menu_subway_timesheep || id == R.id.menu_subway_prices) {
			intent = new Intent(activity, FilterListActivity.class);
			intent.putExtra(FilterListActivity.LIST_TYPE_KEY, id == R.id.menu_subway_prices
					? FilterListActivity.TYPE_SUBWAY_PRICES : FilterListActivity.TYPE_SUBWAY_TIMESHEET);
		} else if (id == R.id.menu_bicycle_timesheep || id == R.id.menu_bicycle_service || id == R.id.menu_metrobus_service) {
			intent = new Intent(activity, StaticInfoActivity.class);
			intent.putExtra(StaticInfoActivity.INFO_SCREEN_KEY, id == R.id.menu_bicycle_timesheep ? StaticInfoActivity.INFO_BICYCLE_TIMESHEET
					: id == R.id.menu_bicycle_service ? StaticInfoActivity.INFO_BICYCLE_SERVICE : StaticInfoActivity.INFO_METROBUS_SERVICE);
		} else {
			return;
		}
		activity.startActivity(intent);
	}
}
