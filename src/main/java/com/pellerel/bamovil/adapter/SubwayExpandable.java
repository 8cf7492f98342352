/*
 * Shows subway lines as an expandable list in which each group row is one SubwayLine. Each group
 * has exactly one child row, holding that line's state text. getGroupView picks the line icon by
 * building a drawable name from the line code, sets an interrupted or normal frequency icon, and
 * shows the first and last station names on two lines. Both view methods inflate a fresh layout on
 * every call and do not reuse convertView.
 */
package com.pellerel.bamovil.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.SubwayListActivity;

import java.util.ArrayList;

import model.SubwayLine;
import model.SubwayStation;

public class SubwayExpandable extends BaseExpandableListAdapter {

	private SubwayListActivity activity;
	private ArrayList<SubwayLine> lines;
	private ExpandableListView expandable;
	private LayoutInflater inflater;

	public SubwayExpandable(SubwayListActivity activity,
			ArrayList<SubwayLine> lines, ExpandableListView expandable) {
		this.activity = activity;
		this.lines = lines;
		this.expandable = expandable;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public SubwayLine getGroup(int groupPosition) {
		return lines.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return lines.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, and hasStableIds returns true, so a group's id is tied to its place
		// in the lines list.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View lvl1 = inflater.inflate(R.layout.list_subway_lvl1, null);
		SubwayLine line = getGroup(groupPosition);

		ImageView states = (ImageView) lvl1.findViewById(R.id.subwayStateImg);
		ImageView lineImgView = (ImageView) lvl1
				.findViewById(R.id.subwayLineImg);

		// For line code "B" the name becomes "subway_circle_line_b". When the lookup returns null,
		// the image view keeps what the layout defines.
		StringBuffer name = new StringBuffer("subway_circle_line_");
		name.append(line.getLineCode().toLowerCase());
		Drawable d = ExitApplication.get().getDrawable(name.toString());
		if (d != null)
			lineImgView.setImageDrawable(d);

		Log.i("Subway line code", String.valueOf(line.getLineCode()));
		Log.i("Subway line status", String.valueOf(line.getSubwayStatus()));
		Log.i("Subway line interrupted", String.valueOf(line.isInterrupted()));
		// Only the interrupted flag picks the icon here; the status string logged above does not
		// affect it.
		if (line.isInterrupted()) {
			states.setImageResource(R.drawable.subway_frequency_interrupted);
		} else {
			states.setImageResource(R.drawable.subway_frequency_normal);
		}
		TextView stations = (TextView) lvl1
				.findViewById(R.id.subway_stationsInfo);
		SubwayStation[] stationsList = line.getStations();
		SubwayStation first = stationsList[0];
		SubwayStation last = stationsList[stationsList.length - 1];
		// Html.fromHtml is used so that the "<br />" between the first and last station names
		// renders as a line break.
		stations.setText(Html.fromHtml(new StringBuilder(String.valueOf(first.getName()))
				.append("<br />").append(last.getName()).toString()));
		return lvl1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/* Los hijos empiezan a partir de aqui */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child object is just its position, because each child's content comes from the
		// group's line.
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View lvl2 = inflater.inflate(R.layout.list_subway_lvl2, null);
		SubwayLine line = getGroup(groupPosition);

		TextView service = (TextView) lvl2
				.findViewById(R.id.subway_servicioTxt);
		service.setText(line.getLineState());

		return lvl2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every line has exactly one child: the row with its state text.
		return 1;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
