/*
 * Stand-in for the Google Maps Android API (PolygonOptions): the settings of a polygon before it is
 * added. The real map renderer cannot be had here; this stand-in keeps the state it is given and
 * draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();
	private int strokeColor = 0xff000000;
	private int fillColor = 0x00000000;
	private boolean visible = true;

	public PolygonOptions() {
	}

	public PolygonOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public PolygonOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	/** The list itself, not a copy: clearing it empties these options. */
	public List<LatLng> getPoints() {
		return points;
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
}
