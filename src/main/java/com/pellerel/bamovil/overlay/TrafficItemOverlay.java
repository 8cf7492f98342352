/*
 * Shows traffic and user reports from the report registry as markers on a Google Maps MapView and
 * opens an info balloon for a tapped marker. Every registry change posts a message to a handler,
 * which rebuilds the parallel lists of overlay items and reports on the handler's thread, calls
 * populate(), detaches balloon views and re-opens the balloon that was open if its report still
 * exists. A tap looks up the report at the same index, then builds or refreshes its balloon view
 * from the report's fields and either adds it to the map and pans to it, or leaves it removed if
 * it was already shown. The flags for a recently closed or touched balloon work with callers
 * through resetBalloonState and isBalloonTouched, and onDestroy must be called to unregister from
 * the registry.
 */
package com.pellerel.bamovil.overlay;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;
import com.pellerel.bamovil.registry.ReportRegistry;
import com.pellerel.bamovil.service.LocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Poi;
import model.TrafficReport;
import model.UserReport;

/**
 * An ItemizedOverlay whose items come from mOverlays through size() and createItem(); the overlay
 * only sees changes to that list after populate() runs.
 */
public class TrafficItemOverlay extends ItemizedOverlay<OverlayItem> {

    /**
     * Bottom padding, in pixels, applied to every traffic report balloon so the balloon sits above
     * the marker instead of covering it.
     */
    private static int MAP_BALLON_OFFSET = 45;

    /**
     * Parallel to reports: the item at index i is the marker for the report at index i, which is
     * how onTap and showBalloon turn a tapped index into a report. Both lists must always be
     * changed together.
     */
    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

    /**
     * Reports in the same order as mOverlays; replaced wholesale on each registry refresh.
     */
    private ArrayList<Poi> reports = new ArrayList<Poi>();

    /**
     * The map that hosts the balloon views as children and supplies the context for resources,
     * inflation and projection.
     */
    private final MapView mapView;

    /**
     * Balloon views keyed by report id. Entries are overwritten on each showBalloon and kept
     * across refreshes, so a user report balloon can be refilled in place instead of inflated
     * again.
     */
    private Map<Long, View> balloons = new HashMap<Long, View>();

    /**
     * Id of the report whose balloon is open, with 0 meaning none. It is set only after the pan in
     * the layout listener, and cleared when a balloon is toggled off, reset, or its report
     * disappears.
     */
    private long openBalloonId = 0;

    /**
     * True for a short time after resetBalloonState; while set, the next marker tap is swallowed
     * so the tap that closed a balloon does not immediately open one again.
     */
    private boolean currentBalloonClosed;

    /**
     * Set when the balloon image gets a press; cleared only by resetBalloonState. Callers read it
     * through isBalloonTouched.
     */
    private boolean balloonTouched;

    /**
     * Created with the no-argument constructor, so it runs messages on the Looper of the thread
     * that built the overlay; all list rebuilding happens there.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // repopulate the overlay items at the same thread
            // to try not to have concurrent issues
            // repopulate overlays while drawing may cause concurrent problems
            List<Poi> all = ReportRegistry.getInstance().getAll();
            List<OverlayItem> overlaysToAdd = new ArrayList<OverlayItem>();
            for (Poi report : all) {
                overlaysToAdd.add(getOverlay(report));
            }
            // Clear the overlays in the map
            mOverlays.clear();
            reports.clear();
            // Clearing the focus and calling populate() with empty lists makes the ItemizedOverlay
            // drop its cached items before the new ones are added, so no old focused index points
            // past the new size.
            setLastFocusedIndex(-1);
            populate();
            mOverlays.addAll(overlaysToAdd);
            reports.addAll(all);
            // main Expensive operation.
            populate();
            // Remove all the balloons on the mapview. To close the balloon associated to a
            // report that was previously deleted
            for (View view : balloons.values()) {
                mapView.removeView(view);
            }
            updateBalloonInfo();
            mapView.invalidate();
        };

    };

    /**
     * Kept in a field so onDestroy can unregister the exact same instance it registered.
     */
    private DataSetObserver observer;

    /**
     * Markers are anchored at their bottom center so the pin tip sits on the report's coordinates.
     */
    public TrafficItemOverlay(Drawable defaultMarker, MapView mapView) {
        super(boundCenterBottom(defaultMarker));
        this.mapView = mapView;
        // An initial populate() with the empty list gives the ItemizedOverlay a valid state; the
        // real items arrive only when the posted message is handled.
        populate();
        populateMap();
        // Repopulate the map every time the report registry notifies a change.
        ReportRegistry.getInstance().registerObserver(observer = new DataSetObserver() {
            public void onChanged() {
                populateMap();
            };
        });
    }

    /**
     * Each call queues one full rebuild message; several quick calls queue several rebuilds, and
     * each one reflects the registry at the moment it runs.
     */
    private synchronized void populateMap() {
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
    }

    /**
     * Re-shows the balloon of the report with id openBalloonId after a rebuild. Because the
     * balloon views were detached just before, showBalloon sees it as not shown and adds it again;
     * openBalloonId already equals the id, so the map is not panned again. When no live report
     * matches, the id is reset to 0.
     */
    public void updateBalloonInfo() {
        Integer balloonIndex = null;
        for (Poi poi : reports) {
            // Deleted reports are skipped, so a balloon for a report marked deleted closes on the
            // next refresh. Every match overwrites balloonIndex, and indexOf returns the first
            // element equal to the matched report.
            if (poi != null && poi.getId() == openBalloonId && !isDeleted(poi)) {
                balloonIndex = reports.indexOf(poi);
            }
        }
        // The balloon is only re-added while this overlay is on the map; otherwise openBalloonId
        // is kept, so it can be re-opened on a later refresh.
        if (balloonIndex != null && mapView.getOverlays().contains(this)) {
            showBalloon(balloonIndex);
        }
        if (balloonIndex == null) {
            // The balloon info is deleted.
            openBalloonId = 0;
        }
    }

    /**
     * Only UserReport and TrafficReport carry a deleted flag; any other Poi subtype counts as not
     * deleted.
     */
    private boolean isDeleted(Poi report) {
        if (report instanceof UserReport) {
            return ((UserReport) report).isDeleted();
        } else {
            if (report instanceof TrafficReport) {
                return ((TrafficReport) report).isDeleted();
            } else {
                return false;
            }
        }
    }

    /**
     * Builds the marker for one report at the point given by LocationService. User reports get the
     * user icon and traffic reports a pin chosen by getTrafficDrawable; any other Poi gets no
     * marker of its own, so the overlay's default marker is drawn.
     */
    private OverlayItem getOverlay(Poi poi) {
        GeoPoint geoPoint = LocationService.getInstance().getGeoPoint(poi.getLatitude(),
                poi.getLongitude());
        OverlayItem overlayItem = new OverlayItem(geoPoint, "", "");
        if (poi instanceof UserReport) {
            overlayItem.setMarker(boundCenterBottom(mapView.getContext().getResources()
                    .getDrawable(R.drawable.user_report_map_icon)));
        } else {
            if (poi instanceof TrafficReport) {
                overlayItem.setMarker(boundCenterBottom(getTrafficDrawable((TrafficReport) poi,
                        true)));
            }
        }
        return overlayItem;
    }

    /**
     * Picks the image for a traffic report; getPins true gives the map pin and false the balloon
     * or state image of the same kind. Reports from one specific source are always chosen by
     * traffic state. Others are chosen by incidence type, and an unknown type falls back to the
     * same state rules. getSource() and getIncidenceType() must be non-null here, since
     * equalsIgnoreCase is called on them.
     */
    private Drawable getTrafficDrawable(TrafficReport poi, boolean getPins) {
        int trafficImg;
        String incidentType = poi.getIncidenceType();
        if (poi.getSource().equalsIgnoreCase("AUSA")) {
            String state = poi.getIncidenceState();
            if ("congested".equalsIgnoreCase(state)) {
                if (getPins) {
                    trafficImg = R.drawable.traffic_pin_congested;
                } else {
                    trafficImg = R.drawable.incidence_state_congested;
                }
            } else {
                if ("delayed".equalsIgnoreCase(state)) {
                    if (getPins) {
                        trafficImg = R.drawable.traffic_pin_delayed;
                    } else {
                        trafficImg = R.drawable.incidence_state_delayed;
                    }
                } else {
                    if ("fluent".equalsIgnoreCase(state)) {
                        if (getPins) {
                            trafficImg = R.drawable.traffic_pin_fluent;
                        } else {
                            trafficImg = R.drawable.incidence_state_fluent;
                        }
                    } else {
                        if (getPins) {
                            trafficImg = R.drawable.traffic_pin_fluent;
                        } else {
                            trafficImg = R.drawable.incidence_state_fluent;
                        }
                    }
                }
            }
        } else {

            if (incidentType.equalsIgnoreCase("accident")) {
                if (getPins) {
                    trafficImg = R.drawable.pin_accidente;
                } else {
                    trafficImg = R.drawable.report_balloon_accident_grey;
                }
            } else if (incidentType.equalsIgnoreCase("construction")) {
                if (getPins) {
                    trafficImg = R.drawable.pin_construccion;
                } else {
                    trafficImg = R.drawable.report_balloon_construction_grey;
                }
            } else if (incidentType.equalsIgnoreCase("demonstration")) {
                if (getPins) {
                    trafficImg = R.drawable.pin_demonstration;
                } else {
                    trafficImg = R.drawable.report_balloon_demonstration_grey;
                }
            } else if (incidentType.equalsIgnoreCase("other")) {
                if (getPins) {
                    trafficImg = R.drawable.pin_otro;
                } else {
                    trafficImg = R.drawable.report_balloon_other_grey;
                }
            } else if (incidentType.equalsIgnoreCase("cultural_event")) {
                if (getPins) {
                    trafficImg = R.drawable.pin_evento_cultural;
                } else {
                    trafficImg = R.drawable.incidencias_evento_cultural;
                }
            } else if (incidentType.equalsIgnoreCase("filming")) {
                if (getPins) {
                    trafficImg = R.drawable.pin_incidencias_filmacion;
                } else {
                    trafficImg = R.drawable.incidencias_filmacion;
                }
            } else if (incidentType.equalsIgnoreCase("fire")) {
                if (getPins) {
                    trafficImg = R.drawable.pin_incidencias_incendio;
                } else {
                    trafficImg = R.drawable.incidencias_incendio;
                }
            } else if (incidentType.equalsIgnoreCase("police_blockade")) {
                if (getPins) {
                    trafficImg = R.drawable.pin_cordon_policial;
                } else {
                    trafficImg = R.drawable.incidencias_cordon_policial;
                }
            } else if (incidentType.equalsIgnoreCase("semaphore")) {
                if (getPins) {
                    trafficImg = R.drawable.pin_incidencias_semaforo;
                } else {
                    trafficImg = R.drawable.incidencias_semaforo;
                }
            } else if (incidentType.equalsIgnoreCase("sporting_event")) {
                if (getPins) {
                    trafficImg = R.drawable.pin_evento_deportivo;
                } else {
                    trafficImg = R.drawable.incidencias_evento_deportivo;
                }
            } else {
                String state = poi.getIncidenceState();
                if ("congested".equalsIgnoreCase(state)) {
                    if (getPins) {
                        trafficImg = R.drawable.traffic_pin_congested;
                    } else {
                        trafficImg = R.drawable.incidence_state_congested;
                    }
                } else if ("delayed".equalsIgnoreCase(state)) {
                    if (getPins) {
                        trafficImg = R.drawable.traffic_pin_delayed;
                    } else {
                        trafficImg = R.drawable.incidence_state_delayed;
                    }
                } else if ("fluent".equalsIgnoreCase(state)) {
                    if (getPins) {
                        trafficImg = R.drawable.traffic_pin_fluent;
                    } else {
                        trafficImg = R.drawable.incidence_state_fluent;
                    }
                } else {
                    if (getPins) {
                        trafficImg = R.drawable.traffic_pin_fluent;
                    } else {
                        trafficImg = R.drawable.incidence_state_fluent;
                    }
                }

            }
        }
        return mapView.getContext().getResources().getDrawable(trafficImg);
    }

    /**
     * Called by populate() for every index from 0 to size() - 1, so it must stay in step with
     * size().
     */
    @Override
    protected OverlayItem createItem(int i) {
        return mOverlays.get(i);
    }

    /**
     * The shadow flag is always passed as false, so both drawing passes draw the markers without
     * shadows.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, false);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }

    /**
     * The size check guards against a tap index from items that are no longer in mOverlays. When a
     * balloon has just been closed, this tap only clears the flag and returns false, so the tap
     * goes on to other handlers and no balloon opens.
     */
    @Override
    protected boolean onTap(int index) {
        boolean handled = false;
        if (mOverlays.size() > index) {
            if (currentBalloonClosed) {
                currentBalloonClosed = false;
            } else {
                // A null report at that index leaves the tap unhandled.
                Poi poi = reports.get(index);
                if (poi != null) {
                    showBalloon(index);
                    handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * Works out whether this report's balloon is already a child of the map before removing all
     * children; a balloon that was never made is null, and indexOfChild then gives -1. Removing
     * everything keeps at most one balloon on the map, and tapping the marker of the balloon that
     * is showing closes it.
     */
    private void showBalloon(int index) {
        if (mOverlays.size() > index) {
            Poi poi = reports.get(index);
            OverlayItem overlayItem = mOverlays.get(index);
            View balloon = balloons.get(poi.getId());
            boolean alreadyShown = mapView.indexOfChild(balloon) >= 0;
            mapView.removeAllViews();
            showBalloon(balloon, poi, overlayItem, alreadyShown);

        }
    }

    /**
     * Reuses prevBalloon when given and only refills its fields; otherwise inflates the layout
     * into a new LinearLayout. inflate(resource, root) attaches the layout to root and returns
     * root, so the returned view is the wrapping LinearLayout.
     */
    private synchronized View createUserReportBalloon(UserReport poi, OverlayItem item, View prevBalloon) {
        // first check to see if the ballon needs to be crated.
        View balloon = prevBalloon;
        if (balloon == null) {
            LinearLayout layout = new LinearLayout(mapView.getContext());
            layout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) mapView.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the user report balloon if it is necessary.
            balloon = inflater.inflate(R.layout.map_balloon_user_report, layout);
        }

        ImageView incidenceImg = (ImageView) balloon
                .findViewById(R.id.map_balloon_user_report_incidence_img);
        TextView incidenceTxt = (TextView) balloon
                .findViewById(R.id.map_balloon_user_report_incidence);
        // The return value is ignored here, so an unknown incidence type still shows the accident
        // text and image in a user report balloon.
        setIncidenceImageAndText(incidenceImg, incidenceTxt, poi.getIncidenceType());

        TextView interruptionTxt = (TextView) balloon
                .findViewById(R.id.map_balloon_user_report_interruption);
        ImageView interruptionImg = (ImageView) balloon
                .findViewById(R.id.map_balloon_user_report_interruption_img);
        // The return value is also ignored, so an unknown block type shows the total interruption
        // text and image.
        setBlockTypeImgAndText(interruptionTxt, interruptionImg, poi.getBlockType());

        TextView userTxt = (TextView) balloon.findViewById(R.id.map_balloon_user_report_user);
        // Only the text before the first @ of the user name is shown after the source label; a
        // name with no @ is shown whole. A null user name leaves the text view as it was.
        if (poi.getUserName() != null) {
            String[] split = poi.getUserName().split("@");
            StringBuffer soucerText = new StringBuffer(ExitApplication.get().getString(
                    R.string.source));
            soucerText.append(" ");
            soucerText.append(split[0]);
            userTxt.setText(soucerText.toString());
        }

        GeoPoint point = item.getPoint();
        TextView addressView = (TextView) balloon
                .findViewById(R.id.map_balloon_user_report_street);
        String address = poi.getStreetInfo();
        // When the report has no street info, the address is looked up from the marker's point.
        if (address == null) {
            address = LocationService.getInstance().getAddress(point);
        }
        addressView.setText(address);

        // The left padding is set only on a new balloon, so refilling a reused one does not change
        // it.
        if (prevBalloon == null) {
            balloon.setPadding(10, 0, 0, 0);
        }

        return balloon;
    }

    /**
     * Sets in the balloon the interruption information.
     *
     * @param interruptionTxt
     * @param interruptionImg
     * @param blockType
     */
    private boolean setBlockTypeImgAndText(TextView interruptionTxt, ImageView interruptionImg,
            String blockType) {
        // blockType must be non-null. An unknown value still fills in the total interruption text
        // and image but returns false, so a caller can hide the row instead.
        if (blockType.equalsIgnoreCase("partial")) {
            interruptionTxt.setText(R.string.user_report_partial);
            interruptionImg.setImageResource(R.drawable.exit_interruption_partial);
        } else if (blockType.equalsIgnoreCase("total")) {
            interruptionTxt.setText(R.string.user_report_total);
            interruptionImg.setImageResource(R.drawable.exit_interruption_total);
        } else {
            interruptionTxt.setText(R.string.user_report_total);
            interruptionImg.setImageResource(R.drawable.exit_interruption_total);
            return false;
        }
        return true;
    }

    /**
     * Maps one of ten known incidence types, in any letter case, to a text and image. An unknown
     * or null type gets the accident text and image and returns false, so callers can hide the
     * row.
     */
    private boolean setIncidenceImageAndText(ImageView incidenceImg, TextView incidenceTxt,
            String incidenceType) {
        boolean isDefined = true;
        Toast.makeText(ExitApplication.get().getApplicationContext(), incidenceType,
                     Toast.LENGTH_LONG);

        if ("accident".equalsIgnoreCase(incidenceType)) {
            incidenceTxt.setText(R.string.user_report_accident);
            incidenceImg.setImageResource(R.drawable.report_balloon_accident);
        } else {
            if ("construction".equalsIgnoreCase(incidenceType)) {
                incidenceTxt.setText(R.string.user_report_construction);
                incidenceImg.setImageResource(R.drawable.report_balloon_construction);
            } else {
                if ("demonstration".equalsIgnoreCase(incidenceType)) {
                    incidenceTxt.setText(R.string.user_report_demonstration);
                    incidenceImg.setImageResource(R.drawable.report_balloon_demonstration);
                } else {
                    if ("other".equalsIgnoreCase(incidenceType)) {
                        incidenceTxt.setText(R.string.user_report_others);
                        incidenceImg.setImageResource(R.drawable.report_balloon_other);
                    } else {
                        if ("filming".equalsIgnoreCase(incidenceType)) {
                            incidenceTxt.setText(R.string.user_report_filming);
                            incidenceImg.setImageResource(R.drawable.incidencias_filmacion);
                        } else {
                            if ("cultural_event".equalsIgnoreCase(incidenceType)) {
                                incidenceTxt.setText(R.string.user_report_cultural_event);
                                incidenceImg.setImageResource(R.drawable.incidencias_evento_cultural);
                            } else {
                                if ("police_blockade".equalsIgnoreCase(incidenceType)) {
                                    incidenceTxt.setText(R.string.user_report_police_blockade);
                                    incidenceImg.setImageResource(R.drawable.incidencias_cordon_policial);
                                } else {
                                    if ("semaphore".equalsIgnoreCase(incidenceType)) {
                                        incidenceTxt.setText(R.string.user_report_semaphore);
                                        incidenceImg.setImageResource(R.drawable.incidencias_semaforo);
                                    } else {
                                        if ("fire".equalsIgnoreCase(incidenceType)) {
                                            incidenceTxt.setText(R.string.user_report_fire);
                                            incidenceImg.setImageResource(R.drawable.incidencias_incendio);
                                        } else {
                                            if ("sporting_event".equalsIgnoreCase(incidenceType)) {
                                                incidenceTxt.setText(R.string.user_report_sporting_event);
                                                incidenceImg.setImageResource(R.drawable.incidencias_evento_deportivo);
                                            } else {
                                                isDefined = false;
                                                incidenceTxt.setText(R.string.user_report_accident);
                                                incidenceImg.setImageResource(R.drawable.report_balloon_accident);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }

        return isDefined;
    }

    /**
     * Always inflates a new view, whatever prevBalloon holds, so every fields is set again from
     * the report. Rows whose value is not recognised are hidden by setting their layout to GONE.
     */
    private View createTrafficReportBalloon(final TrafficReport poi, final OverlayItem item,
            View prevBalloon) {
        LinearLayout layout = new LinearLayout(mapView.getContext());
        layout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) mapView.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflate the traffic report balloon
        View balloon = inflater.inflate(R.layout.map_balloon_traffic_report_new, layout);
        // Set the incidence information in the balloon
        TextView incidenceTxt = (TextView) balloon.findViewById(R.id.map_balloon_report_incidence);
        ImageView incidenceImg = (ImageView) balloon
                .findViewById(R.id.map_balloon_report_incidence_img);
        // An unknown incidence type hides the whole incidence row.
        if (!setIncidenceImageAndText(incidenceImg, incidenceTxt, poi.getIncidenceType())) {
            balloon.findViewById(R.id.map_balloon_report_incidence_layout).setVisibility(View.GONE);
        }

        // For this one source the incidence row is always hidden, whether or not the type was
        // recognised.
        if (poi.getSource().equalsIgnoreCase("AUSA")) {
            incidenceImg.setVisibility(View.GONE);
            incidenceTxt.setVisibility(View.GONE);
            balloon.findViewById(R.id.map_balloon_report_incidence_layout).setVisibility(View.GONE);
        }

        // Set the interruption info.
        TextView interruptionTxt = (TextView) balloon
                .findViewById(R.id.map_balloon_report_interruption);
        ImageView interruptionImg = (ImageView) balloon
                .findViewById(R.id.map_balloon_report_interruption_img);
        // An unknown block type hides the interruption row.
        if (!setBlockTypeImgAndText(interruptionTxt, interruptionImg, poi.getBlockType())) {
            balloon.findViewById(R.id.map_balloon_report_interruption_layout).setVisibility(
                    View.GONE);
        }
        // Set the traffic delay info.
        TextView delayTxt = (TextView) balloon.findViewById(R.id.map_balloon_report_delay);
        ImageView delayImg = (ImageView) balloon.findViewById(R.id.map_balloon_report_delay_img);
        String state = poi.getIncidenceState();
        // Same state rule as the pins: congested, delayed, and anything else, including null,
        // shown as fluent.
        if ("congested".equalsIgnoreCase(state)) {
            delayTxt.setText(R.string.traffic_state_congested);
            delayImg.setImageResource(R.drawable.traffic_delay_congested);
        } else {
            if ("delayed".equalsIgnoreCase(state)) {
                delayTxt.setText(R.string.traffic_state_delayed);
                delayImg.setImageResource(R.drawable.traffic_delay_delayed);
            } else {
                delayTxt.setText(R.string.traffic_state_fluent);
                delayImg.setImageResource(R.drawable.traffic_delay_fluid);
            }
        }

        // Set the orientation info in the balloon
        TextView orientationTxt = (TextView) balloon
                .findViewById(R.id.map_balloon_report_orientation_text);
        ImageView orientationImg = (ImageView) balloon
                .findViewById(R.id.map_balloon_report_orientation_img);
        String orientation = poi.getOrientation();
        if (!setOrientationImgAndText(orientationTxt, orientationImg, orientation)) {
            balloon.findViewById(R.id.map_balloon_report_orientation_layout).setVisibility(
                    View.GONE);
        }

        TextView commentTxt = (TextView) balloon.findViewById(R.id.map_balloon_report_comment);
        ImageView commentImg = (ImageView) balloon.findViewById(R.id.map_balloon_report_comment_img);
        // The comment row is hidden first and shown only when the report has a comment, so a
        // refreshed report without a comment shows no row.
        commentTxt.setVisibility(View.GONE);
        commentImg.setVisibility(View.GONE);
        balloon.findViewById(R.id.map_balloon_report_comment_layout).setVisibility(View.GONE);
        if (poi.getComment() != null) {
            balloon.findViewById(R.id.map_balloon_report_comment_layout).setVisibility(
                    View.VISIBLE);
            commentTxt.setVisibility(View.VISIBLE);
            commentImg.setVisibility(View.VISIBLE);
            commentTxt.setText(poi.getComment());
        }

        // Reports from this source never show a comment, even when they carry one.
        if (poi.getSource().equalsIgnoreCase("AUSA")) {
            balloon.findViewById(R.id.map_balloon_report_comment_layout).setVisibility(View.GONE);
            commentTxt.setVisibility(View.GONE);
            commentImg.setVisibility(View.GONE);
        }

        TextView sourceTxt = (TextView) balloon.findViewById(R.id.map_balloon_report_source);
        // With a null source the label keeps its layout text.
        if (poi.getSource() != null) {
            StringBuffer soucerText = new StringBuffer(ExitApplication.get().getString(
                    R.string.source));
            soucerText.append(" ");
            soucerText.append(poi.getSource());
            sourceTxt.setText(soucerText.toString());
        }

        TextView addressView = (TextView) balloon.findViewById(R.id.map_balloon_report_street);
        addressView.setText(poi.getStreetInfo());

        // The bottom padding raises the balloon content by MAP_BALLON_OFFSET pixels above its
        // anchor point.
        balloon.setPadding(0, 0, 0, MAP_BALLON_OFFSET);
        return balloon;
    }

    /**
     * Sets in the balloon the orientation image and text according to the north, south,
     * orientation.
     *
     * @param orientationTxt
     * @param orientationImg
     * @param orientation
     */
    private boolean setOrientationImgAndText(TextView orientationTxt, ImageView orientationImg,
            String orientation) {
        orientationTxt.setText(R.string.north);
        orientationImg.setImageResource(R.drawable.traffic_orientation_north);
        if ("east".equalsIgnoreCase(orientation)) {
            orientationTxt.setText(R.string.east);
            orientationImg.setImageResource(R.drawable.traffic_orientation_east);
        } else {
            if ("north".equalsIgnoreCase(orientation)) {
                orientationTxt.setText(R.string.north);
                orientationImg.setImageResource(R.drawable.traffic_orientation_north);
            } else {
                if ("northeast".equalsIgnoreCase(orientation)) {
                    orientationTxt.setText(R.string.northeast);
                    orientationImg.setImageResource(R.drawable.traffic_orientation_northeast);
                } else {
                    if ("northwest".equalsIgnoreCase(orientation)) {
                        orientationTxt.setText(R.string.northwest);
                        orientationImg.setImageResource(R.drawable.traffic_orientation_northwest);
                    } else {
                        if ("south".equalsIgnoreCase(orientation)) {
                            orientationTxt.setText(R.string.south);
                            orientationImg.setImageResource(R.drawable.traffic_orientation_south);
                        } else {
                            if ("southeast".equalsIgnoreCase(orientation)) {
                                orientationTxt.setText(R.string.southeast);
                                orientationImg.setImageResource(R.drawable.traffic_orientation_southeast);
                            } else {
                                if ("southwest".equalsIgnoreCase(orientation)) {
                                    orientationTxt.setText(R.string.southwest);
                                    orientationImg.setImageResource(R.drawable.traffic_orientation_southwest);
                                } else {
                                    if ("west".equalsIgnoreCase(orientation)) {
                                        orientationTxt.setText(R.string.west);
                                        orientationImg.setImageResource(R.drawable.traffic_orientation_west);
                                    } else {
                                        return false;
                                    }
                                }

                            }
                        }

                    }
                }
            }
        }
        return true;
    }

    /**
     * Appends one report and its marker to both parallel lists at the same index. It does not call
     * populate(), so the ItemizedOverlay only sees the new item after the next populate(); the
     * next registry refresh also replaces both lists.
     */
    public synchronized void addOverlay(Poi poi) {
        GeoPoint geoPoint = LocationService.getInstance().getGeoPoint(poi.getLatitude(),
                poi.getLongitude());
        OverlayItem overlayItem = new OverlayItem(geoPoint, "", "");
        if (poi instanceof UserReport) {
            overlayItem.setMarker(boundCenterBottom(mapView.getContext().getResources()
                    .getDrawable(R.drawable.user_report_map_icon)));
        }
        reports.add(poi);
        mOverlays.add(overlayItem);
    }

    /**
     * Builds or refills the balloon for the report and stores it under the report's id. If it was
     * already shown it is left off the map and openBalloonId is cleared, which makes a second tap
     * a toggle. Otherwise it is added at the marker's point, offset 20 pixels upward, anchored by
     * its bottom center, and the map pans to it the first time this report's balloon opens.
     */
    private void showBalloon(View balloon, Poi poi, OverlayItem overlayItem, boolean alreadyShown) {
        View balloonView;
        if (poi instanceof UserReport) {
            balloonView = createUserReportBalloon((UserReport) poi, overlayItem, balloon);
        } else {
            // Any report that is not a UserReport is cast to TrafficReport here, so only those two
            // kinds can open a balloon.
            balloonView = createTrafficReportBalloon((TrafficReport) poi, overlayItem, balloon);
        }
        balloons.put(poi.getId(), balloonView);
        if (alreadyShown) {
            openBalloonId = 0;
        } else {
            MapView.LayoutParams params = new MapView.LayoutParams(
                    MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                    overlayItem.getPoint(), 0, -20, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // MODE_MAP keeps the balloon pinned to the geographic point while the map is panned or
            // zoomed.
            params.mode = MapView.LayoutParams.MODE_MAP;
            mapView.removeAllViews();
            // Add the balloon view only if the map view is visible in screen.
            if (mapView.getOverlays().contains(this)) {
                mapView.addView(balloonView, params);
                mapView.invalidate();
                // When the open balloon is shown again for the same report, as after a registry
                // refresh, the map is not panned.
                if (openBalloonId != poi.getId()) {
                    final View finalBalloon = balloonView;
                    // The balloon height is only known after layout, so panning waits for the
                    // first global layout. The showBalloon flag makes it run once, and the
                    // listener then removes itself.
                    balloonView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                boolean showBalloon = true;

                                @Override
                                public void onGlobalLayout() {
                                    if (showBalloon) {
                                        GeoPoint point = overlayItem.getPoint();
                                        Point scrPoint = new Point();
                                        mapView.getProjection().toPixels(point, scrPoint);
                                        // Moves the target up by half the balloon height so the
                                        // map centers on the balloon instead of the marker; a
                                        // marker at y 400 with a 200 pixel balloon gives a target
                                        // at y 300.
                                        scrPoint.set(scrPoint.x, scrPoint.y - (finalBalloon.getHeight() / 2));

                                        final GeoPoint geoPointBalloon = mapView.getProjection()
                                                .fromPixels(scrPoint.x, scrPoint.y);
                                        mapView.getController().animateTo(geoPointBalloon);
                                        // openBalloonId is set only here, once layout has
                                        // happened; until then it still holds the id of the
                                        // earlier balloon.
                                        openBalloonId = poi.getId();
                                        showBalloon = false;
                                        finalBalloon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                }
                            });
                }
                // Showing a balloon ends the short closed state, so the next tap is handled
                // normally.
                currentBalloonClosed = false;
            }
            // The touch listener is attached even when the balloon was not added to the map.
            setOnTouchBalloon(balloonView.findViewById(R.id.map_balloon_img));
        }
    }

    /**
     * Marks the balloon as touched when it receives a press.
     *
     * @param balloon
     */
    private void setOnTouchBalloon(View balloon) {
        // Returns false, so the press still reaches the balloon's other handlers; only ACTION_DOWN
        // sets the flag.
        balloon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    balloonTouched = true;
                }
                return false;
            }
        });
    }

    /**
     * Reports whether the balloon got a press since the last resetBalloonState.
     */
    public boolean isBalloonTouched() {
        return balloonTouched;
    }

    /**
     * Marks no balloon as open and starts the short period in which onTap ignores one tap. It does
     * not remove the balloon view from the map.
     */
    public void resetBalloonState() {
        currentBalloonClosed = true;
        balloonTouched = false;
        openBalloonId = 0;
        callClosedBalloonState();
    }

    /**
     * Uses a new Handler bound to the calling thread, so the caller must be on a thread with a
     * Looper. After 500 milliseconds the closed flag is cleared, so a tap after that opens
     * balloons again even if no marker was tapped in between.
     */
    private void callClosedBalloonState() {
        Handler handler = new Handler();
        // wait a fix delay to pass to false the closedBalloon flag.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentBalloonClosed = false;
            }
        }, 500);
    }

    /** Unregisters from the registry, so a destroyed screen does not keep this overlay. */
    public void onDestroy() {
        ReportRegistry.getInstance().unregisterObserver(observer);
    }
}
