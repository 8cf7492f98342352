/*
 * Draws one route as translucent segments joining its pois in array order, in the colour given as
 * a string, or blue when that is null. Paint settings are fixed in the constructor. Each
 * non-shadow draw rebuilds the path by projecting every poi to pixels through the Projection
 * passed in.
 */
package com.pellerel.bamovil.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.pellerel.bamovil.service.LocationService;

import model.Poi;

public class StationsLinesOverlay extends Overlay {
    
    private final Poi[] pois;
    
    private final Paint mPaint = new Paint();
    private Projection projection;
    private Point point1;
    private Point point2;
    private Path path;
    
    public StationsLinesOverlay(Projection projection, Poi[] stations, String color) {
      this.projection = projection;
      this.pois = stations;
      
      mPaint.setDither(true);
  	  if (color == null) {
  		  mPaint.setColor(Color.BLUE);
  	  }
  	  else {
  		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
  		mPaint.setColor(Color.parseColor(color));  
  	  }
      mPaint.setStrokeWidth(5);
      mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      mPaint.setStrokeJoin(Paint.Join.ROUND);
      mPaint.setStrokeCap(Paint.Cap.ROUND);
      mPaint.setDither(true);
      mPaint.setAntiAlias(true);
      
      point1 = new Point();
      point2 = new Point();
      path = new Path();
      // setColor also sets the alpha, so this must follow it; 75 of 255 is about 29 percent
      // opacity.
      mPaint.setAlpha(75);
      
    }
    
    @Override
    public void draw(Canvas canvas, MapView mapv, boolean shadow) {
      super.draw(canvas, mapv, false);
      // The route is painted in the normal pass only, so the shadow pass does not double its
      // opacity.
      if (shadow) {
        return;
      }
      
      path.reset();
      
      boolean first = true;
      for (Poi poi : pois) {
    	  GeoPoint geoPoint = LocationService.getInstance().getGeoPoint(poi.getLatitude(), poi.getLongitude());
		  
    	  if (first) {
			  projection.toPixels(geoPoint, point1);
			 
				path.moveTo(point1.x, point1.y);
		  }
    	  else {
    		  projection.toPixels(geoPoint, point2);
			  
			  path.lineTo(point2.x, point2.y);
			  
			  // Each segment becomes its own contour, so the fill part of FILL_AND_STROKE has no
			  // area to fill, and close at the end does not join the last poi back to the first.
			  path.moveTo(point2.x, point2.y);
    	  }
    	  
		  first = false;
	  }
      
      path.close();
      canvas.drawPath(path, mPaint);
    }
}
