// Stand-in for the Google Maps v1 API: an overlay of items, each drawn as its marker at its point.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The items are read (size, createItem) only by populate, which subclasses call once their data is
 * set; drawing and taps use the items of the last populate.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	/** A tap this close (pixels) to an item's point hits it even off its marker. */
	private static final int TAP_RADIUS = 24;

	private final Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		List<Item> created = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			created.add(createItem(i));
		}
		items = created;
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	/** Nothing draws or moves a focus here, so it is not kept. */
	protected void setLastFocusedIndex(int lastFocusedIndex) {
	}

	/** Sets the bounds so that the marker's bottom centre is on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	/** Called for a tap that hit item index; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Draws each item's marker (or the default one) at its projected point; no shadows. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Point point = new Point();
		for (Item item : new ArrayList<Item>(items)) {
			Drawable marker = markerOf(item);
			if (marker != null && item.getPoint() != null) {
				mapView.getProjection().toPixels(item.getPoint(), point);
				canvas.save();
				canvas.translate(point.x, point.y);
				marker.draw(canvas);
				canvas.restore();
			}
		}
	}

	/**
	 * Hands the tap to onTap(index) for the item nearest to it among those whose marker, or whose
	 * point within TAP_RADIUS pixels, it hits.
	 */
	@Override
	public boolean onTap(GeoPoint tapped, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(tapped, null);
		Point point = new Point();
		int nearest = -1;
		long nearestDistance = Long.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			if (item.getPoint() == null) {
				continue;
			}
			mapView.getProjection().toPixels(item.getPoint(), point);
			int dx = tap.x - point.x;
			int dy = tap.y - point.y;
			long distance = (long) dx * dx + (long) dy * dy;
			Drawable marker = markerOf(item);
			boolean hit = distance <= TAP_RADIUS * TAP_RADIUS
					|| (marker != null && marker.getBounds().contains(dx, dy));
			if (hit && distance < nearestDistance) {
				nearest = i;
				nearestDistance = distance;
			}
		}
		if (nearest < 0) {
			return false;
		}
		return onTap(nearest);
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}
}
