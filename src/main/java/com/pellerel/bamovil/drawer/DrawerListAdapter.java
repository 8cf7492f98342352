/*
 * Supplies the rows of the map's side drawer list: getCount and getItem read the list given to the
 * constructor, and getView fills a drawer_list_item row with the item's icon and title, reusing a
 * row the ListView hands back when it has one.
 */
package com.pellerel.bamovil.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;

import java.util.List;

/**
 * Adaptador del menú lateral: una fila con icono y título por cada DrawerItem.
 */
public class DrawerListAdapter extends BaseAdapter {

	private Context context;
	private List<DrawerItem> items;

	public DrawerListAdapter(Context context, List<DrawerItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * MapActivity casts the item at a clicked position to DrawerItem.
	 */
	@Override
	public DrawerItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old icon and title until both are set again below, which
		// happens on every call.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.drawer_list_item, parent, false);
		}
		DrawerItem item = getItem(position);
		((ImageView) view.findViewById(R.id.drawer_item_icon)).setImageResource(item.getIcon());
		((TextView) view.findViewById(R.id.drawer_item_title)).setText(item.getTitle());
		return view;
	}
}
