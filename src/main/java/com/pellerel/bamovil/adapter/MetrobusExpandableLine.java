/*
 * Shows metrobus lines as a two-level expandable list in which each child of a line is a whole
 * nested ExpandableListView for one station. The nested list has a single header group for the
 * station and one child row per arrival status. Statuses come from the station list given through
 * setStations, looked up by station code. Each nested list is stored in exps so that the bulk
 * expand and collapse methods and the click listeners can open or close every station together.
 * lastExpandedStation remembers the station opened most recently so that expandLast can reopen it.
 */
package com.pellerel.bamovil.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.MetrobusListActivity;
import com.pellerel.bamovil.util.MetrobusStaticLinesCodeImages;
import com.urucas.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import model.MetrobusLine;
import model.MetrobusLineStatus;
import model.MetrobusStation;

public class MetrobusExpandableLine extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private ArrayList<MetrobusLine> lines;
	private MetrobusListActivity activity;
	private ExpandableListView expandable;
	/**
	 * Nested station lists keyed by the group position followed by the child position, so group 2,
	 * child 5 gives "25". Rendering the same child again replaces the earlier list under that key.
	 */
	private HashMap<String,MetrobusStationExpandable> exps = new HashMap<String,MetrobusStationExpandable>();
    /**
     * Set by the first click listener on a nested list and by any expanded station header render.
     * It stays null until a station is opened, and expandLast reads it.
     */
    public MetrobusStationExpandable lastExpandedStation=null;
	public MetrobusExpandableLine(MetrobusListActivity metrobusListActivity, ArrayList<MetrobusLine> lineList, ExpandableListView expList) {
		activity = metrobusListActivity;
		lines = lineList;
		expandable=expList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<MetrobusLine> getLines() {
		return lines;
	}
	
	/**
	 * When set to 1, every getChildView call runs expandAll(), so stations open as soon as they
	 * are built. The field is static, so the flag is shared by all instances of this adapter.
	 */
	static public int expandAll=0;
	static public int visibleFirstPosition=-1;
	
	/**
	 * Opens every line, then group 0 of every stored nested list. A nested list exists only after
	 * its line's children have been rendered, so stations not yet built open later through the
	 * expandAll flag in getChildView.
	 */
	public void expandAll(){
		for(int i=0;i<getGroupCount();i++){
			this.expandable.expandGroup(i);
			for(String key:exps.keySet()){
				
				exps.get(key).expandGroup(0);
			}
		}
	}
	
	/**
	 * Closes every line and the single station group of each stored nested list.
	 */
	public void collapseAll(){
		for(int i=0;i<getGroupCount();i++){
			
			this.expandable.collapseGroup(i);
			
			
			for(String key:exps.keySet()){
			
				exps.get(key).collapseGroup(0);
			}
		}
	}
	/**
	 * Closes only the station groups and leaves the lines as they are. The expanded-header click
	 * listener calls this before it reopens a station.
	 */
	public void collapseAllChilds(){
		for(int i=0;i<getGroupCount();i++){
			for(String key:exps.keySet()){
				
				exps.get(key).collapseGroup(0);
			}
		}
	}

	/**
	 * Returns the position itself rather than a station. The station is resolved from the line's
	 * array in getChildView.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("NewApi")
	@Override
	public View getChildView(int groupPosition, int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
		// getChildrenCount uses the length of this same station array, so childPosition stays
		// within range.
		MetrobusStation station = lines.get(groupPosition).getStations()[childPosition];
		// A new nested list and a new adapter are built on every call, and convertView is ignored,
		// so no row is reused.
		final MetrobusStationExpandable stationList = new MetrobusStationExpandable(activity);
		
		MetrobusStationAdapter stationAdapter = new MetrobusStationAdapter();
		stationAdapter.setStation(station);
		stationAdapter.setLinea(lines.get(groupPosition));
		// The station adapter keeps its own nested list so that a header render can change that
		// list's indicator, background and click listener.
		stationAdapter.setExpandable(stationList);
		
		
		stationList.setGroupIndicator(activity.getResources().getDrawable(R.drawable.arrow_down_w));
		activity.setGroupIndicatorToRight(stationList);
		
		stationList.setAdapter(stationAdapter);
		
		 // First click listener: it closes every stored station, then opens the clicked one. The
		 // try/catch lets the loop go on when one collapse fails. Returning true stops
		 // ExpandableListView from toggling the group on its own.
		 stationList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
	            @Override
	            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
	                for ( String clave: exps.keySet()){ 
	                	try{
	                		exps.get(clave).collapseGroup(0);
	                	}catch(Exception e){}
	                	}
	                stationList.expandGroup(groupPosition);
	                lastExpandedStation=stationList;
	                Log.i("last llega aca",String.valueOf(lastExpandedStation));
	                Log.i("last id",String.valueOf(id));
	                return true;
	            }
	        });
		 
		 String id=String.valueOf(groupPosition)+String.valueOf(childPosition);
		 exps.put(id, stationList);
		
		// The first station of a line gets bg_lvl2 and the others get bg1_lvl2. setBackground
		// needs API 16, so older versions fall back to setBackgroundDrawable.
		if(childPosition==0){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)stationList.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_lvl2));
			else stationList.setBackground(activity.getResources().getDrawable(R.drawable.bg_lvl2));
		}else{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)stationList.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg1_lvl2));
			else stationList.setBackground(activity.getResources().getDrawable(R.drawable.bg1_lvl2));			
		}
		
		if(expandAll==1){
			expandAll();
		}
		return stationList;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return lines.get(groupPosition).getStations().length;
	}

	@Override
	public MetrobusLine getGroup(int groupPosition) {
		return lines.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return lines.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * A row is inflated on every call. The indicator and divider setters act on the whole outer
	 * list, so the most recently rendered group decides them for all rows.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.list_metrobus_lvl1, null);
		TextView lineaTxt = (TextView) view.findViewById(R.id.metrbusExp_linea);
		
		MetrobusLine linea = getGroup(groupPosition);
		lineaTxt.setText(linea.getLineCode());
		
		if(isExpanded){
            expandable.setGroupIndicator(null);
            expandable.setDivider(null);

		}else{
            expandable.setGroupIndicator(activity.getResources().getDrawable(R.drawable.arrow_down_b));

		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the group and child positions, reported as stable.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Replaces the list reference rather than appending to it. exps and lastExpandedStation still
	 * point at nested lists built for the earlier data.
	 */
	public void addAll(ArrayList<MetrobusLine> lines) {
		this.lines  =lines;
		
	}
    public void loadAllStates() {

    }
    public void saveAllStates() {

    }

	/**
	 * Adapter for one nested station list: a single header group and one child per arrival status.
	 * setStation, setLinea and setExpandable must be called before rendering, because the render
	 * methods read these fields directly.
	 */
	private class MetrobusStationAdapter extends BaseExpandableListAdapter {

		private MetrobusStation station;
		private MetrobusLine linea;
		
		private TextView ori1Txt;
		private TextView ori2Txt;
		
		private MetrobusStationExpandable stationList;
		
		public MetrobusStationAdapter() {
			
		}
		@Override
		public MetrobusLineStatus  getChild(int groupPosition, int childPosition) {
			// Looks the statuses up again on each call. This throws when no station matches the
			// code, because the lookup then returns null.
			return getStationStatuses(station.getStationCode()).get(childPosition);
		}
		public void setExpandable(MetrobusStationExpandable stationExpandable) {
			stationList=stationExpandable;
		}

		public void setStation(MetrobusStation newStation) {
			station = newStation;
		}

		public void setLinea(MetrobusLine metrobusLine) {
			linea = metrobusLine;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.list_metrobus_lvl3, null);
			try{
				String stationCode = station.getStationCode();
				
				ArrayList<MetrobusLineStatus> statuses = getStationStatuses(stationCode);
				final MetrobusLine linea = this.linea;
				
				ImageView nroImage = (ImageView) view.findViewById(R.id.metrobus_line_number);
				// The status's line identifier feeds both the share action and the line-number
				// image lookup.
				final String line = statuses.get(childPosition).getLine();
				
				ImageButton shareButton=(ImageButton)view.findViewById(R.id.shareButton);
				shareButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					activity.shareMetrobus(station,linea,line);	
					}
				});
				
				
				// Android never assigns resource id 0, so 0 means there is no image for this line.
				// INVISIBLE keeps the image's space in the row.
				int resource = MetrobusStaticLinesCodeImages.getImageResource(linea.getLineCode(),line);
				
				if (resource == 0){
					nroImage.setVisibility(View.INVISIBLE);
				}else{
					nroImage.setImageResource(resource);
					nroImage.setVisibility(View.VISIBLE);
				}
				
				
				TextView time1 = (TextView) view.findViewById(R.id.metrobusStation_time1);
				// Seconds until arrival, where -1 means no estimate and leaves the text blank.
				// Integer division truncates, so 150 s becomes 2 and shows the minutes text, while
				// 119 s becomes 1 and shows "Arribando". Any value below 120 s therefore reads as
				// arriving.
				int est1 = statuses.get(childPosition).getEstimatedTimeOfArrival() ;
				
				if (est1 == -1){
					time1.setText("");
				}else{
					est1 = est1/60;	//convert seconds to minutes
					if (est1 > 1)
						time1.setText(String.valueOf(est1)+" "+Utils.stringFromResource(activity, "traffic_list_delay_minutes"));
					else
						time1.setText("Arribando");
				}
				TextView time2 = (TextView) view.findViewById(R.id.metrobusStation_time2);
				// Second arrival, with the same -1, truncation and threshold rules as the first.
				int est2 = statuses.get(childPosition).getEstimatedTimeOfArrival2() ;
				if (est2 == -1){
					time2.setText("");
				}else{
					est2 = est2/60;	//convert seconds to minutes
					if (est2 > 1)
						time2.setText(String.valueOf(est2)+" "+Utils.stringFromResource(activity, "traffic_list_delay_minutes"));
					else
						time2.setText("Arribando");
				}
			}catch(Exception e){
				// Any failure here leaves the inflated row partly filled, and the row is still
				// returned.
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Stays 0 when the lookup throws, for example before setStations or for an unknown
			// code, so the station then shows no status rows.
			int i = 0;
			try{i = getStationStatuses(station.getStationCode()).size();
			}catch(Exception e){}
			return i;
		}


		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			// Each nested list has exactly one group, the station header, and the other methods
			// rely on index 0.
			return 1;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@SuppressLint("NewApi")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.list_metrobus_lvl2, null);
			TextView stationTxt = (TextView) view.findViewById(R.id.metrbusStation_nom);
			stationTxt.setText(station.getStationName());
			
			// Both orientations must be non-null, because equalsIgnoreCase is called on them.
			// Known terminals are rewritten as "A <destination>" and any other value is shown as
			// received.
			String ori1 = station.getOrientation();
			String ori2 = station.getOrientation2();
			
			 if ( ori1.equalsIgnoreCase("Pac\u00edfico"))
				  ori1 = "A Pac\u00edfico";
			 
			 if ( ori1.equalsIgnoreCase("Puente La Noria"))
				  ori1 = "A Pte. La Noria";
			 
			 
			  if ( ori2.equalsIgnoreCase("Liniers"))
				  ori2 = "A Liniers";
			 
			  if ( ori2.equalsIgnoreCase("Constituci\u00f3n"))
				  ori2 = "A Constituci\u00f3n";
		
			
			
			
			ori1Txt = (TextView) view.findViewById(R.id.metrbusStation_ori1);
			ori2Txt = (TextView) view.findViewById(R.id.metrbusStation_ori2);
			
			
			ori1Txt.setText(ori1);
			ori2Txt.setText(ori2);
			
			// Expanded header shows both directions, drops the arrow and records this list as the
			// last expanded one. The replacement listener returns false, so default group handling
			// also runs; when it opens the station again, the other stations are closed first.
			if(isExpanded){
				ori1Txt.setVisibility(View.VISIBLE);
				ori2Txt.setVisibility(View.VISIBLE);
				stationList.setGroupIndicator(null);
                lastExpandedStation=stationList;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)stationList.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg1_lvl2));
				else stationList.setBackground(activity.getResources().getDrawable(R.drawable.bg1_lvl2));
                stationList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // The expanded check runs before the collapse on the next line, so only a
                        // click on a closed station closes the other stations.
                        if (!stationList.isGroupExpanded(groupPosition)) collapseAllChilds();
                        stationList.collapseGroup(groupPosition);
                        return false;
                    }
                });
			}else{
				// GONE removes the direction texts from the layout, so a collapsed header shrinks,
				// and the white arrow comes back.
				ori1Txt.setVisibility(View.GONE);
				ori2Txt.setVisibility(View.GONE);
				stationList.setGroupIndicator(activity.getResources().getDrawable(R.drawable.arrow_down_w));
			}
			
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Station ids are not reported as stable, unlike the outer adapter.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Status rows are not selectable; taps are handled by the share button in each row.
			return false;
		}
	}
	
	/**
	 * Full station list carrying statuses, used only for lookups by code. It is separate from the
	 * station arrays held by the lines.
	 */
	private ArrayList<MetrobusStation> stations;
	public void setStations(ArrayList<MetrobusStation> stationList) {
		stations=stationList;
	}
	/**
	 * Linear scan that stops at the first case-insensitive code match, so "ab1" matches "AB1". It
	 * returns null when nothing matches and throws if stations was never set.
	 */
	public ArrayList<MetrobusLineStatus> getStationStatuses(String stationCode){
		ArrayList<MetrobusLineStatus> statuses = null;
		for(MetrobusStation ms:stations){
			if(ms.getStationCode().equalsIgnoreCase(stationCode)){
				statuses=ms.getStatuses();
				break;
			}
		}
		return statuses;
	}
	
	/**
	 * Does nothing until a station has been recorded.
	 */
	public void expandLast(){
        Log.i("last expanded",String.valueOf(lastExpandedStation));
		if(lastExpandedStation!=null)lastExpandedStation.expandGroup(0);
	}
	private class MetrobusStationExpandable extends ExpandableListView {

	    public MetrobusStationExpandable(Context context) {
	        super(context);
	    }

	    /**
	     * The parent's height spec is discarded, so the 600px cap holds whatever space the parent
	     * offers, while AT_MOST still allows a shorter list.
	     */
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        // limit the nested list height to at most 600px
	        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
	    }
	}

}
