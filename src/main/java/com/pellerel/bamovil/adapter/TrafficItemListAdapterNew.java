/*
 * Shows a one-time snapshot of the reports in MapActivity.tempPois as rows of an Android list,
 * using the traffic_list_item_new layout. The constructor copies the reports that have a user name
 * or a source into a static backing list; nothing refreshes it afterwards. getView inflates or
 * reuses a row through ViewHolder, and showPoi sets its incidence, orientation, block, certified
 * and traffic-state icons and its texts. User reports show the certified mark, traffic reports
 * show their traffic state in a separate icon, and reports whose source is AUSA lose their
 * incidence icon and comment.
 */
package com.pellerel.bamovil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.MapActivity;

import java.util.ArrayList;
import java.util.List;

import model.Poi;
import model.TrafficReport;
import model.UserReport;

public class TrafficItemListAdapterNew extends ArrayAdapter<Poi> {
	/**
	 * Static, so all instances share one backing list and each constructor discards the previous
	 * contents.
	 */
	private final static List<Poi> reports = new ArrayList<Poi>();
	private LayoutInflater layoutInflater;

	/**
	 * Empty: nothing is registered here, so there is nothing to release.
	 */
	public void onDestroy() {
	}

	public TrafficItemListAdapterNew(Context context) {
		super(context, 1, reports);
		layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		reports.clear();
		
		// Keep only reports that have a known user or source
		List<Poi> tempPois = MapActivity.tempPois;
		// Copied once at construction; later changes to tempPois reach this list only when a new
		// adapter is built. A UserReport needs a user name, any other report is cast to
		// TrafficReport and needs a source.
		for (Poi report: tempPois) {
			if (report instanceof UserReport) {
				if (((UserReport)report).getUserName() != null) {
					reports.add(report);
				}
			} else if (!(((TrafficReport)report).getSource() == null)){
				reports.add(report);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.traffic_list_item_new, null);

			viewHolder = new ViewHolder();

			viewHolder.incidence = (ImageView) convertView.findViewById(R.id.traffic_list_item_incidence);
			viewHolder.block = (ImageView) convertView.findViewById(R.id.traffic_list_item_block);
			viewHolder.orientation = (ImageView) convertView.findViewById(R.id.traffic_list_item_orientation);
			viewHolder.checked = (ImageView) convertView.findViewById(R.id.traffic_list_item_checked);
			viewHolder.streetInfo = (TextView) convertView.findViewById(R.id.traffic_list_item_street_info);
			viewHolder.source = (TextView) convertView.findViewById(R.id.traffic_list_item_source);
			viewHolder.comment = (TextView) convertView.findViewById(R.id.traffic_list_item_comment);

			viewHolder.layout = convertView.findViewById(R.id.trafic_list_item_layout);
			viewHolder.state = (ImageView)convertView.findViewById(R.id.traffic_list_item_state);
			viewHolder.commentIcon = (ImageView)convertView.findViewById(R.id.traffic_list_item_comment_immage);
			// The source text is hidden once when the row is inflated and never shown again,
			// although showPoi still sets its text.
			viewHolder.source.setVisibility(View.GONE);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		showPoi(getItem(position), viewHolder, position);

		return convertView;
	}

	private void showPoi(Poi poi, ViewHolder ref, int position) {
		// Every row gets the same dark background, whatever its position.
		ref.layout.setBackgroundColor(ExitApplication.get().getResources().getColor(R.color.listItemDark));

		String incidenceType = null;
		String blockType = null;
		String orientation = null;
		// Stays 0 for user reports, which later hides the traffic-state icon; only traffic reports
		// set it.
		int incidenceState = 0;
		String comment = null;
		String user = null;
		String street = null;
		int checked = R.drawable.user_report_checked;
		
		if (poi instanceof UserReport) {
			incidenceType = ((UserReport)poi).getIncidenceType();
			blockType = ((UserReport)poi).getBlockType();
			user = ((UserReport)poi).getUserName();
			if (user != null) {
				// Keeps only the text before the first "@"; a name without "@" stays whole.
				user = user.split("@")[0];
			}
			street = ((UserReport)poi).getStreetInfo();
			if (!((UserReport)poi).getCertified()) {
				checked = 0;
			}
			// The certified mark is shown only for user reports. For traffic reports, the
			// traffic state goes to ref.state instead.
			ref.checked.setVisibility(View.INVISIBLE);
			if (checked != 0) {
				ref.checked.setVisibility(View.VISIBLE);
				ref.checked.setImageResource(checked);
			}
		} else if (poi instanceof TrafficReport) {
			incidenceType = ((TrafficReport)poi).getIncidenceType();
			blockType = ((TrafficReport)poi).getBlockType();
			user = ((TrafficReport)poi).getSource();
			street = ((TrafficReport)poi).getStreetInfo();
			// Traffic reports never show the certified mark, so a reused row loses any mark from
			// an earlier user report.
			ref.checked.setVisibility(View.INVISIBLE);

			String state = ((TrafficReport)poi).getIncidenceState();
			orientation = ((TrafficReport)poi).getOrientation();
			// Fluent is the fallback, so a null or unknown state still shows the fluent icon.
			incidenceState = R.drawable.incidence_state_fluent;
			if ("congested".equalsIgnoreCase(state)) {
				incidenceState = R.drawable.incidence_state_congested;
			} else if ("delayed".equalsIgnoreCase(state)) {
				incidenceState = R.drawable.incidence_state_delayed;
			} else if ("fluent".equalsIgnoreCase(state)) {
				incidenceState = R.drawable.incidence_state_fluent;
			}
			comment = ((TrafficReport)poi).getComment();
		}
		ref.incidence.setVisibility(View.VISIBLE);
		
		ref.incidence.setImageResource(R.drawable.report_balloon_accident_grey);
		// An AUSA traffic report hides the incidence icon whatever its type, and skips the type
		// checks below.
		if ((poi instanceof TrafficReport) && ((TrafficReport)poi).getSource().equalsIgnoreCase("AUSA")) {
			ref.incidence.setVisibility(View.INVISIBLE);
		}
		else if ("accident".equalsIgnoreCase(incidenceType)) {
			ref.incidence.setImageResource(R.drawable.report_balloon_accident_grey);
		} else if ("construction".equalsIgnoreCase(incidenceType)) {
			ref.incidence.setImageResource(R.drawable.report_balloon_construction_grey);
		} else if ("demonstration".equalsIgnoreCase(incidenceType)) {
			ref.incidence.setImageResource(R.drawable.report_balloon_demonstration_grey);
		} else if ("other".equalsIgnoreCase(incidenceType)) {
			ref.incidence.setImageResource(R.drawable.report_balloon_other_grey);
		} else if ("filming".equalsIgnoreCase(incidenceType)) {
			ref.incidence.setImageResource(R.drawable.incidencias_filmacion);
		} else if ("cultural_event".equalsIgnoreCase(incidenceType)) {
			ref.incidence.setImageResource(R.drawable.incidencias_evento_cultural);
		} else if ("police_blockade".equalsIgnoreCase(incidenceType)) {
			ref.incidence.setImageResource(R.drawable.incidencias_cordon_policial);
		} else if ("semaphore".equalsIgnoreCase(incidenceType)) {
			ref.incidence.setImageResource(R.drawable.incidencias_semaforo);
		} else if ("fire".equalsIgnoreCase(incidenceType)) {
			ref.incidence.setImageResource(R.drawable.incidencias_incendio);
		} else if ("sporting_event".equalsIgnoreCase(incidenceType)) {
			ref.incidence.setImageResource(R.drawable.incidencias_evento_deportivo);
		} else {
			// GONE rather than INVISIBLE, so the icon takes no layout space; the VISIBLE above
			// brings it back when the row is reused for a known type.
			ref.incidence.setVisibility(View.GONE);
		}
		// Reset to VISIBLE because a reused row may have been hidden by an earlier report without
		// a known orientation.
		ref.orientation.setVisibility(View.VISIBLE);
		
		// North is set first and then replaced by the matching direction; for example "SouthEast"
		// matches "southeast" because the comparison ignores case.
		ref.orientation.setImageResource(R.drawable.traffic_orientation_north);
		if ("east".equalsIgnoreCase(orientation)) {
			ref.orientation.setImageResource(R.drawable.traffic_orientation_east);
		} else if ("north".equalsIgnoreCase(orientation)) {
			ref.orientation.setImageResource(R.drawable.traffic_orientation_north);
		} else if ("northeast".equalsIgnoreCase(orientation)) {
			ref.orientation.setImageResource(R.drawable.traffic_orientation_northeast);
		} else if ("northwest".equalsIgnoreCase(orientation)) {
			ref.orientation.setImageResource(R.drawable.traffic_orientation_northwest);
		} else if ("south".equalsIgnoreCase(orientation)) {
			ref.orientation.setImageResource(R.drawable.traffic_orientation_south);
		} else if ("southeast".equalsIgnoreCase(orientation)) {
			ref.orientation.setImageResource(R.drawable.traffic_orientation_southeast);
		} else if ("southwest".equalsIgnoreCase(orientation)) {
			ref.orientation.setImageResource(R.drawable.traffic_orientation_southwest);
		} else if ("west".equalsIgnoreCase(orientation)) {
			ref.orientation.setImageResource(R.drawable.traffic_orientation_west);
		} else {
			// A null or unknown orientation, which is always the case for user reports, hides the
			// arrow but keeps its space.
			ref.orientation.setVisibility(View.INVISIBLE);
			ViewManager viewToRemove = (ViewManager) ref.orientation.getParent();
		}
		ref.block.setVisibility(View.VISIBLE);
		if ("partial".equalsIgnoreCase(blockType)) {
			ref.block.setImageResource(R.drawable.exit_interruption_partial);
		} else if ("total".equalsIgnoreCase(blockType)) {
			ref.block.setImageResource(R.drawable.exit_interruption_total);
		} else {
			// Same as the incidence icon: an unknown or null block type leaves the block icon GONE
			// until a known type shows it again.
			ref.block.setVisibility(View.GONE);
		}

		// Hidden first, then shown only for traffic reports, whose incidenceState is always a
		// drawable.
		ref.state.setVisibility(View.INVISIBLE);
		if (incidenceState != 0) {
			ref.state.setVisibility(View.VISIBLE);
			ref.state.setImageResource(incidenceState);
		}
		
		ref.comment.setVisibility(View.GONE);
		if (comment != null) {
			ref.comment.setVisibility(View.VISIBLE);
			ref.comment.setText(comment);
		}
		
		// The source text is the raw user name or source, without any label, unlike the text shown
		// by the other adapter.
		StringBuffer sourceinfo = new StringBuffer(user);
		ref.source.setText(sourceinfo.toString());
		ref.streetInfo.setText(street);
		// Comments are hidden for AUSA reports
		if(user.equalsIgnoreCase("AUSA")) {
			ref.comment.setVisibility(View.GONE);
			ref.commentIcon.setVisibility(View.GONE);
		}
		else {
			// The comment icon is shown for every report not from AUSA, even when the comment text
			// itself is null and stays GONE.
			ref.commentIcon.setVisibility(View.VISIBLE);
		}
	}

	static class ViewHolder {
		public ImageView incidence;
		public ImageView block;
		public ImageView orientation;
		public ImageView checked;
		public ImageView state;
		public TextView streetInfo;
		public TextView delay;
		public TextView source;
		public TextView comment;
		public View layout;
		public ImageView circulationIcon;
		public ImageView commentIcon;
	}
}
