/*
 * Stand-in for the Google Maps Android API (LatLng): a plain latitude/longitude pair. The real
 * map renderer cannot be had here; this stand-in keeps the state it is given and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Latitude is clamped to [-90, 90]; longitude is wrapped into [-180, 180), so 180 becomes -180.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
		if (longitude >= -180.0 && longitude < 180.0) {
			this.longitude = longitude;
		} else {
			double l = (longitude + 180.0) % 360.0;
			if (l < 0) {
				l += 360.0;
			}
			this.longitude = l - 180.0;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) o;
		return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
				&& Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
	}

	@Override
	public int hashCode() {
		long a = Double.doubleToLongBits(latitude);
		long b = Double.doubleToLongBits(longitude);
		int h = 31 + (int) (a ^ (a >>> 32));
		return 31 * h + (int) (b ^ (b >>> 32));
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
