/*
 * Lets a signed-in user report a street incident at a point on a map and send it to the app's
 * server. onCreate picks a starting point: the last GPS or network fix, or else fixed coordinates,
 * with intent extras taking precedence. It places a marker there, and a long press moves it; each
 * move reverse-geocodes the point in ReportObtainLocationAsyntask and writes the address into the
 * screen's text views. The user picks an incidence from one horizontal list, which switches to the
 * cut step, and picking a cut there builds a UserReport from the marker and starts
 * ReportAsyncTask. A second form of toggle buttons and a send button builds the same kind of
 * report and can also tweet it. ReportAsyncTask shows a progress dialog and waits for the API
 * callback, then shows an error toast, logs out on a refused login, or opens a success dialog with
 * share and close buttons.
 */
package com.pellerel.bamovil.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.CortesAdapter;
import com.pellerel.bamovil.adapter.IncidenciasAdapter;
import com.pellerel.bamovil.callbacks.SimpleStringCallback;
import com.pellerel.bamovil.model.Corte;
import com.pellerel.bamovil.model.Incidencia;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.util.ToastUtils;
import com.pellerel.bamovil.util.UIUtils;
import com.meetme.android.horizontallistview.HorizontalListView;
import model.TwitterUser;
import com.urucas.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import model.User;
import model.UserReport;

import parser.modelParser.UserReportIdParser;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class UserReportActivity extends FragmentActivity {

	/**
	 * Finishes this activity on whatever broadcast reaches it; the intent's contents are not read.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		  @Override
		  public void onReceive(Context context, Intent intent) {
			  finish();
		  }
	};
	
	/**
	 * Public result codes and intent extra keys. onCreate reads REPORT_LATITUDE and
	 * REPORT_LONGITUDE; once the latitude key is present, a missing longitude defaults to 0.
	 */
	public static final int RESULT_CODE_OK = 7865;
	public static final int RESULT_CODE_ERROR = 5378;
	public static final String REPORT_ID = "reportId";
	public static final String REPORT_INCIDENCE = "reportIncidence";
	public static final String REPORT_STREET_NAME = "reportStreetName";
	public static final String REPORT_BLOCK_TYPE = "reportBlockType";
	public static final String REPORT_USER_NAME = "reportUserName";
	public static final String REPORT_LATITUDE = "reportLatitude";
	public static final String REPORT_LONGITUDE = "reportLongitude";
	public static final String SHOW_REPORT = "showReport";
	private static final int RESULT_REGISTER = 10;
	private static final int RESULT_UPDATE_PROFILE = 11;
	/**
	 * When true, the send button also posts the report text as a tweet through updateTwitterStatus
	 * before sending the report.
	 */
	private boolean doTweet = false;
	private MapView reportMapView;
	private GoogleMap reportMap;
	private GeoPoint reportLocation;
	
	private Button editButton;
	/**
	 * Cut chosen with the partial/total toggle buttons: "partial", "total", or null when neither
	 * is selected. The send button refuses to send while it is null.
	 */
	private String userReportInterruption;
	/**
	 * Incidence key as a lowercase word such as "accident". It is set both by the toggle buttons
	 * and by selectIncidencia, and the success dialog reads it for its text, so it must hold the
	 * incidence of the report just sent.
	 */
	private String userReportIncidence;
	private boolean mIsSharing;
	private User user;
	private SupportMapFragment mySupportMapFragment;
	
	/**
	 * Point the report is about. changePosition updates it before starting the address lookup,
	 * which reads it from a background thread.
	 */
	private LatLng myLatLng;
	/**
	 * The marker's position is what report() and the send button put into the UserReport.
	 */
	private Marker marker;
	private LocationManager locationManager;
	private Criteria criteria;
	private String provider;
	private Location myLocation;
	/**
	 * Address text from the last finished lookup, null until the first one completes. The cut step
	 * shows it as the preview address.
	 */
	private String userLocationAddr;
	private TextView userLocationTextView;
	private TextView previewAddr;
    private ImageButton incidenciaBackBtt;
    private TextView incidenciaPreview;
	private TextView headerTitle;

	private View chooseCorte;
	private View chooseIncidencia;
	/**
	 * Incidence picked in the list, null until the first pick. report() refuses to send without
	 * it, and showSelectCorte needs it set.
	 */
	private Incidencia incidencia;
	private IncidenciasAdapter adapter;
	private HorizontalListView incidenciasList;
	private CortesAdapter cortesAdapter;
	private HorizontalListView cortesList;
	private TextView incidenciaType;
	private TextView corteType;
	private FrameLayout frame;
	/**
	 * Cut picked in the list, or built by the send button from userReportInterruption. Its type
	 * feeds getCorteString in the dialogs.
	 */
	private Corte corte;
    private Button tweetButton;
	private ImageButton tweetPost;
	private ImageButton previewPoi;
    /**
     * Replaced by a new dialog in each ReportAsyncTask.onPreExecute and dismissed in its
     * onPostExecute.
     */
    public ProgressDialog progressDialog;	
    
    private Gallery gallery;
    
    /**
     * Set true only on a successful send, just before the success dialog is built; the error paths
     * reset it to false.
     */
    private boolean exitReport = false; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_report);

		// showSelectIncidencia overwrites this header text at the end of onCreate.
		TextView headerTitle = (TextView) findViewById(R.id.title_header_2015);
		headerTitle.setText("Reporte");
		ImageView backBtn = (ImageView)findViewById(R.id.back_h_2015);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserReportActivity.this.onBackPressed();
				UserReportActivity.this.finish();
			}
		});
		UIUtils.ampliarAreaTouch(backBtn);
		
		// Read once here. The send button uses this copy's email, while report() reads the stored
		// user again.
		user = PersistenceService.getUser();

		userLocationTextView = (TextView) findViewById(R.id.user_position_textview);
		editButton = (Button) findViewById(R.id.edit_button);
		
		// Any exception thrown in this block, for example from the location service, falls back to
		// the same fixed default point used when no fix is found.
		try{
        	locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        	criteria = new Criteria();
        	// Best enabled provider; it is used only to re-read the position when an earlier fix
        	// was found.
        	provider = locationManager.getBestProvider(criteria, true);
			// GPS is tried before the network provider. When neither is enabled, myLocation stays
			// null and the default point is used.
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
    		if (myLocation != null)
    		{
	    		myLocation = locationManager.getLastKnownLocation(provider);
	    		myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
    		}else{
				myLatLng = new LatLng(-34.603857, -58.381863);
			}
		}catch(Exception e)
		{
			myLatLng = new LatLng(-34.603857, -58.381863);
		}
		// A place chosen on another screen comes in the extras and wins over the user's position.
		if (getIntent().hasExtra(REPORT_LATITUDE))
			myLatLng = new LatLng(getIntent().getDoubleExtra(REPORT_LATITUDE, 0), getIntent().getDoubleExtra(REPORT_LONGITUDE, 0));
		
		mySupportMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapReport);
	    reportMap = mySupportMapFragment.getMap();
	    frame = (FrameLayout) findViewById(R.id.mapReport);
	    reportMap.setMyLocationEnabled(false);
	    reportMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	    // Centres the map on the start point at zoom level 16, without animation.
	    reportMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16));	
	    MarkerOptions mOptions = new MarkerOptions();
	    
	    mOptions.position(myLatLng);
	    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.user_location_poi);
	    mOptions.icon(icon);
	    // The marker must exist before changePosition runs, because changePosition moves it.
	    marker = reportMap.addMarker(mOptions);
	    // long press on the map moves the report marker
	    reportMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			
			@Override
			public void onMapLongClick(LatLng point) {
				changePosition(point);
			}
		});
	    // Starts the first address lookup for the start point, which fills the address text views.
	    changePosition(myLatLng);
	    
	    // These type strings are the keys getCorteString maps to display text; a new cut type
	    // needs a branch there too.
	    ArrayList<Corte> cortes = new ArrayList<Corte>();
	    cortes.add(new Corte("total",R.drawable.cortetotal_off,R.drawable.cortetotal_on));
	    cortes.add(new Corte("partial",R.drawable.corteparcial_off,R.drawable.corteparcial_on));
	    cortes.add(new Corte("none",R.drawable.sincorte_off,R.drawable.sincorte_on));
	    
	    // getIncidenciaString maps an incidence's getType() value to display text and shows any
	    // type it does not list as an accident, so a new entry needs a matching branch there.
	    ArrayList<Incidencia> incidencias = new ArrayList<Incidencia>();
	    incidencias.add(new Incidencia("Obra","construction",R.drawable.obra_off,R.drawable.obra_on));
	    incidencias.add(new Incidencia("Accidente","accident",R.drawable.accidente_off,R.drawable.accidente_on));
	    incidencias.add(new Incidencia("Evento cultural","cultural_event",R.drawable.eventocultural_off,R.drawable.eventocultural_on));
	    incidencias.add(new Incidencia("Filmación","filming",R.drawable.filmacion_off,R.drawable.filmacion_on));
	    incidencias.add(new Incidencia("Incendio","fire",R.drawable.incendio_off,R.drawable.incendio_on));
	    incidencias.add(new Incidencia("Cordón policial","police_blockade",R.drawable.cordonpolicial_off,R.drawable.cordonpolicial_on));
	    incidencias.add(new Incidencia("Manifestación","demonstration",R.drawable.manifestacion_off,R.drawable.manifestacion_on));
	    incidencias.add(new Incidencia("Otros","other",R.drawable.otros_off,R.drawable.otros_on));
	    incidencias.add(new Incidencia("Semáforo roto","semaphore",R.drawable.semaforo_off,R.drawable.semaforo_on));
	    incidencias.add(new Incidencia("Evento deportivo","sporting_event",R.drawable.eventodeportivo_off,R.drawable.eventodeportivo_on));

	    // The adapters hold these lists; selectIncidencia and selectCorte tell them which item to
	    // highlight before asking them to redraw.
	    adapter = new IncidenciasAdapter(this, R.layout.incidencia_list_item, incidencias);
	    cortesAdapter = new CortesAdapter(this, R.layout.corte_list_item, cortes);
	    incidenciaType = (TextView) findViewById(R.id.incidenciaType);
	    // Shows the first entry's type until an incidence is picked; selectIncidencia then
	    // replaces it with display text.
	    incidenciaType.setText(incidencias.get(0).getType());
	    incidenciasList = (HorizontalListView) findViewById(R.id.incidenciasList);
	    incidenciasList.setAdapter(adapter);
	    cortesList = (HorizontalListView) findViewById(R.id.cortesList);
	    cortesList.setAdapter(cortesAdapter);
	    
	    
	    // click en la incidencia elegida
	    incidenciasList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking an incidence moves straight on to the cut step.
				Incidencia chosen = (Incidencia) parent.getItemAtPosition(position);
				selectIncidencia(chosen, view);
			}
		});
	    
	    corteType = (TextView) findViewById(R.id.corteType);
	    // click en el corte elegido
	    cortesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a cut submits the report at once through selectCorte.
				Corte chosen = (Corte) parent.getItemAtPosition(position);
				selectCorte(chosen);
			}
		});
	    
	    
	    // selectcorte
	    chooseCorte = findViewById(R.id.chooseCorte);
	    // select incidencia
	    chooseIncidencia = findViewById(R.id.chooseIncidencia);
	    
	    // preview 
	    previewAddr = (TextView)findViewById(R.id.previewAddr);
	    incidenciaBackBtt = (ImageButton)findViewById(R.id.incidenciaBackBtt);
	    // The incidence icon on the cut step leads back to the incidence list. The earlier pick
	    // stays set until another is made.
	    incidenciaBackBtt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectIncidencia();
			}
		});
	    incidenciaPreview = (TextView)findViewById(R.id.incidenciaPreview);
	    // Starts on the incidence step with the cut step hidden.
	    showSelectIncidencia();
	    // Also wires the toggle-button form and its send button.
	    initUserReportForm();
	}
	
	/**
	 * Records the cut, highlights it in its list, shows its display text and calls report(), so
	 * choosing a cut is the send action. With no incidence set, report() shows a dialog instead.
	 */
	private void selectCorte(Corte chosen)
	{
		corte = chosen;
		cortesAdapter.selectCorte(chosen);
		cortesAdapter.notifyDataSetChanged();
		corteType.setText(getCorteString(chosen));
		report();
	}

	/**
	 * Sends only when both an incidence and a cut are set, checked in that order, and each missing
	 * one gives its own dialog. The position is the marker's, unrounded, and the user name is the
	 * stored user's email. If the executor refuses the task, the exception is dropped, so nothing
	 * is sent and no message appears.
	 */
	private void report() {
		if (incidencia == null)
			UIUtils.showSimpleDialog(this, R.string.user_report_incidence_empty);
		else if(corte == null)
			UIUtils.showSimpleDialog(this, R.string.user_report_interruption_empty);
		else
		{
			UserReport userReport = new UserReport(marker.getPosition().latitude, marker.getPosition().longitude,incidencia.getType(),corte.getType());
			User user = PersistenceService.getUser();
			userReport.setUserName(user.getEmail());
			try{
				new ReportAsyncTask(userReport).execute();
			}catch (RejectedExecutionException e) {}
		}
	}

	/**
	 * Shows the incidence list and hides the cut step, with the matching header.
	 */
	private void showSelectIncidencia()
	{
		headerTitle = (TextView)findViewById(R.id.title_header_2015);
		headerTitle.setText(R.string.header_elegir_incidencia);
		// select incidencia
		chooseIncidencia.setVisibility(View.VISIBLE);
		chooseCorte.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the incidence list and shows the cut step, with the preview address and the chosen
	 * incidence's icon and text. The address is empty before any lookup finishes. It reads
	 * incidencia, so it runs only after one is chosen, as selectIncidencia ensures.
	 */
	private void showSelectCorte()
	{
		headerTitle = (TextView)findViewById(R.id.title_header_2015);
		headerTitle.setText(R.string.header_elegir_corte);
		// select corte
		chooseIncidencia.setVisibility(View.GONE);
		chooseCorte.setVisibility(View.VISIBLE);
		// set direccion
		if (userLocationAddr != null)
			previewAddr.setText(userLocationAddr);
		else
			previewAddr.setText("");
		// set incidencia
		incidenciaBackBtt.setImageResource(incidencia.getDrawableOn());
		incidenciaPreview.setText(getIncidenciaString(incidencia));
	}
	
	/**
	 * Stores the pick both as the object and as its type key, shows its display text, highlights
	 * it and switches to the cut step.
	 */
	private void selectIncidencia(Incidencia chosen, View v)
	{
		incidencia = chosen;
		userReportIncidence = chosen.getType();
		incidenciaType.setText(getIncidenciaString(chosen));
		incidenciaType.setVisibility(View.VISIBLE);
		adapter.selectIncidencia(chosen);
		adapter.notifyDataSetChanged();
		showSelectCorte();
	}
	
	/**
	 * Maps the three cut types, ignoring case, to string resources: "partial" gives
	 * user_report_partial, "total" gives user_report_total and "none" gives user_report_sincortes.
	 * These are the types the list and the toggle buttons produce.
	 */
	private String getCorteString(Corte corte2)
	{
		String corteType = corte2.getType();
		int corteString = 0;
		if ("partial".equalsIgnoreCase(corteType)) {
			corteString = R.string.user_report_partial;
		} else if ("total".equalsIgnoreCase(corteType)) {
			corteString = R.string.user_report_total;
		}
		else if ("none".equalsIgnoreCase(corteType)) {
			corteString = R.string.user_report_sincortes;
		}
		return getResources().getString(corteString);
	}
	
	/**
	 * Maps an incidence type to its display string, ignoring case. For example, "Fire" matches
	 * "fire" and gives user_report_fire, while an unlisted type falls back to the accident text.
	 */
	private String getIncidenciaString(Incidencia incidencia2)
	{
		String incidenceType = incidencia2.getType();
		int incidenciaString = 0;
		if ("accident".equalsIgnoreCase(incidenceType)) {
			incidenciaString = R.string.user_report_accident;
		} else if ("construction".equalsIgnoreCase(incidenceType)) {
			incidenciaString = R.string.user_report_construction;
		} else if ("demonstration".equalsIgnoreCase(incidenceType)) {
			incidenciaString = R.string.user_report_demonstration;
		} else if ("other".equalsIgnoreCase(incidenceType)) {
			incidenciaString = R.string.user_report_others;
		} else if ("filming".equalsIgnoreCase(incidenceType)) {
			incidenciaString = R.string.user_report_filming;
		} else if ("cultural_event".equalsIgnoreCase(incidenceType)) {
			incidenciaString = R.string.user_report_cultural_event;
		} else if ("police_blockade".equalsIgnoreCase(incidenceType)) {
			incidenciaString = R.string.user_report_police_blockade;
		} else if ("semaphore".equalsIgnoreCase(incidenceType)) {
			incidenciaString = R.string.user_report_semaphore;
		} else if ("fire".equalsIgnoreCase(incidenceType)) {
			incidenciaString = R.string.user_report_fire;
		} else if ("sporting_event".equalsIgnoreCase(incidenceType)) {
			incidenciaString = R.string.user_report_sporting_event;
		} else {
			incidenciaString = R.string.user_report_accident;
		}
		return getResources().getString(incidenciaString);	
		
	}
	
	/**
	 * Updates myLatLng before starting the lookup, because the task reads that field rather than
	 * taking the point as a parameter. Each move starts a new lookup whose result also writes the
	 * address views.
	 */
	private void changePosition(LatLng position) {
		myLatLng = position;
		marker.setPosition(position);
		new ReportObtainLocationAsyntask().execute();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		checkOrientation();
	}
	
	/**
	 * Reads the current resources configuration, hides the map in landscape and shows it in any
	 * other orientation.
	 */
	private void checkOrientation() {
		Configuration displayConfig = getResources().getConfiguration();
		if (displayConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			frame.setVisibility(View.GONE);
		} else {
			frame.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Wires the alternative form: two cut toggle buttons, four incidence toggle buttons and a send
	 * button. The state lives in userReportInterruption and userReportIncidence, not in the
	 * buttons.
	 */
	private void initUserReportForm() {
		final Button iPartial, iTotal;
		
		iPartial = (Button) findViewById(R.id.user_report_interruption_partial_button);
		iTotal = (Button) findViewById(R.id.user_report_interruption_total_button);
		iPartial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the selected button clears the choice; otherwise it selects partial and
				// deselects total. For example, with "total" set, a tap here gives "partial" and
				// restores the total button's background.
				if ("partial".equals(userReportInterruption)) {
					iPartial.setBackgroundResource(R.drawable.interruption_partial_button);
					userReportInterruption = null;
					setSelected(iPartial, false);
				} else {
					iPartial.setBackgroundResource(R.drawable.interruption_partial_button_selected);
					setSelected(iPartial, true);
					iTotal.setBackgroundResource(R.drawable.interruption_total_button);
					setSelected(iTotal, false);
					userReportInterruption = "partial";
				}
			}
		});
		iTotal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("total".equals(userReportInterruption)) {
					iTotal.setBackgroundResource(R.drawable.interruption_total_button);
					userReportInterruption = null;
					setSelected(iTotal, false);
				} else {
					iTotal.setBackgroundResource(R.drawable.interruption_total_button_selected);
					setSelected(iTotal, true);
					iPartial.setBackgroundResource(R.drawable.interruption_partial_button);
					setSelected(iPartial, false);
					userReportInterruption = "total";
				}
			}
		});
		
		final Button iAccident, iConstruction, iDemostration, iOther;
		
		iAccident = (Button) findViewById(R.id.user_report_incidence_accident_button);
		iConstruction = (Button)  findViewById(R.id.user_report_incidence_construction_button);
		iDemostration = (Button) findViewById(R.id.user_report_incidence_demostration_button);
		iOther = (Button) findViewById(R.id.user_report_incidence_other_button);
		
		iAccident.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every incidence tap first resets all four buttons. It then clears the choice if
				// accident was already chosen, or else selects accident; the other three buttons
				// follow the same pattern.
				resetIncidenceButtons();
				if ("accident".equals(userReportIncidence)) {
					userReportIncidence = null;
					setSelected(iAccident, false);
				} else {
					iAccident.setBackgroundResource(R.drawable.user_report_accident_selected);
					userReportIncidence = "accident";
					setSelected(iAccident, true);
				}
			}
		});
		
		iConstruction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetIncidenceButtons();
				if ("construction".equals(userReportIncidence)) {
					userReportIncidence = null;
					setSelected(iConstruction, false);
				} else {
					iConstruction.setBackgroundResource(R.drawable.user_report_construction_selected);
					userReportIncidence = "construction";
					setSelected(iConstruction, true);
				}
			}
		});
		
		iDemostration.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetIncidenceButtons();
				if ("demonstration".equals(userReportIncidence)) {
					userReportIncidence = null;
					setSelected(iDemostration, false);
				} else {
					iDemostration.setBackgroundResource(R.drawable.user_report_demonstration_selected);
					userReportIncidence = "demonstration";
					setSelected(iDemostration, true);				
				}
			}
		});
		
		iOther.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetIncidenceButtons();
				if ("other".equals(userReportIncidence)) {
					userReportIncidence = null;
					setSelected(iOther, false);
				} else {
					iOther.setBackgroundResource(R.drawable.user_report_other_selected);
					userReportIncidence = "other";
					setSelected(iOther, true);
				}
			}
		});

        final Button send = (Button) findViewById(R.id.user_report_send_button);
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checks incidence before cut, so with both missing only the incidence dialog
                // appears.
                if (userReportIncidence == null) {
                    UIUtils.showSimpleDialog(UserReportActivity.this, R.string.user_report_incidence_empty);
                } else if (userReportInterruption == null) {
                    UIUtils.showSimpleDialog(UserReportActivity.this, R.string.user_report_interruption_empty);
                } else {
                    // round to 6 decimals; fixed locale so the decimal separator parses back
                    double lat =  Double.parseDouble(String.format(Locale.US, "%.6f", marker.getPosition().latitude));
                    double lng =  Double.parseDouble(String.format(Locale.US, "%.6f", marker.getPosition().longitude));
                    UserReport userReport = new UserReport(lat, lng,
                                        userReportIncidence, userReportInterruption);
                    // The success text names the cut through corte, as the lists set it.
                    corte = new Corte(userReportInterruption, 0, 0);
                    
                    if (doTweet){
                    	
                    	// The tweet text joins the cut text, the incidence text with its article,
                    	// the address currently shown and the app's short URL.
                    	String url = ExitApplication.getSHORT_URL();
                    	String status  = "Acabo de reportar un " + 
                    					getCorteString(corte) + getIncidenceTypeText(userReportIncidence) + 
                    					" en (" + userLocationTextView.getText() + ")" + 
                    			        " , via #BAMóvil. Descargala gratis en tu SmartPhone ("+ url + ")";
                    	
                    	// The tweet is posted in its own task and is not waited for; the report is
                    	// sent whatever its outcome.
                    	new updateTwitterStatus().execute(status);
                    }
                    
                    // Uses the user read in onCreate, so the email is the one stored when the
                    // screen opened.
                    userReport.setUserName(user.getEmail());
                    try{
                    	// A refused task is only logged; no dialog or toast tells the user.
                    	new ReportAsyncTask(userReport).execute();
                    }catch (RejectedExecutionException e) {
						Log.e("UserReportActivity","RejectedExecutionException");
					}
                }
            }
        });
	}

	/**
	 * Restores the default background and white text on all four incidence buttons; the caller
	 * then marks the chosen one.
	 */
	private void resetIncidenceButtons() {
		final Button iAccident, iConstruction, iDemostration, iOther;
		
		iAccident = (Button) findViewById(R.id.user_report_incidence_accident_button);
		iConstruction = (Button)  findViewById(R.id.user_report_incidence_construction_button);
		iDemostration = (Button) findViewById(R.id.user_report_incidence_demostration_button);
		iOther = (Button) findViewById(R.id.user_report_incidence_other_button);
		
		setSelected(iAccident, false);
		setSelected(iConstruction, false);
		setSelected(iDemostration, false);
		setSelected(iOther, false);
		
		iOther.setBackgroundResource(R.drawable.user_report_other);    
		iDemostration.setBackgroundResource(R.drawable.user_report_demonstration);
		iConstruction.setBackgroundResource(R.drawable.user_report_construction);
		iAccident.setBackgroundResource(R.drawable.user_report_accident);
	}

	/**
	 * Black text marks a selected button, white an unselected one.
	 */
	private void setSelected(Button button, boolean selected) {
		int color = getResources().getColor(R.color.white);
		if (selected) {
			color = getResources().getColor(R.color.black);
		}
		button.setTextColor(color);
	}
	
	/**
	 * Sends one UserReport. The API callback or the timeout in doInBackground writes the three
	 * flags, and onPostExecute reads them. Each send needs a new task, since an AsyncTask runs
	 * only once.
	 */
	private class ReportAsyncTask extends AsyncTask<Void, Void, Void> {

		private boolean error = false;
		private boolean serverError = false;
		private boolean authenticationError = false;
		private UserReport userReport;

		private ReportAsyncTask(UserReport userReport) {
			super();
			this.userReport = userReport;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, so the user cannot dismiss it before the send ends.
			progressDialog = new ProgressDialog(UserReportActivity.this);
		    progressDialog.setMessage(getString(R.string.sending_report));
		    progressDialog.setIndeterminate(true);
		    progressDialog.setCancelable(false);
		    progressDialog.show();
		}
		

		@Override
		protected void onPostExecute(Void result) {

			progressDialog.dismiss();
	        progressDialog.hide();
	        
	        // The flags are checked in this order. onError("HTTP 503") sets serverError and shows
	        // the cannot-report-from-location toast. "HTTP 404" sets error and shows not-sent.
	        // "HTTP 401" sets only authenticationError, which logs the user out. A 40-second
	        // timeout sets error and leaves the other flags false.
	        if(serverError)
	        {
		       ToastUtils.showToast(R.string.user_report_cant_report_from_location);
		       exitReport = false;
	        }
			else if(error)
	        {
				ToastUtils.showToast(R.string.user_error_report_no_send);
				exitReport = false;
	        }
			else if(authenticationError)
			{
				// Logs out with this activity as context, then tells the user with a toast.
				ExitApplication.logout(UserReportActivity.this);
				ToastUtils.showToast(R.string.user_logout);
				exitReport = false;
			}
			else 
			{
				Log.i("aca","todo bien");
				exitReport = true;
						
				if (exitReport)
				{
		        	// The success dialog uses a translucent theme with no title. Its text joins
		        	// the cut text, the incidence text with its article and the address currently
		        	// shown.
		        	final Dialog dialog = new Dialog(UserReportActivity.this, R.style.Theme_Dialog_Translucent);
		            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		            dialog.setContentView(R.layout.report_success_dialog);

		            TextView text = (TextView) dialog.findViewById(R.id.user_report_text);
		            // The message is built from corte and the incidence key, as in
		            // getIncidenceTypeText.
		            text.setText("Gracias por reportar un " + getCorteString(corte) + " por " + getIncidenceTypeText(userReportIncidence) + " en " + userLocationTextView.getText().toString());
		            // for share button
		            final String txtreport = "Acabo de reportar un " + getCorteString(corte) + getIncidenceTypeText(userReportIncidence) + " en (" + userLocationTextView.getText() + ")" +  " , via #BAMóvil. ";
		            // The share text carries no URL, and the share button hides itself after its
		            // first tap.
		            final Button btnShare = (Button) dialog.findViewById(R.id.shareButtonReport);
		            
		            btnShare.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
				        	
							share(txtreport);
				        	 btnShare.setVisibility(View.INVISIBLE);
				        	
						}
					});
		            // Closing the dialog also leaves the screen.
		            Button btnClose = (Button) dialog.findViewById(R.id.closeButton);
					btnClose.setOnClickListener(new View.OnClickListener() {

		                @Override
		                public void onClick(View v) {
		                    onBackPressed();
		                    finish();
		                }
		            });

		            dialog.show();
				}
			}
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Whichever callback runs counts it down once, so the wait below ends when the server
			// answers.
			final CountDownLatch answered = new CountDownLatch(1);
	        ExitApplication.getApiController().sendReport(userReport, new SimpleStringCallback() {
	            @Override
	            public void onSuccess(String body) {
	                // A body the parser cannot turn into an id counts as not sent.
	                Long id = (Long) new UserReportIdParser().parse(body);
	                if (id == null) {
	                    error = true;
	                } else {
	                    userReport.setId(id);
	                    
	                    try {
            				// With an id, the first address line of the report point is stored on
            				// the report as street info. Any lookup failure stores an empty
            				// string, and no match leaves it unset.
            				Geocoder geocoder = new Geocoder(ExitApplication.get(), Locale.getDefault());
            				List<Address> addresses = geocoder.getFromLocation(userReport.getLatitude(),userReport.getLongitude(), 1);
            				
            				if (addresses != null && addresses.size() > 0) {
            					Address address = addresses.get(0);
            					userReport.setStreetInfo(address.getAddressLine(0));
            				}
            			} catch (Exception e) {
            				userReport.setStreetInfo("");
            			}
	                    
	                    error = false;
	                }
	                answered.countDown();
	            }

	            @Override
	            public void onError(String message) {
	                // The library's message names the HTTP status ("HTTP 401"): 401 means the stored
	                // credentials were refused, 5xx a server error; any other failure is "not sent".
	                authenticationError = message.endsWith(" 401");
	                serverError = message.startsWith("HTTP 5");
	                ReportAsyncTask.this.error = !authenticationError && !serverError;
	                answered.countDown();
	            }
	        });
	        // The callback runs later on the UI thread: wait for it, as long as an HTTP timeout, so
	        // onPostExecute reads the flags it sets.
	        try {
	        	// The wait ends early when a callback counts down. After 40 seconds with no
	        	// answer, or on interruption, the send is treated as not sent.
	        	if (!answered.await(40, TimeUnit.SECONDS))
	        		error = true;
	        } catch (InterruptedException e) {
	        	error = true;
	        }
			return null;
		}
		
	}

	/**
	 * Turns myLatLng into a one-line address off the UI thread and writes it to the position and
	 * preview text views.
	 */
	private class ReportObtainLocationAsyntask extends AsyncTask<Void, Void, String> {

    	public ReportObtainLocationAsyntask() {
		}

		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
	        // Placeholder text while the lookup runs.
	        userLocationTextView.setText(R.string.activity_obtaining_location);
	    }
	    
	    @Override
	    protected String doInBackground(Void... params) {
	        Geocoder geoCoder=new Geocoder(UserReportActivity.this);
	        List<Address> matches;
	    	Address bestMatch ;
	    	try {
	    		// Asks for a single result; only its first address line is used.
	    		matches = geoCoder.getFromLocation(myLatLng.latitude, myLatLng.longitude, 1);
	    		bestMatch = (matches == null || matches.isEmpty() ? null : matches.get(0));
	    		// No match, like an IOException, yields a fixed Spanish message rather than null.
	    		// onPostExecute then takes the else branch and stores that message as
	    		// userLocationAddr.
	    		return (bestMatch != null ? bestMatch.getAddressLine(0) : "no se ha podido determinar esa direccion");
	    	} catch (IOException e) {
	    		e.printStackTrace();
				return "no se ha podido determinar esa direccion";
	    	}
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        if (result == null) {
	        	previewAddr.setText(R.string.activity_error_location);
	        	userLocationTextView.setText(R.string.activity_error_location);
	        } else {
	        	// The stored address is what showSelectCorte shows on the cut step.
	        	userLocationAddr = result;
	            userLocationTextView.setText(result);
	            previewAddr.setText(result);
	        }
	    }
	}
	
	private String getBlockTypeText(String blockType) {
		return (blockType.equalsIgnoreCase("partial") ? getString(R.string.user_report_partial) : 
				(blockType.equalsIgnoreCase("total") ? getString(R.string.user_report_total) :
					getString(R.string.user_report_total)));
	}


	/**
	 * Adds the Spanish article that agrees with the noun, with a leading space so the result can
	 * be joined directly. For example, "construction" gives " una " plus the construction text.
	 * The other types, which only the incidence list offers, are named as the list labels the
	 * chosen one; with nothing chosen there, the text reads as an accident.
	 */
	private String getIncidenceTypeText(String incidenceType) {
		return (("accident".equalsIgnoreCase(incidenceType)) ? " un " + getString(R.string.user_report_accident) : 
				(("construction".equalsIgnoreCase(incidenceType)) ? " una " + getString(R.string.user_report_construction) :
					 (("demonstration".equalsIgnoreCase(incidenceType)) ? " una " +  getString(R.string.user_report_demonstration_long) :
						(("other".equalsIgnoreCase(incidenceType)) ? " una " +  getString(R.string.user_report_others_tweet) :
							(("filming".equalsIgnoreCase(incidenceType)) ? " una " + incidencia.getNombre() :
								(incidencia != null ? " un " + incidencia.getNombre() : " un " + getString(R.string.user_report_accident)))))));
	}

	/**
	 * Marks sharing as in progress until the share dialog's close callback runs. Utils.Share does
	 * the sharing itself, with this activity as context.
	 */
	private void share(String text) {
		mIsSharing = true;
		Utils.Share(this, text, new Utils.ShareCloseDialogHandler() {
			
			@Override
			public void onShareDialogIsClosed() {
				
				UserReportActivity.this.mIsSharing = false;
			}
		});
	}
	
	/**
	 * Posts the given text as a tweet with twitter4j, using the app's consumer key and secret and
	 * the access token stored for the signed-in Twitter user.
	 */
	class updateTwitterStatus extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

		}

		private ProgressDialog pDialog;

		@Override
		protected String doInBackground(String... args) {
			Log.d("Tweet Text", "> " + args[0]);
			String status = args[0];
			// Only TwitterException is caught and logged; the task returns null whether or not the
			// post succeeds.
			try {
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(ExitApplication.getTWITTER_CONSUMER_KEY());
				builder.setOAuthConsumerSecret(ExitApplication.getTWITTER_CONSUMER_SECRET());
				// Access Token
				TwitterUser tw = PersistenceService.getTwitterUser();
				// The stored token and token secret together form the AccessToken that the Twitter
				// instance signs requests with.
				String access_token = tw.getOauth_acces_token();
				// Access Token Secret
				String access_token_secret = tw.getOauth_acces_token_secret();

				AccessToken accessToken = new AccessToken(access_token,	access_token_secret);
				Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

				// Update status
				twitter4j.Status response = twitter.updateStatus(status);

				Log.d("Status", "> " + response.getText());
			} catch (TwitterException e) {
				// Error in updating status
				Log.d("Twitter Update Error", e.getMessage());
			}
			return null;
		}


		@Override
		protected void onPostExecute(String result) {
			UserReportActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("Status tweeted successfully", "UserReportActivity");
				}
			});
		}
	}	
	
}
