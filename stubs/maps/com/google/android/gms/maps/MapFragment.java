/*
 * Stand-in for the Google Maps Android API (MapFragment): a framework fragment whose view is a
 * plain, empty FrameLayout and whose getMap() gives one stand-in GoogleMap that keeps the state it
 * is given. The real map renderer cannot be had here, so nothing is drawn.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	/** A light grey, the colour of an empty map. */
	private static final int BACKGROUND = Color.rgb(229, 227, 223);

	private GoogleMap map;

	public MapFragment() {
	}

	public static MapFragment newInstance() {
		return new MapFragment();
	}

	/** The same GoogleMap every time; never null here. */
	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(this);
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(BACKGROUND);
		return view;
	}
}
