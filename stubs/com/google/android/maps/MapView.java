// Stand-in for the Google Maps v1 API: a view that holds overlays, draws them and hands them touches and taps.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * No tiles are drawn: only the overlays (in list order) and then the child views, which are placed
 * by their MapView.LayoutParams. Each touch goes to the overlays' onTouchEvent from the top one down
 * until one takes it; otherwise a drag pans the map and a short tap goes to tap(GeoPoint). The
 * projection is linear around the centre: one degree is 256 * 2^zoom / 360 pixels on both axes.
 */
public class MapView extends ViewGroup {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	/** Size used while the view has not been laid out, and its minimum size. */
	private static final int MIN_WIDTH = 320;
	private static final int MIN_HEIGHT = 480;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private float downX, downY, lastX, lastY;

	private final Projection projection = new Projection() {

		public Point toPixels(GeoPoint in, Point out) {
			Point point = out != null ? out : new Point();
			double scale = pixelsPerMicrodegree();
			point.set((int) Math.round(width() / 2 + (in.getLongitudeE6() - center.getLongitudeE6()) * scale),
					(int) Math.round(height() / 2 - (in.getLatitudeE6() - center.getLatitudeE6()) * scale));
			return point;
		}

		public GeoPoint fromPixels(int x, int y) {
			double scale = pixelsPerMicrodegree();
			return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - height() / 2) / scale),
					(int) Math.round(center.getLongitudeE6() + (x - width() / 2) / scale));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinimumWidth(MIN_WIDTH);
		setMinimumHeight(MIN_HEIGHT);
	}

	/** The live list: overlays added or removed here are drawn and touched from then on. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/** Always follows the current centre, zoom and size, so it may be kept. */
	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/** Called by MapController. */
	void moveTo(GeoPoint newCenter, int newZoom) {
		center = newCenter;
		zoom = newZoom;
		requestLayout();
		invalidate();
	}

	/**
	 * Stand-in hook, also used for a tap by touch: hands point to the overlays' onTap from the top
	 * one down until one answers true, and returns that answer.
	 */
	public boolean tap(GeoPoint point) {
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).onTap(point, this)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = x;
			downY = lastY = y;
		}
		float dx = x - lastX;
		float dy = y - lastY;
		lastX = x;
		lastY = y;
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && (dx != 0 || dy != 0)) {
			moveTo(projection.fromPixels(Math.round(width() / 2 - dx), Math.round(height() / 2 - dy)), zoom);
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& Math.hypot(x - downX, y - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
				&& event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
			tap(projection.fromPixels((int) x, (int) y));
		}
		return true;
	}

	/** Overlays first, then the child views above them. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** Children without MapView.LayoutParams go to the top left corner. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			int alignment = Gravity.TOP | Gravity.LEFT;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				x = params.x;
				y = params.y;
				alignment = params.alignment;
				if (params.mode == LayoutParams.MODE_MAP) {
					Point point = projection.toPixels(params.point, null);
					x += point.x;
					y += point.y;
				}
			}
			int horizontal = alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = alignment & Gravity.VERTICAL_GRAVITY_MASK;
			x -= horizontal == Gravity.CENTER_HORIZONTAL ? width / 2 : horizontal == Gravity.RIGHT ? width : 0;
			y -= vertical == Gravity.CENTER_VERTICAL ? height / 2 : vertical == Gravity.BOTTOM ? height : 0;
			child.layout(x, y, x + width, y + height);
		}
	}

	private int width() {
		return getWidth() > 0 ? getWidth() : MIN_WIDTH;
	}

	private int height() {
		return getHeight() > 0 ? getHeight() : MIN_HEIGHT;
	}

	private double pixelsPerMicrodegree() {
		return 256 * Math.pow(2, zoom) / 360 / 1E6;
	}

	/**
	 * Places a child view: in MODE_MAP at the pixel of point moved by (x, y), in MODE_VIEW at pixel
	 * (x, y); alignment (Gravity bits) says which part of the view sits there.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public int mode;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.mode = MODE_MAP;
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
