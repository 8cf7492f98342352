/*
 * Lists subway fares as description and price pairs built from two string-array resources, one row
 * per pair.
 */
package com.pellerel.bamovil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SubwayPriceAdapter extends ArrayAdapter<NameValuePair> {

	static class ViewHolder {
		public TextView description;
		public TextView price;
		public View layout;
	}

	/**
	 * Static, so every instance shares this one list, and each constructor call clears and refills
	 * it.
	 */
	private static ArrayList<NameValuePair> prices = new ArrayList<NameValuePair>();
	private LayoutInflater layoutInflater;

	public SubwayPriceAdapter(Context context) {
		super(context, 1, prices);

		layoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		prices.clear();
		String[] descriptions = context.getResources().getStringArray(
				R.array.subway_prices_descriptions);
		String[] arrayPrices = context.getResources().getStringArray(
				R.array.subway_prices);
		// The arrays are paired by index. If their lengths differ, the list stays empty (it was
		// already cleared) and no out-of-range read is attempted.
		if (descriptions.length != arrayPrices.length)
			return;
		int index = 0;
		// For descriptions {d0, d1} and prices {p0, p1} the list becomes (d0, p0), (d1, p1).
		for (String price : arrayPrices) {
			String description = descriptions[index];
			prices.add(new BasicNameValuePair(description, price));
			index++;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.subway_price_item,
					null);
			holder = new ViewHolder();
			holder.description = (TextView) convertView
					.findViewById(R.id.subway_price_item_description);
			holder.price = (TextView) convertView
					.findViewById(R.id.subway_price_item_price);
			holder.layout = convertView
					.findViewById(R.id.subway_price_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The background color is set on every bind, whether the row is new or recycled.
		holder.layout.setBackgroundColor(ExitApplication.get().getResources()
				.getColor(R.color.listItemDark));
		NameValuePair namePrice = getItem(position);
		holder.description.setText(namePrice.getName());
		holder.price.setText(namePrice.getValue());

		return convertView;
	}

}
