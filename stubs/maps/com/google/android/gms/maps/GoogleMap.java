/*
 * Stand-in for the Google Maps Android API (GoogleMap): keeps the state it is given (markers,
 * polylines, polygons, camera, map type, settings, listeners) and draws nothing; the real renderer
 * cannot be had here. A few public members marked "Test-facing" are not in the real API: they let a
 * test read a screen's map state and play the taps a user would make.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapHost;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;

	public interface InfoWindowAdapter {
		/** A whole window for the marker, or null to use getInfoContents. */
		View getInfoWindow(Marker marker);

		/** The contents of a default window frame, or null for the default contents. */
		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		/** True when the click is handled; false lets the map centre the marker and show its info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(android.location.Location location);
	}

	private final MapFragment fragment;
	private final Host host = new Host();
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Polygon> polygons = new ArrayList<Polygon>();
	private int markerCount;
	private int polylineCount;
	private int polygonCount;

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
	private CameraPosition reportedCamera = camera;
	private boolean cameraReportPosted;
	private Handler handler;

	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;

	private Marker infoWindowMarker;
	private View infoWindowView;

	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;

	/** Made by MapFragment.getMap. */
	GoogleMap(MapFragment fragment) {
		this.fragment = fragment;
	}

	// ----- markers and shapes

	public Marker addMarker(MarkerOptions options) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("a marker needs a position");
		}
		Marker marker = new Marker(host, "m" + (markerCount++), options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(host, "pl" + (polylineCount++), options);
		polylines.add(polyline);
		return polyline;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(host, "pg" + (polygonCount++), options);
		polygons.add(polygon);
		return polygon;
	}

	// ----- camera

	/** The camera takes its new position at once. */
	public void moveCamera(CameraUpdate update) {
		setCamera(update);
	}

	/** Stand-in: there is no animation; the camera takes its final position at once. */
	public void animateCamera(CameraUpdate update) {
		setCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	/**
	 * The OnCameraChangeListener is not called from inside moveCamera: one report is posted to the
	 * main looper and, when it runs, gives the camera as it then is if it differs from the last
	 * report (under Robolectric: idle the main looper).
	 */
	private void setCamera(CameraUpdate update) {
		int width = 0;
		int height = 0;
		View view = fragment.getView();
		if (view != null) {
			width = view.getWidth();
			height = view.getHeight();
		}
		DisplayMetrics metrics = view != null ? view.getResources().getDisplayMetrics()
				: fragment.getActivity() != null ? fragment.getActivity().getResources().getDisplayMetrics()
				: Resources.getSystem().getDisplayMetrics();
		if (width <= 0 || height <= 0) {
			// Not laid out yet: take the whole screen as the map's size.
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}
		camera = update.apply(camera, MIN_ZOOM, MAX_ZOOM, width, height, metrics.density);
		if (!cameraReportPosted) {
			cameraReportPosted = true;
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					cameraReportPosted = false;
					if (!camera.equals(reportedCamera)) {
						reportedCamera = camera;
						if (onCameraChangeListener != null) {
							onCameraChangeListener.onCameraChange(camera);
						}
					}
				}
			});
		}
	}

	// ----- settings

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	// ----- listeners

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	// ----- test-facing: state

	/** Test-facing: the markers on the map (removed ones are gone), oldest first; a copy. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Test-facing: the polylines on the map, hidden ones included, oldest first; a copy. */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	/** Test-facing: the polygons on the map, hidden ones included, oldest first; a copy. */
	public List<Polygon> getPolygons() {
		return new ArrayList<Polygon>(polygons);
	}

	/**
	 * Test-facing: the view the InfoWindowAdapter gave when the open info window was last shown
	 * (getInfoWindow, else getInfoContents), or null when no window is open or the default window
	 * is used.
	 */
	public View getInfoWindowView() {
		return infoWindowView;
	}

	/** Test-facing. */
	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	/** Test-facing. */
	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	/** Test-facing. */
	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return onInfoWindowClickListener;
	}

	/** Test-facing. */
	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}

	/** Test-facing. */
	public OnCameraChangeListener getOnCameraChangeListener() {
		return onCameraChangeListener;
	}

	/** Test-facing. */
	public OnMyLocationChangeListener getOnMyLocationChangeListener() {
		return onMyLocationChangeListener;
	}

	// ----- test-facing: a user's taps

	/**
	 * Test-facing: a tap on a marker. The OnMarkerClickListener is called; unless it returns true,
	 * the map then does its default: shows the marker's info window and centres the camera on it.
	 * Returns false (nothing happens) when the marker is not on this map or is hidden.
	 */
	public boolean clickMarker(Marker marker) {
		if (!markers.contains(marker) || !marker.isVisible()) {
			return false;
		}
		boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
		if (!consumed) {
			marker.showInfoWindow();
			animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		}
		return true;
	}

	/** Test-facing: a tap on the map away from any marker: closes the open info window, then calls the OnMapClickListener. */
	public void clickMap(LatLng point) {
		if (infoWindowMarker != null) {
			infoWindowMarker.hideInfoWindow();
		}
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	/**
	 * Test-facing: a tap on the marker's open info window: calls the OnInfoWindowClickListener.
	 * Returns false (nothing happens) when that marker's window is not open.
	 */
	public boolean clickInfoWindow(Marker marker) {
		if (infoWindowMarker != marker) {
			return false;
		}
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
		return true;
	}

	// ----- the link from markers and shapes back to this map

	private class Host implements MapHost {

		@Override
		public void remove(Object shape) {
			if (shape == infoWindowMarker) {
				hideInfoWindow(infoWindowMarker);
			}
			markers.remove(shape);
			polylines.remove(shape);
			polygons.remove(shape);
		}

		/**
		 * Only one window is open at a time. The adapter is asked again on every call. A marker
		 * that is removed or hidden shows nothing, and with neither an adapter view nor a title or
		 * snippet no window opens.
		 */
		@Override
		public void showInfoWindow(Marker marker) {
			if (!markers.contains(marker) || !marker.isVisible()) {
				return;
			}
			View view = null;
			if (infoWindowAdapter != null) {
				view = infoWindowAdapter.getInfoWindow(marker);
				if (view == null) {
					view = infoWindowAdapter.getInfoContents(marker);
				}
			}
			if (view == null && marker.getTitle() == null && marker.getSnippet() == null) {
				infoWindowMarker = null;
				infoWindowView = null;
				return;
			}
			infoWindowMarker = marker;
			infoWindowView = view;
		}

		@Override
		public void hideInfoWindow(Marker marker) {
			if (infoWindowMarker == marker) {
				infoWindowMarker = null;
				infoWindowView = null;
			}
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return infoWindowMarker == marker;
		}
	}
}
