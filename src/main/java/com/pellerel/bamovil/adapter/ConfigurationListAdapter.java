/*
 * Lists preference rows, each with an icon, a name and a switch image, and lets a tap on the
 * switch flip the stored value. Values are read and written through PersistenceService by the
 * row's key, with "S" meaning on and "N" meaning off.
 */
package com.pellerel.bamovil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.model.PreferenceModel;
import com.pellerel.bamovil.service.PersistenceService;

import java.util.List;

/**
 * Adaptador para la pantalla de configuracion.
 */
public class ConfigurationListAdapter extends ArrayAdapter<PreferenceModel> {

	public ConfigurationListAdapter(final Context context, final List<PreferenceModel> resources) {
		super(context, 1, resources);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = convertView;

		final ViewHolder viewHolder;
		if (view == null) {

			view = inflater.inflate(R.layout.preferences_item_view, null);
			viewHolder = new ViewHolder();
			viewHolder.icono = (ImageView) view.findViewById(R.id.icon);
			viewHolder.texto = (TextView) view.findViewById(R.id.name);
			viewHolder.tecla = (ImageView) view.findViewById(R.id.iconActive);
			view.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) view.getTag();

		}

		final PreferenceModel pm = getItem(position);
		viewHolder.icono.setImageResource(pm.getIcon());
		viewHolder.texto.setText(pm.getNombre());
		// The key is kept in the holder so the click listener targets the item this row currently
		// shows, even after recycling.
		viewHolder.clave = pm.getClave();

		final String resultado = PersistenceService.pedirValor(pm.getClave());

		if (resultado.equals("S")) {
			viewHolder.tecla.setImageResource(R.drawable.switch_on);
		} else {
			viewHolder.tecla.setImageResource(R.drawable.switch_off);
		}

		// A new listener replaces the previous one each time the row is bound. It rereads the
		// stored value instead of trusting the image: "N" becomes "S" and shows on, and anything
		// else becomes "N" and shows off. A stored value other than "S" or "N" therefore displays
		// as off and turns into "N" on the first tap.
		viewHolder.tecla.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final String resultado = PersistenceService.pedirValor(viewHolder.clave);

				if (resultado.equals("N")) {
					viewHolder.tecla.setImageResource(R.drawable.switch_on);
					PersistenceService.ponerValor(viewHolder.clave, "S");
				} else {
					viewHolder.tecla.setImageResource(R.drawable.switch_off);
					PersistenceService.ponerValor(viewHolder.clave, "N");
				}

			}
		});

		return view;
	}

	static class ViewHolder {
		public ImageView icono;
		public TextView texto;
		public ImageView tecla;
		public String clave;
	}
}
