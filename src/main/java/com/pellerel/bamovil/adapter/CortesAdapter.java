/*
 * Shows one row per cut type with an image and a Spanish label. The type set through selectCorte
 * is drawn with its highlighted image.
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
import com.pellerel.bamovil.model.Corte;

import java.util.ArrayList;

/**
 * Adaptador de la lista de tipos de corte; resalta el corte seleccionado.
 */
public class CortesAdapter extends ArrayAdapter<Corte> {

	private LayoutInflater layoutInflater;
	private ArrayList<Corte> _cortes;
	/**
	 * The selected cut, or null when none is chosen; getView compares only its type, so any Corte
	 * with the same type counts as selected.
	 */
	private Corte _corte;
	
	public void selectCorte(Corte corte){
		_corte = corte;
	}
	
	public CortesAdapter(Context context, int resource, ArrayList<Corte> cortes) {
		super(context, resource, cortes);
		
		_cortes = cortes;
		layoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are inflated anew on each call, so the highlight follows the current selection
		// whenever the list redraws after selectCorte.
		LinearLayout view = (LinearLayout) layoutInflater.inflate(
				R.layout.corte_list_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.corteImage);
		Corte corte = getItem(position);

		if (_corte != null && _corte.getType().equals(corte.getType())) {
			image.setImageResource(corte.getResource_on());
		} else {
			image.setImageResource(corte.getResource());
		}

		TextView textoCorte = (TextView) view
				.findViewById(R.id.textCorteImage);

		// Labels ignore case, but the selection test above does not. A type of "PARTIAL" reads
		// "Parcial", and any type other than partial or total reads "Sin corte".
		if(corte.getType().equalsIgnoreCase("partial")){
			textoCorte.setText("Parcial");
		}else if(corte.getType().equalsIgnoreCase("total")){
			textoCorte.setText("Total");
		}else{
			textoCorte.setText("Sin corte");
		}
									

		return view;
	}

}
