/*
 * Stand-in for the Google Maps Android API (Polyline): a line on the map. The real map renderer
 * cannot be had here; this stand-in keeps its points, colour, width and visibility and draws
 * nothing.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final MapHost host;
	private final String id;
	private final List<LatLng> points;
	private final int color;
	private final float width;
	private boolean visible;

	/** Made by GoogleMap.addPolyline; not for app code. The points are copied. */
	public Polyline(MapHost host, String id, PolylineOptions options) {
		this.host = host;
		this.id = id;
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.color = options.getColor();
		this.width = options.getWidth();
		this.visible = options.isVisible();
	}

	public String getId() {
		return id;
	}

	/** A copy of the points. */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		host.remove(this);
	}

	@Override
	public String toString() {
		return "Polyline{" + id + ", points=" + points + ", visible=" + visible + "}";
	}
}
