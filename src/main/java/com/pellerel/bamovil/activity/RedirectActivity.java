package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.dao.BicycleStationDao;
import com.pellerel.bamovil.dao.BikePathDao;
import com.pellerel.bamovil.dao.DatabaseRegistry;
import com.pellerel.bamovil.dao.ParkingLotDao;
import com.pellerel.bamovil.dao.ReportDao;
import com.pellerel.bamovil.dao.SubwayLineDao;
import com.pellerel.bamovil.registry.BicycleStationRegistry;
import com.pellerel.bamovil.registry.BikePathRegistry;
import com.pellerel.bamovil.registry.ParkingLotRegistry;
import com.pellerel.bamovil.registry.ReportRegistry;
import com.pellerel.bamovil.registry.SubwayLineRegistry;
import com.pellerel.bamovil.service.LocationService;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.service.PollingService;

import java.util.List;

import model.BikePath;
import model.ParkingLot;
import model.Poi;

/**
 * If you need to  do something before opening the map, (like downloading new
 * data), you can do it from this activity
 */
public class RedirectActivity extends Activity {
	
	/**
	 * Set once the activity pauses and never cleared. If the pause comes before the task's
	 * onPreExecute, the loading dialog is never shown.
	 */
	private boolean inBackground;
	
	public static final String SHOW_CONNECTIVITY_ERROR = "showConnectivityError";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//force to start the location service in order to present notifications
		LocationService.getInstance().startProviders();
		
		// Loading runs off the main thread. The task finishes this activity when loading is done,
		// so this screen only shows while data loads.
		new LoadAppInfoAsyncTask().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A Flurry session opens here and closes in onStop, so each visible period counts as one
		// session.
		FlurryAgent.onStartSession(this, ExitApplication.getFlurryAPIKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		inBackground = true;
	}

	/**
	 * Task used to load application data in background and then redirect the user to 
	 * main app screen (MapActivity)
	 *
	 */
	private class LoadAppInfoAsyncTask extends AsyncTask<Void, Void, Void>{

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(RedirectActivity.this);
			progressDialog.setMessage(getString(R.string.generic_loading_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			
			// Showing a dialog for a paused activity can throw. So it is skipped when paused, any
			// remaining failure is ignored, and loading still goes on.
			if (!inBackground){
				try {
					progressDialog.show();
				} catch (Exception e) { }
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Dismiss can fail if the activity window is already gone. The error is logged and
				// the redirect continues.
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.e("RedirectActivity", "View not attached to window manager");
			}
			
			//starts polling service
			startService(new Intent(RedirectActivity.this, PollingService.class));

			try {
				//opens the MapActivity, or the welcome screen until its button was pressed once
				boolean primeraVez = "S".equals(PersistenceService.pedirValor(PersistenceService.PRIMERA_VEZ));
				Intent intent = new Intent(RedirectActivity.this, primeraVez ? BienvenidaActivity.class : MapActivity.class);
				startActivity(intent);
	
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs even if starting MapActivity failed. Finishing removes this screen from the
			// back stack, so Back from the map does not return here.
			finish();
		}
		
		/**
		 * The database must exist before any DAO reads from it, so createDataBase comes first.
		 * Nothing is caught here, so a failed read stops the task before the redirect.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			
			//create embebed database
			DatabaseRegistry.getInstance().createDataBase();
			
			//load bike paths from dabatabase to registry
			BikePathDao bikePathDao = new BikePathDao(RedirectActivity.this);
			List<BikePath> bikePaths = bikePathDao.getAll();

			//add bikePaths to the registry
			BikePathRegistry.getInstance().replaceAll(bikePaths);

			//load bicycle stations from dabatabase and add them to the registry
			BicycleStationDao bicycleStationDao= new BicycleStationDao(RedirectActivity.this);
			BicycleStationRegistry.getInstance().replaceAll(bicycleStationDao.getAll());
			
			//load subway station lines from dabatabase and add them to the registry
			SubwayLineDao subwayLineDao = new SubwayLineDao(RedirectActivity.this);
			SubwayLineRegistry.getInstance().addAll(subwayLineDao.getAll());
			
			//load parking lots from dabatabase to registry
			ParkingLotDao parkingLotDao = new ParkingLotDao(RedirectActivity.this);
			List<ParkingLot> parkingLots = parkingLotDao.getAll();
			
			//add parking lot to the registry
			ParkingLotRegistry.getInstance().replaceAll(parkingLots);
			
			//load reports from dabatabase to registry
			ReportDao reportDao= new ReportDao(RedirectActivity.this);
			List<Poi> reports = reportDao.getAll();

			//add reports to the registry 
			ReportRegistry.getInstance().addAllFromDb(reports);
			
			return null;
		}
		
	}
}
