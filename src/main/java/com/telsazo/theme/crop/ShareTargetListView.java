/*
 * A list that shows the activities able to receive a share of one MIME type. shareTo asks the
 * PackageManager for ACTION_SEND handlers of that type, puts them in the adapter and makes the
 * list visible. The view's context must be an Activity, because shareTo casts it to one.
 */
package com.telsazo.theme.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class ShareTargetListView extends ListView {

	private ResolveAdapter adapter;

	public ShareTargetListView(Context context) {
		super(context);

		// A zero cache colour hint keeps scrolling from painting a solid colour behind the
		// translucent background.
		setCacheColorHint(0);
		setDivider(null);
		// With no divider drawable, the 5-pixel height leaves an empty gap between rows.
		setDividerHeight(5);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		// ARGB colour: semi-transparent black.
		setBackgroundColor(Color.parseColor("#B2000000"));
		setSelector(android.R.drawable.list_selector_background);

		adapter = new ResolveAdapter(this, context);
		setAdapter(adapter);
	}

	public void shareTo(String type) {

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType(type);

		PackageManager pm = ((Activity) getContext()).getPackageManager();
		@SuppressWarnings("unchecked")
		ArrayList<ResolveInfo> ri = (ArrayList<ResolveInfo>) pm.queryIntentActivities(shareIntent, 0);

		// Clears first, so repeated calls replace the list rather than append to it.
		adapter.clear();
		adapter.addAll(ri);
		adapter.notifyDataSetChanged();

		setVisibility(View.VISIBLE);
	}

}
