/*
 * Binds PreferenceModel items to submenu rows that show an icon, a name and a fixed arrow image,
 * reusing rows through a ViewHolder stored in each row's tag.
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

import java.util.List;

public class SubmenuListAdapter extends ArrayAdapter<PreferenceModel> {
	static class ViewHolder {
		public ImageView icono;
		public TextView texto;
		public ImageView tecla;
		public String clave;
	}

	public SubmenuListAdapter(Context context, List<PreferenceModel> listaOpciones) {
		// The resource id passed here does not decide the row layout, because the overridden
		// getView inflates its own layout.
		super(context, 1, listaOpciones);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.submenu_iteml, null);
			holder = new ViewHolder();
			holder.icono = (ImageView)convertView.findViewById(R.id.icon);
			holder.texto = (TextView)convertView.findViewById(R.id.name);
			holder.tecla = (ImageView)convertView.findViewById(R.id.iconActive);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		PreferenceModel pm = getItem(position);
		holder.icono.setImageResource(pm.getIcon());
		holder.texto.setText(pm.getNombre());
		// The item's key is kept on the holder, which can be reached from the row view through
		// getTag.
		holder.clave = pm.getClave();
		holder.tecla.setImageResource(R.drawable.arrow_setting_listadotp);

		return convertView;
	}

}
