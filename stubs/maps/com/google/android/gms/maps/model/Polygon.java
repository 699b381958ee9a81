/*
 * Stand-in for the Google Maps Android API (Polygon): a filled shape on the map. The real map
 * renderer cannot be had here; this stand-in keeps its points, colours and visibility and draws
 * nothing.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

	private final MapHost host;
	private final String id;
	private List<LatLng> points;
	private final int strokeColor;
	private final int fillColor;
	private boolean visible;

	/** Made by GoogleMap.addPolygon; not for app code. The points are copied. */
	public Polygon(MapHost host, String id, PolygonOptions options) {
		this.host = host;
		this.id = id;
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.strokeColor = options.getStrokeColor();
		this.fillColor = options.getFillColor();
		this.visible = options.isVisible();
	}

	public String getId() {
		return id;
	}

	/** A copy of the points. */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	/** The points are copied, so later changes to the caller's list do not reach the polygon. */
	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getFillColor() {
		return fillColor;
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
		return "Polygon{" + id + ", points=" + points + ", visible=" + visible + "}";
	}
}
