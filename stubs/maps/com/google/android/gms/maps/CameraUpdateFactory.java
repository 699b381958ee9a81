/*
 * Stand-in for the Google Maps Android API (CameraUpdateFactory): makes camera changes for
 * GoogleMap.moveCamera/animateCamera. The real map renderer cannot be had here; the stand-in map
 * computes where the camera ends up and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** Moves the target, keeping zoom, tilt and bearing. */
	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(CameraUpdate.NEW_LATLNG, latLng, 0f, null, null, 0);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(CameraUpdate.NEW_LATLNG_ZOOM, latLng, zoom, null, null, 0);
	}

	/**
	 * Centres the camera on the centre of the bounds (LatLngBounds.getCenter) at the largest zoom
	 * that shows them with padding pixels free on every side of the map view; tilt and bearing
	 * become 0.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(CameraUpdate.NEW_LATLNG_BOUNDS, null, 0f, null, bounds, padding);
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(CameraUpdate.NEW_CAMERA_POSITION, null, 0f, cameraPosition, null, 0);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(CameraUpdate.ZOOM_TO, null, zoom, null, null, 0);
	}

	/** One zoom level closer. */
	public static CameraUpdate zoomIn() {
		return new CameraUpdate(CameraUpdate.ZOOM_BY, null, 1f, null, null, 0);
	}

	/** One zoom level farther. */
	public static CameraUpdate zoomOut() {
		return new CameraUpdate(CameraUpdate.ZOOM_BY, null, -1f, null, null, 0);
	}
}
