/*
 * Stand-in for the Google Maps Android API (BitmapDescriptor): a marker image. The real map
 * renderer cannot be had here; this stand-in only keeps where the image came from (a resource id or
 * a bitmap) so a test can read it, and draws nothing.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** Test-facing: the drawable id given to fromResource, or 0. */
	public int getResourceId() {
		return resourceId;
	}

	/** Test-facing: the bitmap given to fromBitmap, or null. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public String toString() {
		return bitmap != null ? "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}"
				: "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + "}";
	}
}
