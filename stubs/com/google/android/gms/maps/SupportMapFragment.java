// Stand-in for the Google Maps v2 API: the support Fragment that holds a GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Its view is an empty FrameLayout (laid out as the layout's fragment tag says, at least
 * MIN_WIDTH x MIN_HEIGHT pixels); the map draws nothing into it.
 */
public class SupportMapFragment extends Fragment {

	/** Size of the map while its view has not been laid out, and the view's minimum size. */
	static final int MIN_WIDTH = 320;
	static final int MIN_HEIGHT = 480;

	private GoogleMap map;

	/** Ready as soon as the fragment exists, e.g. right after the activity's setContentView. */
	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(this);
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setMinimumWidth(MIN_WIDTH);
		view.setMinimumHeight(MIN_HEIGHT);
		return view;
	}
}
