/*
 * Feeds an ExpandableListView with one group row per Poi and exactly one child row per group. The
 * group row shows street info and a status icon. The child row shows orientation, incidence type,
 * block state and comment. Each Poi is handled either as a TrafficReport or, failing that, cast to
 * a UserReport. Private helpers map keyword strings, ignoring case, to string and drawable
 * resources, and most of them hide the text/image pair when nothing matches. The list passed to
 * the constructor is stored by reference, not copied.
 */
package com.pellerel.bamovil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.TrafficListActivity;

import java.util.ArrayList;

import model.Poi;
import model.TrafficReport;
import model.UserReport;

public class TrafficExpandable extends BaseExpandableListAdapter {

	private TrafficListActivity activity;
	private LayoutInflater inflater;
	/**
	 * Caller's list used directly. Group count and group lookup read it on every call.
	 */
	private ArrayList<Poi> pois;
	private ExpandableListView expandable;

	public TrafficExpandable(TrafficListActivity activity, ArrayList<Poi> pois,
			ExpandableListView expandable) {
		this.activity = activity;
		this.pois = pois;
		this.expandable = expandable;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Returns the child position boxed as an Integer rather than a data object. With one child per
	 * group, the list view only asks for position 0.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A new view is inflated on every call and convertView is ignored. As a result, GONE
		// visibility set for one row never leaks into another.
		View v = inflater.inflate(R.layout.list_traffic_lvl2, null);
		Poi poi = getGroup(groupPosition);

		TextView orientationTxt = (TextView) v
				.findViewById(R.id.traffic_orientationTxt);
		TextView incidenceTxt = (TextView) v
				.findViewById(R.id.traffic_interruptionType);
		TextView commentTxt = (TextView) v
				.findViewById(R.id.traffic_commentTxt);
		TextView stateTxt = (TextView) v.findViewById(R.id.traffic_stateTxt);

		ImageView orientationImg = (ImageView) v
				.findViewById(R.id.traffic_orientationImg);
		ImageView incidenceImg = (ImageView) v
				.findViewById(R.id.traffic_interruptionImg);
		ImageView stateImg = (ImageView) v.findViewById(R.id.traffic_stateImg);
		ImageView commentImg = (ImageView) v
				.findViewById(R.id.traffic_commentImg);

		// Traffic reports fill all four fields, including the comment text.
		if (poi instanceof TrafficReport) {
			TrafficReport trafficReport = (TrafficReport) poi;

			setOrientationImgAndText(orientationTxt, orientationImg,
					trafficReport.getOrientation());
			setIncidenceImageAndText(incidenceImg, incidenceTxt,
					trafficReport.getIncidenceType());
			setBlockTypeImgAndText(stateTxt, stateImg,
					trafficReport.getBlockType());
			commentTxt.setText(trafficReport.getComment());

		} else {
			// Any Poi that is not a TrafficReport is assumed to be a UserReport. Another subtype
			// would throw ClassCastException here.
			UserReport userReport = (UserReport) poi;

			String incidenceType = userReport.getIncidenceType();

			setIncidenceImageAndText(incidenceImg, incidenceTxt, incidenceType);
			setBlockTypeImgAndText(stateTxt, stateImg,
					userReport.getBlockType());
			// Passing null always reaches the final else in setOrientationImgAndText, which hides
			// the orientation text and image for user reports.
			setOrientationImgAndText(orientationTxt, orientationImg, null);

			commentTxt.setVisibility(View.GONE);
			commentImg.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Starts from the north text and icon, then replaces them for one of eight compass keywords.
	 * Anything else, including null, hides both views and returns false. A null argument is fine
	 * because the literal is the receiver of equalsIgnoreCase. The callers here ignore the
	 * returned flag.
	 */
	private boolean setOrientationImgAndText(TextView orientationTxt,
			ImageView orientationImg, String orientation) {
		// Text by default
		orientationTxt.setText(R.string.north);
		orientationImg.setImageResource(R.drawable.traffic_orientation_north);

		if ("east".equalsIgnoreCase(orientation)) {
			orientationTxt.setText(R.string.east);
			orientationImg.setImageResource(R.drawable.traffic_orientation_east);
		} else if ("north".equalsIgnoreCase(orientation)) {
			orientationTxt.setText(R.string.north);
			orientationImg
					.setImageResource(R.drawable.traffic_orientation_north);
		} else if ("northeast".equalsIgnoreCase(orientation)) {
			orientationTxt.setText(R.string.northeast);
			orientationImg
					.setImageResource(R.drawable.traffic_orientation_northeast);
		} else if ("northwest".equalsIgnoreCase(orientation)) {
			orientationTxt.setText(R.string.northwest);
			orientationImg
					.setImageResource(R.drawable.traffic_orientation_northwest);
		} else if ("south".equalsIgnoreCase(orientation)) {
			orientationTxt.setText(R.string.south);
			orientationImg.setImageResource(R.drawable.traffic_orientation_south);
		} else if ("southeast".equalsIgnoreCase(orientation)) {
			orientationTxt.setText(R.string.southeast);
			orientationImg
					.setImageResource(R.drawable.traffic_orientation_southeast);
		} else if ("southwest".equalsIgnoreCase(orientation)) {
			orientationTxt.setText(R.string.southwest);
			orientationImg
					.setImageResource(R.drawable.traffic_orientation_southwest);
		} else if ("west".equalsIgnoreCase(orientation)) {
			orientationTxt.setText(R.string.west);
			orientationImg.setImageResource(R.drawable.traffic_orientation_west);
		} else {
			orientationTxt.setVisibility(View.GONE);
			orientationImg.setVisibility(View.GONE);
			return false;
		}
		return true;
	}

	/**
	 * Makes both views visible, then sets the pair for one of ten keywords. An unmatched or null
	 * type hides both and returns false.
	 */
	private boolean setIncidenceImageAndText(ImageView incidenceImg,
			TextView incidenceTxt, String incidentType) {
		incidenceImg.setVisibility(View.VISIBLE);
		incidenceTxt.setVisibility(View.VISIBLE);

		if ("accident".equalsIgnoreCase(incidentType)) {
			incidenceTxt.setText(R.string.user_report_accident);
			incidenceImg.setImageResource(R.drawable.report_balloon_accident);
		} else if ("construction".equalsIgnoreCase(incidentType)) {
			incidenceTxt.setText(R.string.user_report_construction);
			incidenceImg
					.setImageResource(R.drawable.report_balloon_construction);
		} else if ("demonstration".equalsIgnoreCase(incidentType)) {
			incidenceTxt.setText(R.string.user_report_demonstration);
			incidenceImg
					.setImageResource(R.drawable.report_balloon_demonstration);
		} else if ("other".equalsIgnoreCase(incidentType)) {
			incidenceTxt.setText(R.string.user_report_others);
			incidenceImg.setImageResource(R.drawable.report_balloon_other);
		}  else if ("filming".equalsIgnoreCase(incidentType)) {
			incidenceTxt.setText(R.string.user_report_filming);
			incidenceImg.setImageResource(R.drawable.incidencias_filmacion);
		} else if ("cultural_event".equalsIgnoreCase(incidentType)) {
			incidenceTxt.setText(R.string.user_report_cultural_event);
			incidenceImg.setImageResource(R.drawable.incidencias_evento_cultural);
		} else if ("police_blockade".equalsIgnoreCase(incidentType)) {
			incidenceTxt.setText(R.string.user_report_police_blockade);
			incidenceImg.setImageResource(R.drawable.incidencias_cordon_policial);
		} else if ("semaphore".equalsIgnoreCase(incidentType)) {
			incidenceTxt.setText(R.string.user_report_semaphore);
			incidenceImg.setImageResource(R.drawable.incidencias_semaforo);
		} else if ("fire".equalsIgnoreCase(incidentType)) {
			incidenceTxt.setText(R.string.user_report_fire);
			incidenceImg.setImageResource(R.drawable.incidencias_incendio);
		}else if ("sporting_event".equalsIgnoreCase(incidentType)) {
			incidenceTxt.setText(R.string.user_report_sporting_event);
			incidenceImg.setImageResource(R.drawable.incidencias_evento_deportivo);
		}else {
			incidenceImg.setVisibility(View.GONE);
			incidenceTxt.setVisibility(View.GONE);
			return false;
		}
		return true;
	}
	
	/**
	 * Image-only version of the incidence mapping. An unknown or null type falls back to the
	 * "other" balloon instead of hiding the image, so it always returns true.
	 */
	private boolean setIncidenceImage(ImageView incidenceImg,String incidentType){
		incidenceImg.setVisibility(View.VISIBLE);
		if ("accident".equalsIgnoreCase(incidentType)) {
			incidenceImg.setImageResource(R.drawable.report_balloon_accident);
		} else if ("construction".equalsIgnoreCase(incidentType)) {
			incidenceImg.setImageResource(R.drawable.report_balloon_construction);
		} else if ("demonstration".equalsIgnoreCase(incidentType)) {
			incidenceImg.setImageResource(R.drawable.report_balloon_demonstration);
		} else if ("other".equalsIgnoreCase(incidentType)) {
			incidenceImg.setImageResource(R.drawable.report_balloon_other);
		}  else if ("filming".equalsIgnoreCase(incidentType)) {
			incidenceImg.setImageResource(R.drawable.incidencias_filmacion);
		} else if ("cultural_event".equalsIgnoreCase(incidentType)) {
			incidenceImg.setImageResource(R.drawable.incidencias_evento_cultural);
		} else if ("police_blockade".equalsIgnoreCase(incidentType)) {
			incidenceImg.setImageResource(R.drawable.incidencias_cordon_policial);
		} else if ("semaphore".equalsIgnoreCase(incidentType)) {
			incidenceImg.setImageResource(R.drawable.incidencias_semaforo);
		} else if ("fire".equalsIgnoreCase(incidentType)) {
			incidenceImg.setImageResource(R.drawable.incidencias_incendio);
		} else if ("sporting_event".equalsIgnoreCase(incidentType)) {
			incidenceImg.setImageResource(R.drawable.incidencias_evento_deportivo);
		}else{
			incidenceImg.setImageResource(R.drawable.report_balloon_other);
		}
		return true;
	}

	/**
	 * Only "partial" and "total" produce content; any other value hides the pair. The call is made
	 * on blockType itself, so a null block type throws.
	 */
	private boolean setBlockTypeImgAndText(TextView interruptionTxt,
			ImageView interruptionImg, String blockType) {
		interruptionTxt.setVisibility(View.VISIBLE);
		interruptionImg.setVisibility(View.VISIBLE);

		if (blockType.equalsIgnoreCase("partial")) {
			interruptionTxt.setText(R.string.user_report_partial);
			interruptionImg
					.setImageResource(R.drawable.exit_interruption_partial);
		} else if (blockType.equalsIgnoreCase("total")) {
			interruptionTxt.setText(R.string.user_report_total);
			interruptionImg
					.setImageResource(R.drawable.exit_interruption_total);
		} else {

			interruptionTxt.setVisibility(View.GONE);
			interruptionImg.setVisibility(View.GONE);

			return false;
		}
		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// only 1 child per group
		return 1;
	}

	@Override
	public Poi getGroup(int groupPosition) {
		// A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
		return pois.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return pois.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id is the position, so an item's id changes if the list is reordered, even though
		// hasStableIds reports true.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflated fresh each time, as in getChildView.
		View v = inflater.inflate(R.layout.list_traffic_lvl1, null);

		TextView streetInfoTxt = (TextView) v
				.findViewById(R.id.traffic_StreetInfo);

		Poi poi = getGroup(groupPosition);

		streetInfoTxt.setText(poi.getStreetInfo());

		ImageView stateImage = (ImageView) v.findViewById(R.id.traffic_state);

		if (poi instanceof TrafficReport) {
			TrafficReport tr = (TrafficReport) poi;

			String stateType = tr.getIncidenceState();
			
			// getSource() must be non-null. Reports whose source equals "@batransito", ignoring
			// case, show an incidence-type icon. All other traffic reports show a congestion icon
			// based on their incidence state.
			if (tr.getSource().equalsIgnoreCase("@batransito")){
				setIncidenceImage(stateImage, tr.getIncidenceType());
			}
			else{
			if ("congested".equalsIgnoreCase(stateType)) {
				stateImage.setImageResource(R.drawable.traffic_delay_congested);
			} else if ("delayed".equalsIgnoreCase(stateType)) {
				stateImage.setImageResource(R.drawable.traffic_delay_delayed);
			} else { // fluid
				// Any state other than congested or delayed, including null, shows the fluid icon.
				stateImage.setImageResource(R.drawable.traffic_delay_fluid);

			}
			}
		} else {
			UserReport ur = (UserReport) poi;
			// User reports always get the comment icon, whatever their content.
			stateImage.setImageResource(R.drawable.traffic_comment);
		}

		return v;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the single detail row receive click events.
		return true;
	}

}
