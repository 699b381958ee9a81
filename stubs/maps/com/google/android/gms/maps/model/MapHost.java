/*
 * Part of the stand-in for the Google Maps Android API; not in the real API. The link from a
 * marker or shape back to the stand-in GoogleMap that holds it, so remove() and the info window
 * calls change the map's state. The real map renderer cannot be had here; nothing is drawn.
 */
package com.google.android.gms.maps.model;

public interface MapHost {

	/** Takes a Marker, Polyline or Polygon off the map. */
	void remove(Object shape);

	void showInfoWindow(Marker marker);

	void hideInfoWindow(Marker marker);

	boolean isInfoWindowShown(Marker marker);
}
