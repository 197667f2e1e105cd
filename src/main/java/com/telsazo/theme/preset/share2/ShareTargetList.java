/*
 * A ListView of apps that accept ACTION_SEND for a given MIME type, backed by its own
 * ShareTargetAdapter. setSize fixes the row, icon and label sizes the adapter reads. loadTargets
 * re-queries the package manager and replaces the adapter contents.
 */
package com.telsazo.theme.preset.share2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import com.common.util.Size;

import java.util.ArrayList;

public class ShareTargetList extends ListView {

	private ShareTargetAdapter adapter;
	int iconSize;
	Size labelSize;
	Size fullSize;
	
	public ShareTargetList(Context context) {		
		super(context);
		adapter = new ShareTargetAdapter(this, context);		
		this.setAdapter(adapter);
	}
	
	public void setSize(int w, int h) {
		fullSize = new Size(w, h);
		// A row 570 wide gives a 100 icon and a 450 label.
		iconSize = (int) (w / 5.7);
		// 5(padding) 10(padding) 5(padding)
		labelSize = new Size(w - iconSize - 20, h);
	}
		
	public void loadTargets(String type) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType(type);
		// The context has to be an Activity to reach its package manager.
		ArrayList<ResolveInfo> list = (ArrayList) ((Activity) this.getContext()).getPackageManager().queryIntentActivities(intent, 0);
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
		// Loading always leaves the list visible.
		setVisibility(View.VISIBLE);
	}
}
