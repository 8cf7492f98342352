/*
 * List-based counterpart of the shared header and popup screen. onCreate inflates exit_list_view
 * and calls initHeader itself, so subclasses only supply data through setAdapter. That adapter is
 * attached to the list on each onStart. Only a Flurry session is opened here, with no Google
 * Analytics tracking. Each header button closes an open popup before navigating, and
 * setCurrentFilter also resets the metrobus button and falls back to traffic for unmatched
 * filters.
 */
package com.pellerel.bamovil.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.CustomMenu;
import com.pellerel.bamovil.adapter.CustomMenuItem;

import java.util.ArrayList;

public abstract class BaseListActivity extends ListActivity {

	// menu ids
	public static final int MENU_ITEM_1 = 0x0001;
	public static final int MENU_ITEM_2 = 0x0002;
	public static final int MENU_ITEM_3 = 0x0003;
	public static final int MENU_ITEM_4 = 0x0004;

	private TextView headerTitle;
	private Button header_flight;
	private Button trafficButton;
	private Button metrobusButton;
	private Button subwayButton;
	private Button bikeButton;
	private Button flightButton;
	/**
	 * Holds the last value given to setCurrentFilter and is 0 until then; loadMenuItems reads it
	 * to pick the entries.
	 */
	private int currentFilter;

	/**
	 * Built at the start of onCreate, before the header listeners that reference it exist.
	 */
	private CustomMenu mMenu;

	/**
	 * Nothing in this class sets it except setParentView, so a subclass must call that before
	 * doMenu shows the popup.
	 */
	private View parentView;
	/**
	 * Held until onStart attaches it to listView; it is null if setAdapter was never called.
	 */
	private ListAdapter adapter;
	private ListView listView;

	public int getCurrentFilter() {
		return currentFilter;
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * The layout is set before the list and header lookups, which would otherwise find no views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMenu = new CustomMenu(this, new MenuItemRouter(this), getLayoutInflater());

		setContentView(R.layout.exit_list_view);

		listView = (ListView) findViewById(android.R.id.list);

		initHeader();

		IntentFilter showIntentFilter = new IntentFilter();
		showIntentFilter.addAction("exitLogoutIntent");
		// Registration is paired with unregisterReceiver in onDestroy; skipping this super call
		// would make that unregister throw.
		registerReceiver(broadcastReceiver, showIntentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-attached on every start, so an adapter passed to setAdapter later takes effect the
		// next time the screen becomes visible.
		listView.setAdapter(adapter);
		FlurryAgent.onStartSession(this, ExitApplication.getFlurryAPIKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	protected void setHeaderTitle(String title) {
		headerTitle.setText(title);
	}

	protected void setHeaderTitle(int resource) {
		headerTitle.setText(this.getString(resource));
	}

	private void initHeader() {
		headerTitle = (TextView) findViewById(R.id.header_text);
		flightButton = (Button) findViewById(R.id.header_flight);
		flightButton.setVisibility(View.VISIBLE);
		flightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes the custom popup if it is open before starting the flights screen.
				if (mMenu != null && mMenu.isShowing())
					mMenu.hide();

				Intent i = new Intent(BaseListActivity.this,
						InfovuelosActivity.class);
				startActivity(i);

			}
		});

		trafficButton = (Button) findViewById(R.id.header_traffic);
		trafficButton.setVisibility(View.VISIBLE);
		trafficButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mMenu != null && mMenu.isShowing())
					mMenu.hide();

				Intent i = new Intent(BaseListActivity.this, MapActivity.class);
				i.putExtra("currentFilterKey", MapActivity.FILTER_TRAFFIC);
				// The filter travels back under currentFilterKey with RESULT_FILTER_CHANGED;
				// finish delivers it to the activity that started this one for a result.
				setResult(MapActivity.RESULT_FILTER_CHANGED, i);
				finish();
			}
		});

		subwayButton = (Button) findViewById(R.id.header_subway);
		subwayButton.setVisibility(View.VISIBLE);
		subwayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mMenu != null && mMenu.isShowing())
					mMenu.hide();

				Intent i = new Intent(BaseListActivity.this, MapActivity.class);
				i.putExtra("currentFilterKey", MapActivity.FILTER_PUBLIC_TRANSPORT);
				setResult(MapActivity.RESULT_FILTER_CHANGED, i);
				finish();
			}
		});

		bikeButton = (Button) findViewById(R.id.header_bike);
		bikeButton.setVisibility(View.VISIBLE);
		bikeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mMenu != null && mMenu.isShowing())
					mMenu.hide();

				Intent i = new Intent(BaseListActivity.this, MapActivity.class);
				i.putExtra("currentFilterKey", MapActivity.FILTER_BIKE);
				setResult(MapActivity.RESULT_FILTER_CHANGED, i);
				finish();

			}
		});

		metrobusButton = (Button) findViewById(R.id.header_metrobus);
		metrobusButton.setVisibility(View.VISIBLE);
		metrobusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mMenu != null && mMenu.isShowing())
					mMenu.hide();

				Intent i = new Intent(BaseListActivity.this, MapActivity.class);
				i.putExtra("currentFilterKey", MapActivity.FILTER_PUBLIC_TRANSPORT);
				setResult(MapActivity.RESULT_FILTER_CHANGED, i);
				finish();

			}
		});

	}

	/**
	 * Resets all four mode buttons to their normal clickable look, including metrobus with its off
	 * drawable. It then marks the chosen filter selected and unclickable, and any filter other
	 * than bike highlights traffic. FILTER_PUBLIC_TRANSPORT, for example, falls to the default
	 * branch and shows the traffic title.
	 */
	protected void setCurrentFilter(int filter) {
		trafficButton
				.setBackgroundResource(R.drawable.traffic_button_background);
		trafficButton.setClickable(true);
		subwayButton.setBackgroundResource(R.drawable.subway_button_background);
		subwayButton.setClickable(true);
		bikeButton.setBackgroundResource(R.drawable.bike_button_background);
		bikeButton.setClickable(true);
		metrobusButton.setBackgroundResource(R.drawable.header_metrobus_off);
		metrobusButton.setClickable(true);

		this.currentFilter = filter;
		Log.i("filter", String.valueOf(filter));
		closeOptionsMenu();

		switch (filter) {
		case MapActivity.FILTER_TRAFFIC:
			trafficButton
					.setBackgroundResource(R.drawable.traffic_button_selected);
			trafficButton.setClickable(false);
			headerTitle.setText(R.string.header_traffic_title);
			break;
		case MapActivity.FILTER_BIKE:
			bikeButton.setBackgroundResource(R.drawable.bike_button_selected);
			bikeButton.setClickable(false);
			headerTitle.setText(R.string.header_bikepath_title);
			break;
		// Unmatched filters, public transport and parking lot among them, are shown as traffic.
		default:
			trafficButton
					.setBackgroundResource(R.drawable.traffic_button_selected);
			trafficButton.setClickable(false);
			headerTitle.setText(R.string.header_traffic_title);
			break;
		}

	}

	/**
	 * Only stores the adapter; it reaches the ListView on the next onStart.
	 */
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Chooses entries per filter exactly as the activity base does. Traffic or parking lot gives
	 * user report and parking lot, bike gives timetable and service, and public transport gives
	 * timetable and prices. The more entry is always appended last.
	 */
	protected void loadMenuItems() {
		ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();

		// ***** solo se cargan estos items con el filtro de trafico (0) o con el filtro 3 *****
		if (getCurrentFilter() == MapActivity.FILTER_TRAFFIC
				|| getCurrentFilter() == MapActivity.FILTER_PARKING_LOT) {
			CustomMenuItem cmi = new CustomMenuItem();
			cmi.setCaption(getString(R.string.menu_traffic_user_report));
			cmi.setImageResourceId(R.drawable.nmenu_user_report_off);
			cmi.setImageResourceIdFocus(R.drawable.nmenu_user_repor);
			cmi.setId(R.id.menu_traffic);
			menuItems.add(cmi);

			CustomMenuItem cmi1 = new CustomMenuItem();
			cmi1.setCaption(getString(R.string.menu_parking_lot));
			cmi1.setImageResourceId(R.drawable.nmenu_parking_lot_off);
			cmi1.setImageResourceIdFocus(R.drawable.nmenu_parking_lot);
			cmi1.setId(R.id.menu_parking_lot);
			menuItems.add(cmi1);
		}

		// ***** solo se cargan los otros items si es el filtro de bicis *****
		if (getCurrentFilter() == MapActivity.FILTER_BIKE) {
			CustomMenuItem cmi = new CustomMenuItem();
			cmi.setCaption(getString(R.string.menu_timesheet));
			cmi.setImageResourceId(R.drawable.nmenu_hour_off);
			cmi.setImageResourceIdFocus(R.drawable.nmenu_hour);
			cmi.setId(R.id.menu_bicycle_timesheep);
			menuItems.add(cmi);

			CustomMenuItem cmi1 = new CustomMenuItem();
			cmi1.setCaption(getString(R.string.menu_service));
			cmi1.setImageResourceId(R.drawable.nmenu_service_off);
			cmi1.setImageResourceIdFocus(R.drawable.nmenu_service);
			cmi1.setId(R.id.menu_bicycle_service);
			menuItems.add(cmi1);
		}

		// ***** solo se cargan los otros items si es el filtro de subte *****
		if (getCurrentFilter() == MapActivity.FILTER_PUBLIC_TRANSPORT) {
			CustomMenuItem cmi = new CustomMenuItem();
			cmi.setCaption(getString(R.string.menu_timesheet));
			cmi.setImageResourceId(R.drawable.nmenu_hour_off);
			cmi.setImageResourceIdFocus(R.drawable.nmenu_hour);
			cmi.setId(R.id.menu_subway_timesheep);
			menuItems.add(cmi);

			CustomMenuItem cmi1 = new CustomMenuItem();
			cmi1.setCaption(getString(R.string.menu_subway_prices));
			cmi1.setImageResourceId(R.drawable.nmenu_price_off);
			cmi1.setImageResourceIdFocus(R.drawable.nmenu_price);
			cmi1.setId(R.id.menu_subway_prices);
			menuItems.add(cmi1);
		}

		// ***** Menu item visible siempre *****
		CustomMenuItem cmi6 = new CustomMenuItem();
		cmi6.setCaption(getString(R.string.header_more_title));
		cmi6.setImageResourceId(R.drawable.nmenu_more_off);
		cmi6.setImageResourceIdFocus(R.drawable.nmenu_more);
		cmi6.setId(R.id.menu_more);
		menuItems.add(cmi6);

		// While the popup is showing, the freshly built list is discarded.
		if (!mMenu.isShowing())
			try {
				mMenu.setMenuItems(menuItems);
			} catch (Exception e) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Menu mal cargado!");
				alert.setMessage(e.getMessage());

				alert.show();
			}
	}

	/**
	 * Toggles the popup against the view stored by setParentView.
	 */
	protected void doMenu() {
		if (mMenu.isShowing()) {
			mMenu.hide();
		} else {
			mMenu.show(getParentView());
		}
	}

	/**
	 * Reloads entries and, if the popup is open, hides and re-shows it so it lays out again for
	 * the new configuration.
	 */
	protected void refreshMenu() {
		loadMenuItems();
		if (mMenu.isShowing()) {
			mMenu.hide();
			mMenu.show(getParentView());
		}
	}

	public View getParentView() {
		return parentView;
	}

	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	/**
	 * Called only for configuration changes the activity declares it handles, so the popup is
	 * rebuilt without a restart.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		refreshMenu();

	}

}
