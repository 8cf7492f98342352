/*
 * Abstract base for screens that share a header bar of transport-mode buttons and a CustomMenu
 * popup. onCreate builds the menu with a MenuItemRouter and registers a receiver that finishes the
 * screen on the exitLogoutIntent broadcast; onDestroy unregisters it. onStart and onStop open and
 * close Google Analytics and Flurry sessions. Subclasses must call initHeader after setting their
 * layout before any header method. A mode button hands its filter back as a RESULT_FILTER_CHANGED
 * result and finishes, and loadMenuItems chooses menu entries from the current filter.
 */
package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.CustomMenu;
import com.pellerel.bamovil.adapter.CustomMenuItem;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity {
	// menu ids
	public static final int MENU_ITEM_1 = 0x0001;
	public static final int MENU_ITEM_2 = 0x0002;
	public static final int MENU_ITEM_3 = 0x0003;
	public static final int MENU_ITEM_4 = 0x0004;

	/**
	 * Assigned only by initHeader, so both setHeaderTitle overloads and setCurrentFilter need
	 * initHeader to have run first.
	 */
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
	 * Created in both onCreate overloads; doMenu, loadMenuItems and refreshMenu all assume one of
	 * them ran.
	 */
	private CustomMenu mMenu;

	/**
	 * Anchor view for mMenu.show. Only the two-argument onCreate or setParentView set it,
	 * otherwise it stays null.
	 */
	private View parentView;

	public int getCurrentFilter() {
		return currentFilter;
	}

	/**
	 * Any exitLogoutIntent broadcast finishes this screen, so one broadcast closes each open
	 * screen that registered here.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Registration is paired with unregisterReceiver in onDestroy; if a subclass skips this super
	 * call, that unregister throws IllegalArgumentException.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMenu = new CustomMenu(this, new MenuItemRouter(this), getLayoutInflater());
		IntentFilter showIntentFilter = new IntentFilter();
		showIntentFilter.addAction("exitLogoutIntent");
		registerReceiver(broadcastReceiver, showIntentFilter);
	}

	/**
	 * Same as the one-argument form, but also stores the menu anchor view so doMenu can show the
	 * popup without a separate setParentView call.
	 */
	protected void onCreate(Bundle savedInstanceState, View parent) {
		super.onCreate(savedInstanceState);
		mMenu = new CustomMenu(this, new MenuItemRouter(this), getLayoutInflater());
		IntentFilter showIntentFilter = new IntentFilter();
		showIntentFilter.addAction("exitLogoutIntent");
		setParentView(parent);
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
		// Inicia el registro de estadísticas de uso en Google Analytics.
		EasyTracker.getInstance(this).activityStart(this);

		// Inicia la sesión de Flurry asociada a esta actividad.
		FlurryAgent.onStartSession(this, ExitApplication.getFlurryAPIKey());

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Termina el registro de estadísticas de uso en Google Analytics.
		EasyTracker.getInstance(this).activityStop(this);

		// Ends the Flurry session opened in onStart; each start must stay matched by this end.
		FlurryAgent.onEndSession(this);
	}

	protected void setHeaderTitle(String title) {
		headerTitle.setText(title);
	}

	protected void setHeaderTitle(int resource) {
		headerTitle.setText(this.getString(resource));
	}

	/**
	 * Looks up views by id, so it must run after setContentView. It shows five header buttons:
	 * flight opens InfovuelosActivity on top, while the mode buttons close this screen and return
	 * the chosen filter.
	 */
	protected void initHeader() {
		headerTitle = (TextView) findViewById(R.id.header_text);
		flightButton = (Button) findViewById(R.id.header_flight);
		flightButton.setVisibility(View.VISIBLE);
		flightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(BaseActivity.this,
						InfovuelosActivity.class);
				startActivity(i);

			}
		});

		trafficButton = (Button) findViewById(R.id.header_traffic);
		trafficButton.setVisibility(View.VISIBLE);
		trafficButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(BaseActivity.this, MapActivity.class);
				i.putExtra("currentFilterKey", MapActivity.FILTER_TRAFFIC);
				// The filter travels in the result intent under currentFilterKey; finish delivers
				// it to the activity that started this one for a result.
				setResult(MapActivity.RESULT_FILTER_CHANGED, i);
				finish();
			}
		});

		metrobusButton = (Button) findViewById(R.id.header_metrobus);
		metrobusButton.setVisibility(View.VISIBLE);
		metrobusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(BaseActivity.this, MapActivity.class);
				i.putExtra("currentFilterKey", MapActivity.FILTER_PUBLIC_TRANSPORT);
				setResult(MapActivity.RESULT_FILTER_CHANGED, i);
				finish();
			}
		});

		subwayButton = (Button) findViewById(R.id.header_subway);
		subwayButton.setVisibility(View.VISIBLE);
		subwayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(BaseActivity.this, MapActivity.class);
				// Sends the same FILTER_PUBLIC_TRANSPORT value as the metrobus button.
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

				Intent i = new Intent(BaseActivity.this, MapActivity.class);
				i.putExtra("currentFilterKey", MapActivity.FILTER_BIKE);
				setResult(MapActivity.RESULT_FILTER_CHANGED, i);
				finish();

			}
		});

	}
	
	/**
	 * GONE removes the buttons from layout entirely instead of leaving blank space; the button
	 * fields must already be set by initHeader.
	 */
	public void hideHeaderButtons() {
		trafficButton.setVisibility(Button.GONE);
		subwayButton.setVisibility(Button.GONE);
		bikeButton.setVisibility(Button.GONE);
		metrobusButton.setVisibility(Button.GONE);
		flightButton.setVisibility(Button.GONE);
	}

	/**
	 * Resets traffic, subway and bike to their normal clickable look, then marks the chosen one
	 * selected and unclickable so tapping it again does nothing. FILTER_BIKE, for example, gives
	 * the bike button its selected drawable and shows the bikepath title. Any other unmatched
	 * filter leaves all three normal and keeps the current title.
	 */
	protected void setCurrentFilter(int filter) {
		trafficButton.setBackgroundResource(R.drawable.traffic_button_background);
		trafficButton.setClickable(true);
		subwayButton.setBackgroundResource(R.drawable.subway_button_background);
		subwayButton.setClickable(true);
		bikeButton.setBackgroundResource(R.drawable.bike_button_background);
		bikeButton.setClickable(true);

		this.currentFilter = filter;
		closeOptionsMenu();

		switch (filter) {
		case MapActivity.FILTER_TRAFFIC:
			trafficButton
					.setBackgroundResource(R.drawable.traffic_button_selected);
			trafficButton.setClickable(false);
			headerTitle.setText(R.string.header_traffic_title);
			break;
		case MapActivity.FILTER_BIKE:
			bikeButton
					.setBackgroundResource(R.drawable.bike_button_selected);
			bikeButton.setClickable(false);
			headerTitle.setText(R.string.header_bikepath_title);
			break;
		}

	}

	/**
	 * Builds the popup entries from the current filter. Traffic or parking lot adds user report
	 * and parking lot, bike adds timetable and service, and public transport adds timetable and
	 * prices. The more entry is always last, so FILTER_BIKE yields three items.
	 */
	protected void loadMenuItems() {

		ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();

		// ***** solo se cargan estos items con el filtro de trafico (0) o con el filtro 3 *****
		if (getCurrentFilter() == MapActivity.FILTER_TRAFFIC || getCurrentFilter() == MapActivity.FILTER_PARKING_LOT) {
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

		// The list is replaced only while the popup is closed; if it is showing, the new list is
		// dropped.
		if (!mMenu.isShowing())
			try {
				mMenu.setMenuItems(menuItems);
			}
			catch(Exception e) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);  
				alert.setTitle("Menu mal cargado!");  
				alert.setMessage(e.getMessage());  

				alert.show(); 
			}
	}

	/**
	 * Toggles the popup; showing it relies on the parent view having been set.
	 */
	protected void doMenu() {
		if (mMenu.isShowing()) {
			mMenu.hide();
		} else {
			mMenu.show(getParentView());
		}
	}

	/**
	 * Reloads entries, then hides and re-shows an open popup so it lays out again against the
	 * parent view.
	 */
	private void refreshMenu() {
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
	 * Runs only for configuration changes the activity declares it handles itself, so the popup is
	 * rebuilt without the activity restarting.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		refreshMenu();
	}
}
