/*
 * Stand-in for the Google Maps Android API (LatLngBounds): a latitude/longitude rectangle, with a
 * Builder that computes the real smallest bounds of the points included (longitudes may wrap across
 * the 180th meridian). The real map renderer cannot be had here.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (southwest == null || northeast == null) {
			throw new NullPointerException("null southwest or northeast");
		}
		if (southwest.latitude > northeast.latitude) {
			throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
					+ southwest.latitude + " > " + northeast.latitude + ")");
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean contains(LatLng point) {
		return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
				&& lngInside(point.longitude, southwest.longitude, northeast.longitude);
	}

	/**
	 * Midpoint of the latitudes and of the longitudes (taking the short way when the bounds cross
	 * the 180th meridian).
	 */
	public LatLng getCenter() {
		double lat = (southwest.latitude + northeast.latitude) / 2.0;
		double west = southwest.longitude;
		double east = northeast.longitude;
		double lng;
		if (west <= east) {
			lng = (west + east) / 2.0;
		} else {
			lng = (west + east + 360.0) / 2.0;
		}
		return new LatLng(lat, lng);
	}

	static boolean lngInside(double lng, double west, double east) {
		if (west <= east) {
			return lng >= west && lng <= east;
		}
		return lng >= west || lng <= east;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LatLngBounds)) {
			return false;
		}
		LatLngBounds other = (LatLngBounds) o;
		return southwest.equals(other.southwest) && northeast.equals(other.northeast);
	}

	@Override
	public int hashCode() {
		return 31 * southwest.hashCode() + northeast.hashCode();
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	public static final class Builder {

		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.NaN;
		private double east = Double.NaN;

		public Builder() {
		}

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			double lng = point.longitude;
			if (Double.isNaN(west)) {
				west = lng;
				east = lng;
			} else if (!lngInside(lng, west, east)) {
				// Grow whichever side needs the smaller step to reach the new longitude.
				double growWest = (west - lng + 360.0) % 360.0;
				double growEast = (lng - east + 360.0) % 360.0;
				if (growWest < growEast) {
					west = lng;
				} else {
					east = lng;
				}
			}
			return this;
		}

		/**
		 * @throws IllegalStateException when no point was included
		 */
		public LatLngBounds build() {
			if (Double.isNaN(west)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
