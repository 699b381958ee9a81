/*
 * Stand-in for the Google Maps Android API (Marker): a marker on the map. The real map renderer
 * cannot be had here; this stand-in keeps the state it is given (position, title, snippet, icon,
 * visibility, whether its info window is shown) and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final MapHost host;
	private final String id;
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private boolean visible;

	/** Made by GoogleMap.addMarker; not for app code. */
	public Marker(MapHost host, String id, MarkerOptions options) {
		this.host = host;
		this.id = id;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
		this.visible = options.isVisible();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("a marker needs a position");
		}
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	/** Test-facing (the real Marker has no getter): the icon last given, or null for the default. */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isVisible() {
		return visible;
	}

	/** Hiding a marker also closes its info window. */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			host.hideInfoWindow(this);
		}
	}

	/**
	 * Asks the map's InfoWindowAdapter for the window again (so a changed title shows), and closes
	 * any other marker's window.
	 */
	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		host.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return host.isInfoWindowShown(this);
	}

	public void remove() {
		host.remove(this);
	}

	@Override
	public String toString() {
		return "Marker{" + id + ", position=" + position + ", title=" + title + ", snippet=" + snippet
				+ ", visible=" + visible + "}";
	}
}
