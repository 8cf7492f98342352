/*
 * Shows one list row per subway line, with a line icon, two terminal station names and first/last
 * service windows for weekdays, Saturdays and Sundays. The constructor sorts the lines from
 * MapActivity.getSubwayLines() with SubwayLineComparator and copies them into a static list that
 * backs the ArrayAdapter. Because that list is static, every instance shares it, and each new
 * adapter clears and refills it. getView reuses row views through a ViewHolder and then hands off
 * to showSubwayTimeTable. That method sets the background and icon, blanks every text, and fills
 * station names from the line's stations. getCable then overwrites the texts with fixed values for
 * the line codes it knows.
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
import com.pellerel.bamovil.comparator.SubwayLineComparator;

import java.util.ArrayList;
import java.util.Collections;

import model.SubwayLine;
import model.SubwayStation;
import model.TimeTable;

/**
 * Adapter for subway time table list.
 */
public class SubwayTimeTableAdapter extends ArrayAdapter<SubwayLine> {
	/**
	 * Backing list handed to ArrayAdapter. It is static, so it outlives any one adapter and is
	 * shared by all of them.
	 */
	private static ArrayList<SubwayLine> subwayLines = new ArrayList<SubwayLine>();
	/**
	 * Looked up once in the constructor and reused for every row inflation.
	 */
	private LayoutInflater layoutInflater;

	public SubwayTimeTableAdapter(Context context) {
		// getView is overridden, so this resource id is not what builds the list rows.
		super(context, 1, subwayLines);

		// Initialise
		layoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Emptied first so that building a second adapter does not append a duplicate set of lines
		// to the shared list.
		subwayLines.clear();
		// This local shadows the static field, which is why the qualified name is needed two lines
		// below.
		ArrayList<SubwayLine> subwayLines = MapActivity.getSubwayLines();
		// Collections.sort reorders the list it is given in place, so the list returned by
		// getSubwayLines() is itself left sorted.
		Collections.sort(subwayLines, new SubwayLineComparator());
		SubwayTimeTableAdapter.subwayLines.addAll(subwayLines);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only when there is no recycled row. The ViewHolder
		// kept in the tag saves repeating the findViewById calls on reuse.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.subway_time_table_item, null);

			holder = new ViewHolder();
			holder.lineCode = (ImageView) convertView
					.findViewById(R.id.subway_time_table_line_img);
			holder.firstStation = (TextView) convertView
					.findViewById(R.id.subway_time_table_first_station);
			holder.lastStation = (TextView) convertView
					.findViewById(R.id.subway_time_table_last_station);
			holder.firstWeekdays = (TextView) convertView
					.findViewById(R.id.subway_time_table_first_weekdays);
			holder.lastWeekdays = (TextView) convertView
					.findViewById(R.id.subway_time_table_last_weekdays);
			holder.firstSaturday = (TextView) convertView
					.findViewById(R.id.subway_time_table_first_saturday);
			holder.lastSaturday = (TextView) convertView
					.findViewById(R.id.subway_time_table_last_saturday);
			holder.firstSunday = (TextView) convertView
					.findViewById(R.id.subway_time_table_first_sunday);
			holder.lastSunday = (TextView) convertView
					.findViewById(R.id.subway_time_table_last_sunday);

			holder.layout = convertView
					.findViewById(R.id.subway_time_table_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getItem(position) reads from the shared static list, which was sorted in the
		// constructor.
		showSubwayTimeTable(getItem(position), holder, position);

		return convertView;
	}

	/**
	 * Fills a cached row for one line. The background is the same dark colour for every position.
	 */
	private void showSubwayTimeTable(SubwayLine subwayLine, ViewHolder holder,
			int position) {

		// Set background color
		holder.layout.setBackgroundColor(ExitApplication.get().getResources()
				.getColor(R.color.listItemDark));

		// LineCode mini image
		StringBuffer sb = new StringBuffer("subway_circle_line_");
		// Builds a drawable name from the lowercased line code, e.g. code "A" gives
		// "subway_circle_line_a". getLineCode() must not return null.
		sb.append(subwayLine.getLineCode().toLowerCase());
		Drawable subwayImg = ExitApplication.get().getDrawable(sb.toString());
		// When no drawable comes back, the ImageView is left as it was, so a recycled row keeps
		// whatever icon it last showed.
		if (subwayImg != null) {
			holder.lineCode.setImageDrawable(subwayImg);
		}

		// LineCode text
		SubwayStation[] stations = subwayLine.getStations();
		// Rows are recycled, so without this blanking a line with no stations or an unknown code
		// would show the previous line's texts.
		clearHolder(holder);
		if (stations != null && stations.length > 0){
			// The first array element goes to lastStation and the final one to firstStation. With
			// three stations, stations[0] fills lastStation and stations[2] fills firstStation.
			holder.lastStation.setText(stations[0].getName());
			holder.firstStation.setText(stations[stations.length - 1].getName());
		}
		
		// LineCode cable time tables
		getCable(holder,subwayLine);
	}
	
	/**
	 * Compares the line code case-insensitively against eight fixed codes. A match overwrites both
	 * station texts and all six schedule texts. Any other code leaves the station names from
	 * showSubwayTimeTable and the schedules blank. Matching is on the whole string, so "P1" hits
	 * only the "p1" branch, never "p". A null code throws.
	 */
	private void getCable(ViewHolder holder,SubwayLine subwayLine){
		String cable = subwayLine.getLineCode();
		if (cable.equalsIgnoreCase("a")){
			holder.lastStation.setText("Plaza de Mayo");
			holder.firstStation.setText("Carabobo");
			holder.firstWeekdays.setText("5:00 a 22:28");
			holder.lastWeekdays.setText("5:00 a 22:54");
			holder.firstSaturday.setText("5:00 a 22:27");
			holder.lastSaturday.setText("5:00 a 22:56");
			holder.firstSunday.setText("8:00 a 22:03");
			holder.lastSunday.setText("8:00 a 22:32");
			
			
		}
		else if (cable.equalsIgnoreCase("b")){
			holder.lastStation.setText("Leandro N. Alem");
			holder.firstStation.setText("Av. de los Incas");
			holder.firstWeekdays.setText("5:00 a 22:25");
			holder.lastWeekdays.setText("5:00 a 22:49");
			holder.firstSaturday.setText("5:00 a 22:25");
			holder.lastSaturday.setText("5:00 a 22:49");
			holder.firstSunday.setText("8:00 a 22:01");
			holder.lastSunday.setText("8:00 a 22:25");
			
		}
		else if (cable.equalsIgnoreCase("c")){
			holder.lastStation.setText("Est. Retiro");
			holder.firstStation.setText("Est. Constitución");
			holder.firstWeekdays.setText("5:00 a 22:45");
			holder.lastWeekdays.setText("5:00 a 22:47");
			holder.firstSaturday.setText("5:00 a 22:45");
			holder.lastSaturday.setText("5:00 a 22:47");
			holder.firstSunday.setText("8:00 a 22:21");
			holder.lastSunday.setText("8:00 a 22:23");
			
		}
		else if (cable.equalsIgnoreCase("d")){
			holder.lastStation.setText("Catedral");
			holder.firstStation.setText("Congreso de Tucuman");
			holder.firstWeekdays.setText("5:00 a 22:24");
			holder.lastWeekdays.setText("5:00 a 22:51");
			holder.firstSaturday.setText("5:00 a 22:24");
			holder.lastSaturday.setText("5:00 a 22:51");
			holder.firstSunday.setText("8:00 a 22:00");
			holder.lastSunday.setText("8:00 a 22:28");
			
		}
		else if (cable.equalsIgnoreCase("e")){
			holder.lastStation.setText("Bolivar");
			holder.firstStation.setText("Plaza de los Virreyes");
			holder.firstWeekdays.setText("5:00 a 22:27");
			holder.lastWeekdays.setText("5:00 a 22:59");
			holder.firstSaturday.setText("5:00 a 22:27");
			holder.lastSaturday.setText("5:00 a 22:59");
			holder.firstSunday.setText("8:00 a 22:03");
			holder.lastSunday.setText("8:00 a 22:35");
			
		}
		else if (cable.equalsIgnoreCase("h")){
			holder.lastStation.setText("Av. Corrientes");
			holder.firstStation.setText("Pque. Patricios");
			holder.firstWeekdays.setText("5:00 a 23:00");
			holder.lastWeekdays.setText("5:00 a 23:00");
			holder.firstSaturday.setText("5:00 a 23:00");
			holder.lastSaturday.setText("5:00 a 23:00");
			holder.firstSunday.setText("7:58 a 22:32");
			holder.lastSunday.setText("8:00 a 22:32");
			
		}
		else if (cable.equalsIgnoreCase("p")){
			holder.lastStation.setText("Centro Cívico");
			holder.firstStation.setText("Intendente Saguier");
			holder.firstWeekdays.setText("5:30 a 21:09");
			holder.lastWeekdays.setText("5:59 a 21:29");
			holder.firstSaturday.setText("5:30 a 21:09");
			holder.lastSaturday.setText("5:59 a 21:29");
			holder.firstSunday.setText("8:00 a 21:00");
			holder.lastSunday.setText("8:29 a 21:29");
			
		}
		else if (cable.equalsIgnoreCase("p1")){
			holder.lastStation.setText("General Savio");
			holder.firstStation.setText("Intendente Saguier");
			holder.firstWeekdays.setText("5:38 a 20:56");
			holder.lastWeekdays.setText("6:05 a 21:23");
			holder.firstSaturday.setText("5:39 a 20:56");
			holder.lastSaturday.setText("6:06 a 21:23");
			holder.firstSunday.setText("8:09 a 20:50");
			holder.lastSunday.setText("8:36 a 21:17");
			
		}
		
	}
	
	/**
	 * Blanks all eight text views but not the icon, which showSubwayTimeTable handles separately.
	 */
	private void clearHolder(ViewHolder holder){
		holder.lastStation.setText("");
		holder.firstStation.setText("");
		holder.firstWeekdays.setText("");
		holder.firstSaturday.setText("");
		holder.firstSunday.setText("");
		holder.lastWeekdays.setText("");
		holder.lastSaturday.setText("");
		holder.lastSunday.setText("");
	}

	/**
	 * Joins a TimeTable range as from + " " + the R.string.to text + " " + to. For example, "5:00"
	 * and "22:28" give "5:00 <to> 22:28".
	 */
	private StringBuffer getFormattedTime(TimeTable tt) {
		StringBuffer sb = new StringBuffer(tt.getFromAsString());
		sb.append(" ");
		sb.append(ExitApplication.get().getString(R.string.to));
		sb.append(" ");
		sb.append(tt.getToAsString());

		return sb;
	}

	/**
	 * Caches a row's child views. It is stored as the row's tag by getView.
	 */
	static class ViewHolder {
		public ImageView lineCode;
		public TextView firstStation;
		public TextView lastStation;
		public TextView firstWeekdays;
		public TextView lastWeekdays;
		public TextView firstSaturday;
		public TextView lastSaturday;
		public TextView firstSunday;
		public TextView lastSunday;

		/**
		 * View with id subway_time_table_item, whose background colour is set on every bind.
		 */
		public View layout;
	}

}
