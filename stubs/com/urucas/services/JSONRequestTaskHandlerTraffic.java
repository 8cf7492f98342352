// Stand-in for the urucas services library: receives the reports parsed by a JSONRequestTaskTraffic.
package com.urucas.services;

import java.util.ArrayList;

import model.Poi;

public interface JSONRequestTaskHandlerTraffic {
	public void onSuccess(ArrayList<Poi> pois);
	public void onError(String message);
}
