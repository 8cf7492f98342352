/*
 * Marks one fixed point with the user-location drawable: size reports a single item, createItem
 * builds it from the stored point, and populate in the constructor makes it available for drawing.
 */
package com.pellerel.bamovil.overlay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.pellerel.bamovil.R;
import com.pellerel.bamovil.activity.ExitApplication;

public class ReportOverlay extends ItemizedOverlay<OverlayItem> {  
  private final GeoPoint point;

  public ReportOverlay(GeoPoint point)  {
    super(ItemizedOverlay.boundCenterBottom(ExitApplication.get().getResources().getDrawable(R.drawable.user_location_poi)));
    this.point = point;
    populate();
  }

  @Override
  protected OverlayItem createItem(int i) {
    return new OverlayItem(point, null, null);
  }

  @Override
  public int size() {
    return 1;
  } 
}
