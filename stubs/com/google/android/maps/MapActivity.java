// Stand-in for the Google Maps v1 API: the Activity base class of screens that show a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
