package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.ConfigurationListAdapter;
import com.pellerel.bamovil.model.PreferenceModel;
import com.pellerel.bamovil.service.PersistenceService;
import com.pellerel.bamovil.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches of the map layers of the filter given in the FILTER extra. Each switch is saved by the
 * adapter as soon as it is tapped; MapActivity redraws its layers in onResume, so back is enough.
 */
public class ConfiguracionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuracion_activity);

		TextView textViewTitle = (TextView) findViewById(R.id.title_header_2015);
		textViewTitle.setText(R.string.configuracion_title);

		ImageView backBtn = (ImageView) findViewById(R.id.back_h_2015);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		UIUtils.ampliarAreaTouch(backBtn);

		// A missing FILTER extra reads as 0, the traffic switches.
		int filtro = getIntent().getIntExtra("FILTER", MapActivity.FILTER_TRAFFIC);
		List<PreferenceModel> lista = new ArrayList<PreferenceModel>();
		armarListaConfiguraciones(lista, filtro);

		ListView listView = (ListView) findViewById(R.id.listViewConfiguracion);
		listView.setAdapter(new ConfigurationListAdapter(this, lista));
	}

	/**
	 * The keys are the PersistenceService switches MapActivity.setCurrentFilter reads for each
	 * filter. Any other filter leaves the list empty.
	 */
	private void armarListaConfiguraciones(List<PreferenceModel> lista, int filtro) {
		if (filtro == MapActivity.FILTER_TRAFFIC) {
			lista.add(new PreferenceModel(getString(R.string.configuracion_incidencias), PersistenceService.MUESTRA_TRANSITO, R.drawable.icon_incidencias_setting_transito));
			lista.add(new PreferenceModel(getString(R.string.configuracion_estacionamientos), PersistenceService.MUESTRA_ESTACIONAMIENTO, R.drawable.icon_estacionamiento_setting_transito));
			lista.add(new PreferenceModel(getString(R.string.configuracion_estaciones_servicio), PersistenceService.MUESTRA_ESTACIONES_SERVICIOS, R.drawable.redondo_estacionesserv));
		} else if (filtro == MapActivity.FILTER_PUBLIC_TRANSPORT) {
			lista.add(new PreferenceModel(getString(R.string.configuracion_subte), PersistenceService.MUESTRA_SUBTE, R.drawable.icon_subte_setting_tp));
			lista.add(new PreferenceModel(getString(R.string.configuracion_metrobus), PersistenceService.MUESTRA_METROBUS, R.drawable.icon_setting_metrobus));
		} else if (filtro == MapActivity.FILTER_BIKE) {
			lista.add(new PreferenceModel(getString(R.string.configuracion_bici), PersistenceService.MUESTRA_BICI, R.drawable.menu_bicicleta));
			lista.add(new PreferenceModel(getString(R.string.configuracion_bicicleteros), PersistenceService.MUESTRA_BICICLETEROS, R.drawable.redondo_bicicletero));
		}
	}
}
