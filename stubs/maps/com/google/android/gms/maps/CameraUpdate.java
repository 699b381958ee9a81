/*
 * Stand-in for the Google Maps Android API (CameraUpdate): one change of the camera, made by
 * CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera. The real map renderer
 * cannot be had here; this stand-in computes the resulting camera position and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	static final int NEW_LATLNG = 1;
	static final int NEW_LATLNG_ZOOM = 2;
	static final int ZOOM_TO = 3;
	static final int ZOOM_BY = 4;
	static final int NEW_CAMERA_POSITION = 5;
	static final int NEW_LATLNG_BOUNDS = 6;

	/** Tiles are 256 dp wide: at zoom z the whole world is 256 * 2^z dp wide. */
	private static final double TILE_DP = 256.0;
	private static final double MAX_MERCATOR_LAT = 85.05112878;

	final int kind;
	final LatLng target;
	final float zoom;
	final CameraPosition position;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(int kind, LatLng target, float zoom, CameraPosition position, LatLngBounds bounds, int padding) {
		this.kind = kind;
		this.target = target;
		this.zoom = zoom;
		this.position = position;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * The camera after this update. Zoom levels are kept within [minZoom, maxZoom]. widthPx and
	 * heightPx are the map's size, used with density to fit bounds.
	 */
	CameraPosition apply(CameraPosition current, float minZoom, float maxZoom, int widthPx, int heightPx, float density) {
		switch (kind) {
			case NEW_LATLNG:
				return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
			case NEW_LATLNG_ZOOM:
				return new CameraPosition(target, clamp(zoom, minZoom, maxZoom), current.tilt, current.bearing);
			case ZOOM_TO:
				return new CameraPosition(current.target, clamp(zoom, minZoom, maxZoom), current.tilt, current.bearing);
			case ZOOM_BY:
				return new CameraPosition(current.target, clamp(current.zoom + zoom, minZoom, maxZoom), current.tilt, current.bearing);
			case NEW_CAMERA_POSITION:
				return new CameraPosition(position.target, clamp(position.zoom, minZoom, maxZoom), position.tilt, position.bearing);
			case NEW_LATLNG_BOUNDS:
				float fit = fitZoom(bounds, padding, widthPx, heightPx, density);
				return new CameraPosition(bounds.getCenter(), clamp(fit, minZoom, maxZoom), 0f, 0f);
			default:
				throw new IllegalStateException("unknown camera update " + kind);
		}
	}

	/**
	 * The largest zoom at which the bounds, in the Web Mercator projection, fit inside the map less
	 * the padding on every side. A bounds of one point gives positive infinity (clamped later to
	 * the maximum zoom).
	 */
	static float fitZoom(LatLngBounds bounds, int padding, int widthPx, int heightPx, float density) {
		double availableW = Math.max(1, widthPx - 2 * padding);
		double availableH = Math.max(1, heightPx - 2 * padding);
		double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		if (lngSpan < 0) {
			lngSpan += 360.0;
		}
		double fractionX = lngSpan / 360.0;
		double fractionY = Math.abs(mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude));
		double tilePx = TILE_DP * density;
		double zoomX = fractionX > 0 ? log2(availableW / (tilePx * fractionX)) : Double.POSITIVE_INFINITY;
		double zoomY = fractionY > 0 ? log2(availableH / (tilePx * fractionY)) : Double.POSITIVE_INFINITY;
		return (float) Math.min(zoomX, zoomY);
	}

	/** Distance from the equator as a fraction of the world's (square) Mercator height. */
	private static double mercatorY(double latitude) {
		double lat = Math.max(-MAX_MERCATOR_LAT, Math.min(MAX_MERCATOR_LAT, latitude));
		double rad = Math.toRadians(lat);
		return Math.log(Math.tan(Math.PI / 4 + rad / 2)) / (2 * Math.PI);
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}

	private static float clamp(float zoom, float minZoom, float maxZoom) {
		return Math.max(minZoom, Math.min(maxZoom, zoom));
	}
}
