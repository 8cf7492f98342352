/*
 * Shows an information submenu whose entries depend on the map filter passed in the FILTER extra.
 * For traffic it lists two entries keyed by persistence constants, and for public transport it
 * lists Metrobus and Subte. Tapping Metrobus clears the static Metrobus station and line filters
 * before opening MetrobusListActivity; tapping Subte opens SubwayListActivity. Both are started
 * for a result with REORDER_TO_FRONT. The back image leaves the screen.
 */
package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.SubmenuListAdapter;
import com.pellerel.bamovil.model.PreferenceModel;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class InformationMapView extends Activity{

	private ListView lista;
	
	ArrayAdapter adaptador;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences_activity);
		lista = (ListView) findViewById(R.id.listViewPrefs);
		List<PreferenceModel> listaConfiguraciones = new ArrayList<PreferenceModel>();
		Bundle extras = getIntent().getExtras();	
		// getExtras is used without a null check, so callers must start this activity with extras;
		// if the FILTER key is missing, it reads as 0.
		int filtro = extras.getInt("FILTER");
		armarListaConfiguraciones(listaConfiguraciones, filtro);
		
		TextView textTitulo = (TextView) findViewById(R.id.preferences_title);
		textTitulo.setText("Informaci\u00f3n");
		ImageView backBtn = (ImageView) findViewById(R.id.preferences_title_back);

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish follows onBackPressed, so the screen closes even if the back handling
				// does not close it.
				onBackPressed();
				finish();
			}
		});
		UIUtils.ampliarAreaTouch(backBtn);
		adaptador = new SubmenuListAdapter(InformationMapView.this,	listaConfiguraciones);
		lista.setAdapter(adaptador);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {

				// Traffic entries carry persistence keys, not METROBUS or SUBTE, so tapping them
				// matches neither check and does nothing.
				if( ((PreferenceModel) lista.getItemAtPosition(position)).getClave().equals("METROBUS") ) {
					Intent metrobusIntent = new Intent(InformationMapView.this,
							MetrobusListActivity.class);
					metrobusIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// Only a station tapped on the map narrows the list; opened from here it shows
					// every line.
					MapActivity.FILTER_METROBUS_STATIONCODE = null;
					MapActivity.FILTER_METROBUS_LINECODE = null;
					metrobusIntent.putExtra(
							FilterListActivity.LIST_TYPE_KEY,
							MapActivity.CURRENT_FILTER);
					// Both entries use request code 1; this class defines no onActivityResult, so
					// the result is not read here.
					startActivityForResult(metrobusIntent, 1);
				}
				
				if( ((PreferenceModel) lista.getItemAtPosition(position)).getClave().equals("SUBTE") ) {
					Intent i = new Intent(InformationMapView.this, SubwayListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(i, 1);
				}

			}
		});
	}


	private void armarListaConfiguraciones(List<PreferenceModel> lista, int filtro) {
		
		// A filter other than traffic or public transport adds nothing and leaves the submenu
		// empty.
		if (filtro == MapActivity.FILTER_TRAFFIC){
			lista.add(new PreferenceModel("Incidencias", PersistenceService.MUESTRA_TRANSITO, R.drawable.icon_incidencias_setting_transito));
			lista.add(new PreferenceModel("Estacionamientos", PersistenceService.MUESTRA_ESTACIONAMIENTO, R.drawable.icon_estacionamiento_setting_transito));
		} else if (filtro == MapActivity.FILTER_PUBLIC_TRANSPORT){
			lista.add(new PreferenceModel("Metrobus", "METROBUS", R.drawable.icon_setting_metrobus));
			lista.add(new PreferenceModel("Subte", "SUBTE", R.drawable.icon_subte_setting_tp));
		}
	}
		
}
