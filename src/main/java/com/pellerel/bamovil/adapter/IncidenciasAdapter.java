/*
 * Shows one row per incident type with its image and name. The one set through selectIncidencia is
 * drawn with its highlighted image.
 */
package com.pellerel.bamovil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.model.Incidencia;

import java.util.ArrayList;

/**
 * Adaptador de la lista de tipos de incidencia; resalta la incidencia
 * seleccionada.
 */
public class IncidenciasAdapter extends ArrayAdapter<Incidencia> {

	private LayoutInflater layoutInflater;
	private ArrayList<Incidencia> _incidencias;
	/**
	 * The selected incident, null until one is chosen; selection is decided by equal type,
	 * compared case-sensitively, not by object identity.
	 */
	private Incidencia _incidencia;
	
	public void selectIncidencia(Incidencia incidencia){
		_incidencia = incidencia;
	}
	
	public IncidenciasAdapter(Context context, int resource, ArrayList<Incidencia> incidencias) {
		super(context, resource, incidencias);
		
		_incidencias = incidencias;
		layoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each row is inflated fresh and gets its image from the type match, so a redraw after
		// selectIncidencia moves the highlight.
		LinearLayout view = (LinearLayout) layoutInflater.inflate(
				R.layout.incidencia_list_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.incidenciaImage);
		Incidencia incidencia = getItem(position);
		
		if (_incidencia != null && _incidencia.getType().equals(incidencia.getType())) {
			image.setImageResource(incidencia.getDrawableOn());
		} else {
			image.setImageResource(incidencia.getDrawable());
		}

		TextView textoincidencia = (TextView) view
				.findViewById(R.id.textIncidenciaImage);

		// The label is the incident's own name, with no mapping by type as in the cut list.
		textoincidencia.setText(incidencia.getNombre());
									

		return view;
	}

}
