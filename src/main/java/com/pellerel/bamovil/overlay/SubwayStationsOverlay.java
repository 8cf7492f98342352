/*
 * Shows every subway station of the lines held by SubwayLineRegistry as markers on a MapView, and
 * opens a detail balloon for a tapped station. populateMap posts a message, and the handler
 * rebuilds the parallel item and station lists from the registry, calls populate(), drops the
 * cached balloons and reopens the balloon of the station that was open before. The constructor and
 * the registry observer trigger this rebuild, and so does changeZoomLevel when the zoom bucket
 * changes. onTap and showBalloon share currentStation, the balloon cache and the closed flag that
 * resetBalloonState sets. onDestroy must be called so that the registry stops holding the
 * observer.
 */
package com.pellerel.bamovil.overlay;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.activity.MapViewActivity;
import com.pellerel.bamovil.registry.SubwayLineRegistry;
import com.pellerel.bamovil.service.LocationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import model.SubwayLine;
import model.SubwayStation;

/**
 * Class that displays all stations (the small dots)
 */
public class SubwayStationsOverlay extends ItemizedOverlay<OverlayItem> {

    private final MapView mapView;
    /**
     * mOverlays and stations are parallel: the entry at index i of each describes the same
     * station, and createItem, onTap and showBalloon all depend on that.
     */
    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    private ArrayList<SubwayStation> stations = new ArrayList<SubwayStation>();
    /**
     * Line lookup by line code, used to fill balloons; the handler overwrites entries by code and
     * never clears the map.
     */
    private Map<String, SubwayLine> subwayLines = new HashMap<String, SubwayLine>();
    /**
     * Balloon views cached by item index; they are valid only for one rebuild, so the handler
     * clears them whenever the lists are rebuilt.
     */
    private Map<Integer, View> balloons = new HashMap<Integer, View>();
    /**
     * The station whose balloon is open, compared by line code and name in isOpen so that it still
     * matches after a rebuild.
     */
    private SubwayStation currentStation = null;
    /**
     * Holds the raw zoom level last passed to changeZoomLevel; getCurrentLevel reduces it to a
     * bucket.
     */
    private int currenZoomLevel = MapViewActivity.ZOOM_LEVEL_MEDIUM;

    protected boolean balloonTouched;
    /**
     * When true, onTap ignores the next tap; resetBalloonState sets it.
     */
    private boolean currentBalloonClosed;

    private DataSetObserver observer;

    public SubwayStationsOverlay(Drawable defaultMarker, MapView mapView) {
        super(boundCenterBottom(defaultMarker));
        this.mapView = mapView;
        // Invocando populate() precisamos implementar createItem(int) e size()
        populate();
        // Field initializers run after super() and before this body, so handler already exists
        // when populateMap posts to it here.
        populateMap();
        SubwayLineRegistry.getInstance().registerObserver(observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Registry changes only post a message, so the rebuild runs on the handler's
                // thread whichever thread calls onChanged.
                populateMap();
                super.onChanged();
            }
        });
    }

    /**
     * Handler responsible for processing request to load the stations on the map
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mOverlays.clear();
            stations.clear();

            ArrayList<SubwayLine> lines = SubwayLineRegistry.getInstance().getAll();
            for (SubwayLine subwayLine : lines) {
                subwayLines.put(subwayLine.getLineCode(), subwayLine);
                if (subwayLine.getStations() != null) {
                    int i = 0;
                    SubwayStation[] lineStations = subwayLine.getStations();
                    for (SubwayStation subwayStation : lineStations) {
                        boolean addIcon = false;
                        // Marks only the first and last station of each line. For a line of 5
                        // stations, i = 0 and i = 4 get addIcon, and the other three may become
                        // white dots in addOverlay.
                        if (i == 0 || i == lineStations.length - 1) {
                            addIcon = true;
                        }
                        addOverlay(subwayStation, addIcon);
                        i++;
                    }
                }
            }

            // populate() must follow the list changes so ItemizedOverlay reads the new size() and
            // items through createItem.
            populate();

            // Old balloons are removed from the map before the cache is cleared, because the
            // indices they were stored under may now point to other stations.
            Collection<View> oldBalloons = balloons.values();

            for (View oldBalloon : oldBalloons) {
                SubwayStationsOverlay.this.mapView.removeView(oldBalloon);
            }

            balloons.clear();
            Integer selectedIndex = null;

            // Finds the station matching the open one in the new list. If none matches, the open
            // station is gone and currentStation is reset.
            for (SubwayStation station : stations) {
                if (isOpen(station)) {
                    selectedIndex = stations.indexOf(station);
                }
            }

            // The balloon is reopened only while this overlay is still attached to the map.
            // Because isOpen is then true, showBalloon skips the recentering.
            if (selectedIndex != null && SubwayStationsOverlay.this.mapView.getOverlays().contains(SubwayStationsOverlay.this)) {
                showBalloon(selectedIndex);
            }
            if (selectedIndex == null) {
                currentStation = null;
            }

            //Tells Android that you need to redraw the map.
            SubwayStationsOverlay.this.mapView.invalidate();
        }
    };

    /**
     * Post a message to the handler for loading stations
     */
    private synchronized void populateMap() {
        // Messages are queued, so several quick calls each trigger a full rebuild in order.
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Shadows are never drawn
        super.draw(canvas, mapView, false);
    }

    // Next two methods are necessary to override populate
    @Override
    protected OverlayItem createItem(int i) {
        return mOverlays.get(i);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }

    public synchronized void addOverlay(SubwayStation station, boolean addIcon) {
        GeoPoint p = LocationService.getInstance().getGeoPoint(station.getLatitude(), station.getLongitude());
        OverlayItem overlayItem = new OverlayItem(p, "", "");

        // The resource name is built from the line code, e.g. code "A" gives "subway_pin_line_a".
        // If no drawable is found, the item keeps the default marker.
        Drawable pinDrawable = getDrawableByLineCode(station.getLineCode());
        // At the far zoom level only the first and last stations keep the line pin
        if (getCurrentLevel() == MapViewActivity.ZOOM_LEVEL_LARGE && !addIcon) {
            pinDrawable = ExitApplication.get().getResources().getDrawable(R.drawable.white_dot);
        }
        if (pinDrawable != null) {
            overlayItem.setMarker(boundCenterBottom(pinDrawable));
        }

        stations.add(station);
        mOverlays.add(overlayItem);
    }

    /**
     * Returns whatever ExitApplication.getDrawable finds for the built name; callers check for
     * null.
     */
    private Drawable getDrawableByLineCode(String lineCode) {
        StringBuffer resourceName = new StringBuffer("subway_pin_line_");
        resourceName.append(lineCode.toLowerCase());
        return ExitApplication.get().getDrawable(resourceName.toString());
    }

    /**
     * Invoked when user taps a point of the overlay
     */
    @Override
    protected boolean onTap(int index) {
        boolean onTap = false;

        // A tap arriving while the closed flag is set only clears the flag, so one tap after
        // resetBalloonState is swallowed.
        if (currentBalloonClosed) {
            currentBalloonClosed = false;
        } else {
            showBalloon(index);
            onTap = super.onTap(index);
        }

        return onTap;
    }

    /**
     * Shows the balloon on the map
     */
    private void showBalloon(int index) {
        // Indices beyond the current list are ignored, since a tap or reopen may refer to a list
        // that has since been rebuilt.
        if (mOverlays.size() > index) {
            final SubwayStation station = stations.get(index);
            final OverlayItem overlayItem = mOverlays.get(index);
            View balloon = balloons.get(index);

            if (balloon == null) {
                balloon = createStationBalloon(station, overlayItem);
                balloons.put(index, balloon);
            }

            // The balloon's child index is read before removeAllViews. A value of 0 or more means
            // it was already shown, so this call closes it.
            int balloonChildIndex = mapView.indexOfChild(balloon);
            mapView.removeAllViews();

            boolean isEndStation = false;
            SubwayLine subwayLine = SubwayLineRegistry.getInstance().getLineByCode(station.getLineCode());
            String stationName = station.getName();
            if (subwayLine != null && (subwayLine.isFirstStation(stationName) || subwayLine.isLastStation(stationName))) {
                isEndStation = true;
            }

            // At the far zoom bucket only end stations get a balloon. Other stations just clear
            // the current selection.
            if (getCurrentLevel() == MapViewActivity.ZOOM_LEVEL_LARGE && !isEndStation) {
                currentStation = null;
            } else if (balloonChildIndex >= 0) {
                currentStation = null;
            } else {
                MapView.LayoutParams mapParams = new MapView.LayoutParams(
                        MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, overlayItem.getPoint(),
                        0, 0, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                mapParams.mode = MapView.LayoutParams.MODE_MAP;
                mapView.addView(balloon, mapParams);
                // Recentering is done only for a newly opened balloon. It waits for the first
                // layout pass because v.getHeight() is 0 before the balloon is measured.
                if (!isOpen(station)) {
                    final View v = balloon;
                    final ViewTreeObserver viewTreeObserver = balloon.getViewTreeObserver();
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        boolean showBalloon = true;

                        public void onGlobalLayout() {
                            if (showBalloon) {
                                GeoPoint geoPoint = overlayItem.getPoint();
                                Point p = new Point();
                                mapView.getProjection().toPixels(geoPoint, p);
                                // Moves the target up by half the balloon height. For example, a
                                // station at pixel y = 400 with a 120 px balloon centers the map
                                // on y = 340, so the whole balloon comes into view.
                                p.set(p.x, p.y - v.getHeight() / 2);
                                geoPoint = mapView.getProjection().fromPixels(p.x, p.y);
                                mapView.getController().animateTo(geoPoint);
                                currentBalloonClosed = false;
                                // The flag and the listener's removal limit the recentering to
                                // the first layout pass.
                                showBalloon = false;
                                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                }
                currentStation = station;
                View imgBalloon = balloon.findViewById(R.id.map_balloon_img);
                // Only the balloon image reports touches, through the balloonTouched flag.
                setOnTouchBalloon(imgBalloon);
            }
        }
    }

    /**
     * Sets the "balloon touched" status
     */
    private void setOnTouchBalloon(View balloon) {
        // Returns false so the touch still reaches the view's other handlers; it only records
        // ACTION_DOWN.
        balloon.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    balloonTouched = true;
                }
                return false;
            }
        });
    }

    /**
     * Verify whether the user touched on the balloon
     */
    public boolean isBalloonTouched() {
        return balloonTouched;
    }

    /**
     * Reset the status of the "balloon"
     */
    public void resetBalloonState() {
        // Sets the closed flag for one second, so a tap in that window does not reopen a balloon
        // through onTap. The flag is also cleared by the first such tap.
        currentBalloonClosed = true;
        balloonTouched = false;
        currentStation = null;
        // The new Handler binds to the calling thread's looper, so this method must be called from
        // a thread that has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentBalloonClosed = false;
            }
        }, 1000L);
    }

    /**
     * Verify whether the balloon of a certain station is open on the map
     *
     * @return <code>true</code> if the station is the current one
     */
    private boolean isOpen(SubwayStation station) {
        boolean isOpen = false;
        if (currentStation != null) {
            // Compares by line code and name, not by reference, because every rebuild adds a new
            // set of station objects.
            isOpen = station.getLineCode().equals(currentStation.getLineCode()) &&
                    station.getName().equals(currentStation.getName());
        }
        return isOpen;
    }

    /**
     * Creates the balloon of a station
     */
    private View createStationBalloon(SubwayStation station, OverlayItem overlayItem) {
        LinearLayout parent = new LinearLayout(mapView.getContext());
        parent.setVisibility(View.VISIBLE);

        LayoutInflater layoutInflater =
                (LayoutInflater) mapView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to parent and returns parent, so the
        // returned balloon is the LinearLayout wrapper.
        View subwayLineBalloon = layoutInflater.inflate(R.layout.map_balloon_subway_station, parent);

        ImageView subwayLineImg = (ImageView) subwayLineBalloon.findViewById(R.id.map_balloon_subway_line_img);

        TextView subwayLineTxt = (TextView) subwayLineBalloon.findViewById(R.id.map_balloon_subway_line);
        TextView subwayFrequencyTxt = (TextView) subwayLineBalloon.findViewById(R.id.map_balloon_subway_frequency);

        ImageView subwayFrequencyImg = (ImageView) subwayLineBalloon.findViewById(R.id.map_balloon_subway_frequency_img);

        TextView subwayStationTxt = (TextView) subwayLineBalloon.findViewById(R.id.map_balloon_subway_station_name);

        SubwayLine subwayLine = subwayLines.get(station.getLineCode());

        subwayStationTxt.setText(station.getName());

        StringBuffer subwayNameStr = new StringBuffer();
        // The codes "P" and "P1", in any case, show a fixed name. Other codes show the localized
        // line label followed by the code, e.g. "A".
        if (station.getLineCode().equalsIgnoreCase("P") || station.getLineCode().equalsIgnoreCase("P1")) {
            subwayNameStr.append("Premetro");
        } else {
            subwayNameStr.append(ExitApplication.get().getString(R.string.subway_line));
            subwayNameStr.append(" ");
            subwayNameStr.append(station.getLineCode());
        }
        subwayLineTxt.setText(subwayNameStr.toString());

        StringBuffer drawableNameStr = new StringBuffer("subway_circle_line_");
        drawableNameStr.append(station.getLineCode().toLowerCase());

        Drawable imgDrawable = ExitApplication.get().getDrawable(drawableNameStr.toString());
        if (imgDrawable != null) {
            subwayLineImg.setImageDrawable(imgDrawable);
        }

        // Maps the status strings "delayed", "interrupted" and "normal" to icons. Any other value
        // keeps the layout's default image.
        if ("delayed".equals(subwayLine.getSubwayStatus())) {
            subwayFrequencyImg.setImageResource(R.drawable.subway_frequency_delayed);
        } else if ("interrupted".equals(subwayLine.getSubwayStatus())) {
            subwayFrequencyImg.setImageResource(R.drawable.subway_frequency_interrupted);
        } else if ("normal".equals(subwayLine.getSubwayStatus())) {
            subwayFrequencyImg.setImageResource(R.drawable.subway_frequency_normal);
        }

        String lineMessage = subwayLine.getLineState();
        if (lineMessage != null) {
            subwayFrequencyTxt.setText(lineMessage);
        }

        // isInterrupted overrides any status icon chosen above and uses a 10 dip text size instead
        // of 12.
        if (subwayLine.isInterrupted()) {
            subwayFrequencyImg.setImageResource(R.drawable.subway_frequency_interrupted);
            subwayFrequencyTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        } else {
            subwayFrequencyTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }

        return subwayLineBalloon;
    }

    /**
     * Define the zoom level for the map
     */
    public void changeZoomLevel(int zoomLevel) {
        // Rebuilds only when the bucket changes. Two zoom levels both above ZOOM_LEVEL_LARGE fall
        // in the same bucket and cause no rebuild.
        if (getCurrentLevel() != getZoomLevel(zoomLevel)) {
            currenZoomLevel = zoomLevel;
            populateMap();
        }
    }

    /**
     * Returns the current zoom level
     */
    private int getCurrentLevel() {
        return getZoomLevel(currenZoomLevel);
    }

    /**
     * Maps a map zoom level to one of the two levels used by the overlay (13 or 15)
     */
    private int getZoomLevel(int zoomLevel) {
        // Any level at or below ZOOM_LEVEL_LARGE counts as the far bucket, and every level above
        // it counts as the medium bucket.
        return zoomLevel > MapViewActivity.ZOOM_LEVEL_LARGE ? MapViewActivity.ZOOM_LEVEL_MEDIUM : MapViewActivity.ZOOM_LEVEL_LARGE;
    }

    /** Unregisters from the registry, so a destroyed screen does not keep this overlay. */
    public void onDestroy() {
        SubwayLineRegistry.getInstance().unregisterObserver(observer);
    }
}
