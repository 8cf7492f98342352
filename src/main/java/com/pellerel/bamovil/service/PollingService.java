/*
 * Keeps in-memory registries and local DAO tables of map points of interest filled from a REST
 * API, loading only the category picked by the current filter. On create it clears the stored
 * last-modified markers, schedules a timer and starts one full load. Every load runs in a
 * LoadPoisAsyncTask, which reads currentFilter when it runs, broadcasts show and dismiss
 * loading-dialog intents, and calls the fetch method for that category. The traffic, bike and
 * subway-route fetchers send a last-modified marker only when their registry already holds data,
 * so an empty registry is asked for in full. Bound clients get a PollingBinder and switch category
 * through setCurrentFilter.
 */
package com.pellerel.bamovil.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.MapViewActivity;
import com.pellerel.bamovil.dao.BicycleStationDao;
import com.pellerel.bamovil.dao.BikePathDao;
import com.pellerel.bamovil.dao.ParkingLotDao;
import com.pellerel.bamovil.registry.BicycleStationRegistry;
import com.pellerel.bamovil.registry.BikePathRegistry;
import com.pellerel.bamovil.registry.MetrobusRegistry;
import com.pellerel.bamovil.registry.ParkingLotRegistry;
import com.pellerel.bamovil.registry.ReportRegistry;
import com.pellerel.bamovil.registry.SubwayLineRegistry;

import exception.UserAuthenticationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import model.BicycleStation;
import model.BikePath;
import model.MetrobusLine;
import model.MetrobusStation;
import model.ParkingLot;
import model.Poi;
import model.SubwayLine;
import model.TimeTable;

public class PollingService extends Service {

	/**
	 * Actions of the broadcasts sent when a load starts on an empty registry and when it ends;
	 * receivers must register for these exact strings.
	 */
	public static final String SHOW_DIALOG_INTENT = "showLoadingPOIsDialog";
	public static final String DISMISS_DIALOG_INTENT = "dismissLoadingPOIsDialog";
	
	/**
	 * Holds only the task started on create or by the latest filter change, so onDestroy and
	 * setCurrentFilter cancel only that one; timer-driven update tasks are not tracked.
	 */
	private LoadPoisAsyncTask loadAsyncTask;
	
	/**
	 * Read inside doInBackground rather than at task creation, so a task runs whatever filter is
	 * set when it starts its work.
	 */
	private int currentFilter = 0;

	/**
	 * Re-entry guards: a fetch that finds its flag set returns at once, so overlapping timer and
	 * filter tasks don't run the same download twice. Each flag is cleared after its try block, so
	 * a failed fetch does not block later ones.
	 */
	private boolean gettingSubwayLines;
	private boolean gettingSubwayTimeTables;
	private boolean gettingBikeStations;
	private boolean gettingBikePaths;
	private boolean gettingParkingLots;

	
	/**
	 * Timer period of one minute, and the interval between updates while the app is in the
	 * background, 30 minutes (30 ticks).
	 */
	private long updateTime = 60000;
	private long backgroundUpdateTime = 1800000;

	/**
	 * Background time counted in timer ticks; e.g. each background tick adds 60000, and on the
	 * 30th tick it reaches 1800000, an update runs and the count returns to 0.
	 */
	private long savedUpdateTime = 0;
	
	private Timer updateTimer;
	
	/**
	 * Cleared after the first traffic loading dialog, so that dialog shows at most once per
	 * service instance even if a later load finds the registry empty.
	 */
	public boolean showTrafficLoadingDialog = true;
	
	public void onCreate() {
		super.onCreate();
		// Resets the saved markers for reports, bike paths, bike stations, subway lines and subway
		// timetables so this run does not reuse markers from an earlier one; parking lots keep no
		// marker.
		PersistenceService.saveReportsLastModified(null);
		PersistenceService.saveBikepathLastModified(null);
		PersistenceService.saveBikeStationsLastModified(null);
		PersistenceService.saveSubwayLastModified(null);
		PersistenceService.saveSubwayTimesheetLastModified(null);
		loadAsyncTask = new LoadPoisAsyncTask(false);
		// The timer is scheduled before the first load starts, and its first tick comes 10 seconds
		// later, so it can overlap the initial load; the getting* flags keep the bike, parking and
		// subway-route downloads from running twice.
		getUpdates();
		loadAsyncTask.execute();
	}

	public void onDestroy() {
		// cancel(true) may interrupt a running doInBackground; cancelling the timer stops further
		// ticks, and purge drops the cancelled task from its queue.
		loadAsyncTask.cancel(true);
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer.purge();
		}
		super.onDestroy();
	}

	private void getUpdates() {
		TimerTask doAsyncTask = new TimerTask() {
			@Override
			public void run() {
				boolean update = false;
				// While the app is in the foreground every tick updates, and the background count
				// restarts from zero.
				if (applicationIsForeground()) {
					update = true;
					savedUpdateTime = 0;
				} else {
					savedUpdateTime = savedUpdateTime + updateTime;
					if (savedUpdateTime >= backgroundUpdateTime) {
						update = true;
						savedUpdateTime = 0;
					}
				}				
				if (update) {
					Log.d("PollingService", "Run timer task");
					try {
						// Update tasks skip the first traffic dialog and the subway route
						// download, refreshing only subway status. If the executor refuses the
						// task, this tick is logged and skipped.
						new LoadPoisAsyncTask(true).execute();
					} catch (RejectedExecutionException e) {
						Log.e("PollingService", "RejectedExecutionException");
					}
				}
			}
		};
		updateTimer = new Timer();
		// First run after 10 seconds, then one run every updateTime, each timed from when the
		// previous run actually ran.
		updateTimer.schedule(doAsyncTask, 10000, updateTime);
	}

	/**
	 * Cancels the current task and starts a full, non-update load for the new filter.
	 */
	public void setCurrentFilter(int currentFilter) {
		Log.d("PollingService", "currentFilter  = " + currentFilter);
		this.currentFilter = currentFilter;
		createLoadPoisAsyncTask();
	}

	/**
	 * A null result means nothing new, so the registry and the saved marker stay as they are; any
	 * exception is only logged.
	 */
	private void loadTrafficPOIs(int zoom) {
		ReportRegistry reportRegistry = ReportRegistry.getInstance();
		try {
			String lastModified = null;
			if (!reportRegistry.getAll().isEmpty()) {
				lastModified = PersistenceService.getReportsLastModified();
			}
			RestApiServiceImpl restApiService = RestApiServiceImpl.getInstance();
			Poi[] reports = restApiService.getTrafficState(zoom, lastModified);
			if (reports != null) {
				reportRegistry.addAll(Arrays.asList(reports));
				PersistenceService.saveReportsLastModified(restApiService.getTrafficLastModified());
			}
		} catch (Exception e) {
			Log.e("PollingService", "error getting traffic reports", e);
		}
	}  
	
	/**
	 * Stations are keyed by name: a name already stored is updated, a new one is saved. All names
	 * received are then passed to deleteStations, and the whole set goes to the registry.
	 */
	private void getBikeStations() {
		if (!gettingBikeStations) {
			gettingBikeStations = true;
			BicycleStationRegistry bicycleStationRegistry = BicycleStationRegistry.getInstance();
			try {
				ArrayList<BicycleStation> bicycleStations = bicycleStationRegistry.getAll();
				String lastModified= null;	
				if (bicycleStations != null && !bicycleStations.isEmpty()) {
					lastModified = PersistenceService.getBikeStationsLastModified();
				}
				RestApiServiceImpl restApiService = RestApiServiceImpl.getInstance();
				BicycleStation[] bikeStations = restApiService.getBikeStations(lastModified);
				if (bikeStations != null) {
					ArrayList<BicycleStation> bikeStationList = new ArrayList<BicycleStation>();
					BicycleStationDao bicycleStationDao = new BicycleStationDao(ExitApplication.get());
					List<String> stationNames = new ArrayList<String>();
					for (BicycleStation bicycleStation : bikeStations) {
						bikeStationList.add(bicycleStation);
						stationNames.add(bicycleStation.getName());
						if (!bicycleStationDao.exist(bicycleStation.getName())) {
							bicycleStationDao.save(bicycleStation);
						} else {
							bicycleStationDao.update(bicycleStation);
						}
					}
					if (!stationNames.isEmpty()) {
						bicycleStationDao.deleteStations(stationNames);
					}
					bicycleStationRegistry.addAll(bikeStationList);
					PersistenceService.saveBikeStationsLastModified(restApiService.getTrafficLastModified());
				}
			} catch (Exception e) {
				Log.e("PollingService", "error getting bike stations", e);
			}
			gettingBikeStations = false;
		}
	}

	
	/**
	 * The first response gives path codes; each route is then fetched and saved on its own, so one
	 * failing route is logged and skipped while the rest are still kept.
	 */
	private void getBikePaths() {
		if (!gettingBikePaths) {
			gettingBikePaths = true;
			BikePathRegistry bikePathRegistry = BikePathRegistry.getInstance();
			try {
				ArrayList<BikePath> bicyclePaths = bikePathRegistry.getAll();
				String lastModified= null;	
				if (bicyclePaths != null && !bicyclePaths.isEmpty()) {
					lastModified = PersistenceService.getBikePathLastModified();
				}
				RestApiServiceImpl restApiService = RestApiServiceImpl.getInstance();
				BikePath[] bikePaths = restApiService.getBikePaths(lastModified);
				if (bikePaths != null) {
					ArrayList<BikePath> bikePathList = new ArrayList<BikePath>();
					BikePathDao bikePathDao = new BikePathDao(ExitApplication.get());
					for (BikePath bicyclePath : bikePaths) {
						try {
							BikePath bikePath =  restApiService.getBikePathRoute(bicyclePath.getCode());
							bikePathList.add(bikePath);
							bikePathDao.save(bikePath);
						} catch(Exception e) {
							Log.e("PollingService", "Error saving bikepaths", e); 
						}
					}
					if (bikePathList != null) {
						bikePathDao.deleteBikePaths(bikePathList, false);
					}
					bikePathRegistry.addAll(bikePathList);
					PersistenceService.saveBikepathLastModified(restApiService.getTrafficLastModified());
				}
			} catch (Exception e) {
				Log.d("PollingService", "Error getting bikepaths", e); 
			}
			gettingBikePaths = false;
		}
	}
	
	/**
	 * Parking lots are always requested in full, with no marker. Every lot is saved, then
	 * deleteUnused gets the whole array before the registry is filled.
	 */
	private void getParkingLots() {
		if (!gettingParkingLots) {
			gettingParkingLots = true;
			RestApiServiceImpl restApiService = RestApiServiceImpl.getInstance();
			try {
				ParkingLot[] parkingLots = restApiService.getParkingLots(15, 0.0, 0.0);
				if (parkingLots != null) {
					ParkingLotDao parkingLotDao = new ParkingLotDao(ExitApplication.get());
					for (ParkingLot parkingLot : parkingLots) {
						parkingLotDao.save(parkingLot);
					}
					parkingLotDao.deleteUnused(parkingLots);
					ParkingLotRegistry parkingLotRegistry = ParkingLotRegistry.getInstance();
					parkingLotRegistry.addAll(parkingLots);
				}
			} catch (Exception e) {
				Log.d("PollingService", "error getting parking lots.", e); 
			}
			gettingParkingLots = false;
		}
	}
	
	/**
	 * Codes come back possibly repeated, so they are keyed by line code and a later duplicate
	 * replaces an earlier one; e.g. codes A, B, A lead to two route requests. Routes are always
	 * fetched with no marker.
	 */
	private void getSubwayLinesRoutes() {
		if (!gettingSubwayLines) {
			gettingSubwayLines = true;
			RestApiServiceImpl restApiService = RestApiServiceImpl.getInstance();
			SubwayLineRegistry subwayLineRegistry = SubwayLineRegistry.getInstance();
			try {
				String lastModified = null;
				ArrayList<SubwayLine> subwayLines =  subwayLineRegistry.getAll();
				if (subwayLines != null && !subwayLines.isEmpty()) {
					lastModified = PersistenceService.getSubwayLastModified();
				}
				SubwayLine[] subwayLineCodes =  restApiService.getSubwayCodes(lastModified);
				if (subwayLineCodes != null) {
					Map<String, SubwayLine> map = new HashMap<String, SubwayLine> ();
					for (SubwayLine subwayLine : subwayLineCodes) {
						map.put(subwayLine.getLineCode(), subwayLine);
					}
					for (SubwayLine subwayLine : map.values()) {
						SubwayLine sublineRoute = restApiService.getSubwayRoute(subwayLine.getLineCode(), null);
						if (sublineRoute != null) {
							subwayLineRegistry.addSubway(sublineRoute);
						} 
					}
					PersistenceService.saveSubwayLastModified(restApiService.getTrafficLastModified());
				}
			} catch (UserAuthenticationException e) {
				// A failed authentication logs the user out instead of only logging the error.
				ExitApplication.logout(this);
			} catch (Exception e) {
				Log.d("PollingService", "error getting subway routes", e);
			}
			gettingSubwayLines = false;
		}
	}
	
	/**
	 * Lines with no timetable yet are asked for in full; lines that have one send the saved
	 * marker. The new marker is saved after the loop even when no line got new data.
	 */
	private void getSubwayTimeTable() {
		if (!gettingSubwayTimeTables) {
			gettingSubwayTimeTables = true;
			RestApiServiceImpl restApiService = RestApiServiceImpl.getInstance();
			SubwayLineRegistry subwayLineRegistry = SubwayLineRegistry.getInstance();
			try {
				ArrayList<SubwayLine> subwayLines =  subwayLineRegistry.getAll();
				String lastModified = PersistenceService.getSubwayTimesheetLastModified();
				for (SubwayLine subwayLine : subwayLines) {
					TimeTable[] timesheet;
					if (subwayLine.getTimesheet() == null) {
						timesheet = restApiService.getSubwayTimeTable(subwayLine.getLineCode(), null);
					} else {
						timesheet = restApiService.getSubwayTimeTable(subwayLine.getLineCode(), lastModified);
					}
					if (timesheet != null) {
						subwayLine.setTimesheet(timesheet);
						subwayLineRegistry.addSubway(subwayLine);
					}
				}
				PersistenceService.saveSubwayTimesheetLastModified(restApiService.getTrafficLastModified());
			} catch (UserAuthenticationException e) {
				ExitApplication.logout(this);
			} catch (Exception e) {
				Log.d("PollingService", "e.Message() = " + e.getMessage());
			}
			gettingSubwayTimeTables = false;
		}
	}
		
	/**
	 * Only lines already in the registry are updated; codes it doesn't know are ignored. Any
	 * failure, including a null response, ends the refresh with no log.
	 */
	private void getSubwayLinesUpdates() {		
		RestApiServiceImpl restApiService = RestApiServiceImpl.getInstance();
		SubwayLineRegistry subwayLineRegistry = SubwayLineRegistry.getInstance();
		try {
			SubwayLine[] subways =  restApiService.getSubwayStatus();
			SubwayLine subwayTmp;
			for (SubwayLine subway : subways) {
				subwayTmp = subwayLineRegistry.getLineByCode(subway.getLineCode());
				if(subwayTmp != null){
					subwayTmp.setLineState(subway.getLineState());
					subwayTmp.setInterrupted(subway.isInterrupted());
					subwayTmp.setFrequency(subway.getFrequency());
					subwayLineRegistry.updateFrequency(subwayTmp);
				}
			}
			
		} catch (Exception e) {
			// status refresh failures are silently ignored
		}
		
	}
	/**
	 * Requests all lines with a null argument and adds each non-null entry to the registry;
	 * failures are printed, not rethrown.
	 */
	private void getMetrobusLinesUpdates() {
		RestApiServiceImpl restApiService = RestApiServiceImpl.getInstance();
		MetrobusRegistry metrobusRegistry = MetrobusRegistry.getInstance();
		try {
			MetrobusLine[] metrobuses =  restApiService.getMetrobusLines(null);
			Log.i("pollingService cant metrobus --->", String.valueOf(metrobuses.length));
			for (MetrobusLine metrobus : metrobuses) {
				if (metrobus != null) {
					metrobusRegistry.addMetrobus(metrobus);
				}
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Returns null when the request fails, so callers must handle null.
	 */
	public MetrobusStation[] getMetrobusETAUpdates() {
		RestApiServiceImpl restApiService = RestApiServiceImpl.getInstance();
		MetrobusStation[] stations = null;
		try {
			stations = restApiService.getMetrobusStationStatus(null);	
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return stations;
	}
	
	public IBinder onBind(Intent intent) {
		// Each bind returns a new PollingBinder wrapping this service.
		return new PollingBinder(this);
	}
		
	private void createLoadPoisAsyncTask() {
		// The old task is cancelled first, so its isCancelled checks stop the steps it has not yet
		// begun.
		loadAsyncTask.cancel(true);
		loadAsyncTask = new LoadPoisAsyncTask(false);
		try {
			loadAsyncTask.execute();
		} catch (RejectedExecutionException e) {
			Log.e("PollingService", "RejectedExecutionException", e);
		}
	}

	/**
	 * update is true for timer-driven runs, false for the first load and for filter changes.
	 */
	private class LoadPoisAsyncTask extends AsyncTask<Void, Void, Void> {
		boolean update = false;
				
		private LoadPoisAsyncTask(boolean update) {
			this.update = update;
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
				
			// Cancellation is checked only between steps; a fetch already begun runs to its end
			// unless the thread is interrupted.
			if (isCancelled()) {
				return null;
			}
			Intent showLoadingPOIsDialog = new Intent();
			showLoadingPOIsDialog.setAction(SHOW_DIALOG_INTENT);
			
			Intent dismissLoadingPOIsDialog = new Intent();
			dismissLoadingPOIsDialog.setAction(DISMISS_DIALOG_INTENT);
		
			if (isCancelled()) {
				return null;
			}
			switch (currentFilter) {
			
				case MapViewActivity.FILTER_TRAFFIC:
					ReportRegistry reportRegistry  = ReportRegistry.getInstance();
					List<Poi> reports = reportRegistry.getAll();
					// The dialog opens only on a non-update load that finds no reports and has not
					// shown it before.
					if (reports.isEmpty() && !update && showTrafficLoadingDialog) {
						sendBroadcast(showLoadingPOIsDialog);
						showTrafficLoadingDialog = false;
					}
					loadTrafficPOIs(20000);
					// The dismiss broadcast goes out after every traffic load, whether or not a
					// show was sent.
					sendBroadcast(dismissLoadingPOIsDialog);
				break;
				
				case MapViewActivity.FILTER_SUBWAY:
					SubwayLineRegistry subwayLineRegistry = SubwayLineRegistry.getInstance(); 
					ArrayList<SubwayLine> subwayLines = subwayLineRegistry.getAll();
					// Unlike traffic, the subway dialog also opens on update loads whenever the
					// registry is empty.
					if (subwayLines.isEmpty()) {
						sendBroadcast(showLoadingPOIsDialog);
					}
					// Status is applied to lines already in the registry, so on a first load with
					// an empty registry it changes nothing until routes arrive.
					getSubwayLinesUpdates();
					if (!isCancelled()){
						if (!update) {
							getSubwayLinesRoutes();
						} 				
					}
					sendBroadcast(dismissLoadingPOIsDialog);
				break;
				case MapViewActivity.FILTER_BIKE:
					BikePathRegistry bikePathRegistry = BikePathRegistry.getInstance();
					ArrayList<BikePath> bicyclePaths = bikePathRegistry.getAll();
					BicycleStationRegistry bicycleStationRegistry = BicycleStationRegistry.getInstance();
					ArrayList<BicycleStation> bicycleStations = bicycleStationRegistry.getAll();
					// The dialog opens only if both bike registries are empty, and is dismissed
					// after stations load, before the path download starts.
					if (bicyclePaths.isEmpty() && bicycleStations.isEmpty()) {
						sendBroadcast(showLoadingPOIsDialog);
					}
					getBikeStations();
					sendBroadcast(dismissLoadingPOIsDialog);
					if (!isCancelled()){
						getBikePaths();
					}
				break;
				// Parking lots and metrobus lines load with no loading dialog; any other filter value
				// does nothing.
				case MapViewActivity.FILTER_PARKING_LOT:
					getParkingLots();
				break;
				case MapViewActivity.FILTER_METROBUS:
					getMetrobusLinesUpdates();
				break;
			}
			return null;
		}
	}
	
	/**
	 * True only if a running process named after this package reports IMPORTANCE_FOREGROUND; a
	 * null process list yields false.
	 */
	private boolean applicationIsForeground() {
		boolean isActivityFound = false;

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		if (appProcesses == null) {
			return isActivityFound;
		}

		final String packageName = this.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(packageName)) {
				isActivityFound = true;
				break;
			}
		}

		return isActivityFound;
	}
	
}
