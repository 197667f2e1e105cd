package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for Google's map view (the map renderer cannot be had here). A plain text view that
 * takes the lifecycle calls the viewer makes; the theme sets the place's title and coordinates on
 * it as text.
 */
public class MapView extends TextView {
	public MapView(Context context) {
		super(context);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
