/*
 * Binds the subway lines returned by MapActivity.getSubwayLines() to list rows, caching child
 * views in a ViewHolder on each row's tag. For each row, showSubwayLine sets the line icon by
 * drawable name and a frequency icon from the status string. It also sets the state text (or a
 * default) and the two end stations.
 */
package com.pellerel.bamovil.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.MapActivity;

import model.SubwayLine;
import model.SubwayStation;

public class SubwayLineListAdapter extends ArrayAdapter<SubwayLine> {

	static class ViewHolder {
		public ImageView frequency;
		public ImageView lineCode;
		public TextView frequencyText;
		public TextView stations;
		public View layout;
	}

	private LayoutInflater layoutInflater;

	public SubwayLineListAdapter(Context context) {
		super(context, 1, MapActivity.getSubwayLines());

		layoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public void onDestroy() {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.subway_list_item,
					null);
			holder = new ViewHolder();
			holder.frequency = (ImageView) convertView
					.findViewById(R.id.subway_list_item_frequency);
			holder.lineCode = (ImageView) convertView
					.findViewById(R.id.subway_list_item_code);
			holder.frequencyText = (TextView) convertView
					.findViewById(R.id.subway_list_item_frequency_text);
			holder.stations = (TextView) convertView
					.findViewById(R.id.subway_list_item_station);
			holder.layout = convertView
					.findViewById(R.id.subway_list_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		showSubwayLine(position, holder);

		return convertView;
	}

	private void showSubwayLine(int position, ViewHolder holder) {
		holder.layout.setBackgroundColor(ExitApplication.get().getResources()
				.getColor(R.color.listItemDark));
		SubwayLine subwayLine = getItem(position);

		StringBuffer name = new StringBuffer("subway_circle_line_");
		name.append(subwayLine.getLineCode().toLowerCase());
		Drawable d = ExitApplication.get().getDrawable(name.toString());
		if (d != null)
			holder.lineCode.setImageDrawable(d);
		// Status strings are compared case-sensitively. A status other than these three leaves the
		// frequency image as it already was.
		if ("delayed".equals(subwayLine.getSubwayStatus()))
			holder.frequency
					.setImageResource(R.drawable.subway_frequency_delayed);
		else if ("interrupted".equals(subwayLine.getSubwayStatus()))
			holder.frequency
					.setImageResource(R.drawable.subway_frequency_interrupted);
		else if ("normal".equals(subwayLine.getSubwayStatus()))
			holder.frequency
					.setImageResource(R.drawable.subway_frequency_normal);
		// The default text is set first so that a null line state still replaces text left over
		// from a recycled row.
		holder.frequencyText.setText(ExitApplication.get().getString(
				R.string.default_subway_frequency));
		String state = subwayLine.getLineState();
		if (state != null)
			holder.frequencyText.setText(state);
		// The interrupted flag wins over the status string: a line with status "normal" but
		// isInterrupted true shows the interrupted icon.
		if (subwayLine.isInterrupted())
			holder.frequency
					.setImageResource(R.drawable.subway_frequency_interrupted);
		SubwayStation[] stations = subwayLine.getStations();
		// Cleared first so a recycled row does not keep another line's stations. A line with zero
		// or one station shows no station text.
		holder.stations.setText("");
		if (stations != null && stations.length > 1) {
			// The last station comes first, then the first one: for stations A, B, C the text is
			// "C", a newline, then "A".
			StringBuffer stationsNames = new StringBuffer(
					stations[stations.length - 1].getName());
			stationsNames.append("\n");
			stationsNames.append(stations[0].getName());
			holder.stations.setText(stationsNames.toString());
		}
	}
}
