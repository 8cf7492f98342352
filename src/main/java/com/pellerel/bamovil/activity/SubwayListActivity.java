/*
 * Lists subway lines in an expandable list that keeps at most one line expanded at a time.
 * onCreate sets the header and back button, takes the line list from MapActivity and builds a
 * SubwayExpandable adapter over it and the list view. It moves the group indicator to the right
 * edge and registers a listener that collapses the previously expanded group.
 */
package com.pellerel.bamovil.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerel.bamovil.R;
import com.pellerel.bamovil.adapter.SubwayExpandable;
import com.pellerel.bamovil.util.UIUtils;

import java.util.ArrayList;

import model.SubwayLine;

public class SubwayListActivity extends Activity {

	private ExpandableListView expandable;
	/**
	 * Position of the group expanded last, or -1 before any group has been expanded.
	 */
	private int lastExpandedPosition = -1;
	private SubwayExpandable expAdapter;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_subway);

		// Header title configuration
		TextView textViewTitle = (TextView) findViewById(R.id.title_header_2015);
		textViewTitle.setText("Subtes");

		// Header back icon
		ImageView backBtn = (ImageView) findViewById(R.id.back_h_2015);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
				finish();
			}
		});

		UIUtils.ampliarAreaTouch(backBtn);

		// Set layout and set values
		ArrayList<SubwayLine> lines = MapActivity.getSubwayLines();
		expandable = (ExpandableListView) findViewById(R.id.SubwayLvl);
		expAdapter = new SubwayExpandable(SubwayListActivity.this, lines, expandable);
		setGroupIndicatorToRight(expandable);
		expandable.setDivider(null);
		expandable.setAdapter(expAdapter);
		expandable.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Expanding group 5 after group 2 collapses 2 and stores 5; expanding the same
				// group again collapses nothing.
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
					expandable.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});
	}

	/**
	 * Places the expand indicator in a band from 25 to 10 scaled units in from the right edge of
	 * the screen width. API 18 and later use the relative variant, which follows layout direction.
	 */
	public void setGroupIndicatorToRight(ExpandableListView expLst) {
		// get the display size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// screen width
		int width = dm.widthPixels;

		// set indicator bounds
		if (Build.VERSION.SDK_INT < 18) {
			expLst.setIndicatorBounds(width - getDipsFromPixel(25), width - getDipsFromPixel(10));

		} else {
			expLst.setIndicatorBoundsRelative(width - getDipsFromPixel(25), width - getDipsFromPixel(10));
		}
	}

	/**
	 * Multiplies the value by the screen density and adds 0.5 before truncating, so results round
	 * to nearest: at density 1.5, 25 gives 38 and 10 gives 15.
	 */
	public int getDipsFromPixel(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}
}
