/*
 * Shows the traffic reports held by ReportRegistry as rows of an Android list and keeps them
 * current as the registry changes. The constructor fills a static backing list with the registry's
 * reports that have a user name or a source and registers a DataSetObserver. Registry changes
 * reach the observer, which posts a message to a Handler; the handler refills the list from the
 * registry and calls notifyDataSetChanged. getView inflates or reuses a row through ViewHolder,
 * and showPoi sets its icons and texts from a UserReport or TrafficReport. onDestroy must be
 * called to unregister the observer from the registry.
 */
package com.pellerel.bamovil.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.registry.ReportRegistry;

import java.util.ArrayList;
import java.util.List;

import model.Poi;
import model.TrafficReport;
import model.UserReport;

public class TrafficItemListAdapter extends ArrayAdapter<Poi> {
	/**
	 * Static, so every instance of this adapter shares one backing list, and each constructor
	 * clears what an earlier instance held; ArrayAdapter reads its items straight from this list.
	 */
	private final static List<Poi> reports = new ArrayList<Poi>();
	private LayoutInflater layoutInflater;

	/**
	 * onChanged only posts a message rather than touching the list itself, so the refill and
	 * notifyDataSetChanged always happen inside the handler below.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
        public void onChanged() {
			super.onChanged();
			Message message = handler.obtainMessage();
		    handler.sendMessage(message);
		}
	};
	
	/**
	 * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
	 * that creates the adapter. The refill copies every report from the registry, without the
	 * user-name or source check the constructor applies.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			reports.clear();
			reports.addAll(ReportRegistry.getInstance().getAll());
			notifyDataSetChanged();
		}
	};
	
	/**
	 * The registry keeps the observer, and through it this adapter, until this call removes it.
	 */
	public void onDestroy() {
		ReportRegistry.getInstance().unregisterObserver(observer);
	}

	public TrafficItemListAdapter(Context context) {
		// The resource id passed here is never inflated, because getView is overridden and
		// inflates traffic_list_item itself.
		super(context, 1, reports);
		layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		reports.clear();

		// Keep only reports that have a known user or source
		List<Poi> all = ReportRegistry.getInstance().getAll();
		// A UserReport is kept only with a non-null user name; any other report is cast to
		// TrafficReport and kept only with a non-null source.
		for (Poi report: all) {
			if (report instanceof UserReport) {
				if (((UserReport)report).getUserName() != null) {
					reports.add(report);
				}
			} else if (((TrafficReport)report).getSource() != null) {
				reports.add(report);
			}
		}
		// Registered only after the first fill, so a change already arrives as a full refill
		// through the handler.
		ReportRegistry.getInstance().registerObserver(observer);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no row can be reused, so one is inflated and its child views
		// are looked up once and stored in the tag for later reuse.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.traffic_list_item, null);

			viewHolder = new ViewHolder();

			viewHolder.incidence = (ImageView) convertView.findViewById(R.id.traffic_list_item_incidence);
			viewHolder.block = (ImageView) convertView.findViewById(R.id.traffic_list_item_block);
			viewHolder.checked = (ImageView) convertView.findViewById(R.id.traffic_list_item_checked);
			viewHolder.streetInfo = (TextView) convertView.findViewById(R.id.traffic_list_item_street_info);
			viewHolder.delay = (TextView) convertView.findViewById(R.id.traffic_list_item_delay);
			viewHolder.source = (TextView) convertView.findViewById(R.id.traffic_list_item_source);
			viewHolder.comment = (TextView) convertView.findViewById(R.id.traffic_list_item_comment);

			viewHolder.layout = convertView.findViewById(R.id.tableRow1);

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
		String comment = null;
		String user = null;
		String street = null;
		String delay = null;
		// The certified mark is the default; an uncertified user report sets it to 0, which hides
		// the icon further down. A report of neither type keeps this default.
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
			delay = String.valueOf(((UserReport)poi).getDurationInMinutes());
		} else if (poi instanceof TrafficReport) {
			incidenceType = ((TrafficReport)poi).getIncidenceType();
			blockType = ((TrafficReport)poi).getBlockType();
			user = ((TrafficReport)poi).getSource();
			street = ((TrafficReport)poi).getStreetInfo();
			delay = String.valueOf(((TrafficReport)poi).getDelayByIncidence());

			// Traffic reports show their traffic state in place of the certified mark
			String state = ((TrafficReport)poi).getIncidenceState();
			// Fluent is the fallback, so a null or unknown state still shows the fluent icon.
			checked = R.drawable.incidence_state_fluent;
			if ("congested".equalsIgnoreCase(state)) {
				checked = R.drawable.incidence_state_congested;
			} else if ("delayed".equalsIgnoreCase(state)) {
				checked = R.drawable.incidence_state_delayed;
			} else if ("fluent".equalsIgnoreCase(state)) {
				checked = R.drawable.incidence_state_fluent;
			}
			comment = ((TrafficReport)poi).getComment();
		}

		// Set VISIBLE first because a reused row may have been hidden by an earlier report with an
		// unknown type; an unknown type hides it again with INVISIBLE, which keeps its space.
		ref.incidence.setVisibility(View.VISIBLE);
		ref.incidence.setImageResource(R.drawable.report_balloon_accident_grey);
		if ("accident".equalsIgnoreCase(incidenceType)) {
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
			ref.incidence.setVisibility(View.INVISIBLE);
		}
		
		ref.block.setVisibility(View.VISIBLE);
		if ("partial".equalsIgnoreCase(blockType)) {
			ref.block.setImageResource(R.drawable.exit_interruption_partial);
		} else if ("total".equalsIgnoreCase(blockType)) {
			ref.block.setImageResource(R.drawable.exit_interruption_total);
		} else {
			ref.block.setVisibility(View.INVISIBLE);
		}

		// The delay in minutes gets the localized unit appended, for example 15 becomes "15 "
		// followed by traffic_list_delay_minutes.
		if (delay != null) {
			StringBuffer delayWithMinutes = new StringBuffer(delay);
			delayWithMinutes.append(" ").append(ExitApplication.get().getString(R.string.traffic_list_delay_minutes));
			delay = delayWithMinutes.toString();
		}
		
		// Hidden first, then shown only when checked holds a drawable, so a reused row never keeps
		// an earlier report's mark.
		ref.checked.setVisibility(View.INVISIBLE);
		if (checked != 0) {
			ref.checked.setVisibility(View.VISIBLE);
			ref.checked.setImageResource(checked);
		}
		
		ref.comment.setVisibility(View.GONE);
		if (comment != null) {
			ref.comment.setVisibility(View.VISIBLE);
			ref.comment.setText(comment);
		}
		
		// The source line is the localized short source label, a space, then the user name or
		// source.
		StringBuffer sourceinfo = new StringBuffer(ExitApplication.get().getString(R.string.source_short));
		sourceinfo.append(" ").append(user);
		ref.delay.setText(delay);
		ref.source.setText(sourceinfo.toString());
		// Street info is hidden for AUSA reports
		if(!"AUSA".equalsIgnoreCase(user)) {
			ref.streetInfo.setText(street);
		}
		else {
			// Cleared explicitly so a reused row does not keep the street of the report it showed
			// before.
			ref.streetInfo.setText("");
		}		
	}

	static class ViewHolder {
		public ImageView incidence;
		public ImageView block;
		public ImageView checked;
		public TextView streetInfo;
		public TextView delay;
		public TextView source;
		public TextView comment;
		public View layout;
	}
}
