/*
 * Turns share-target ResolveInfo entries into list rows, each a LinearLayout with the app icon and
 * a bold white label. Row, icon and label sizes come from the owning ShareTargetList, so its
 * setSize has to run before any row is drawn. Recycled rows reuse the icon and label kept in a
 * ShareTargetHolder tag.
 */
package com.telsazo.theme.preset.share2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.common.util.Size;
import com.common.util.ViewFactory;

public class ShareTargetAdapter extends ArrayAdapter {

	final ShareTargetList owner;
	private PackageManager packageManager;
	public int selectedIndex = 0;
	
	public ShareTargetAdapter(ShareTargetList owner, Context context) {
		super(context, 0);		
		this.owner = owner;
		// The context has to be an Activity, or this cast fails.
		this.packageManager = ((Activity) this.getContext()).getPackageManager();
	}

	/**
	 * Shared across calls and overwritten on every getView; it only ever holds the row bound last.
	 */
	private ShareTargetHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View v = convertView;
		
		ResolveInfo info = (ResolveInfo) this.getItem(position);
		
		if (v == null) {

			holder = new ShareTargetHolder(this);
			v = new LinearLayout(this.getContext());
			v.setLayoutParams(new AbsListView.LayoutParams(owner.fullSize.width, owner.fullSize.height));
			v.setTag(holder);			
			((LinearLayout) v).setGravity(Gravity.CENTER_VERTICAL);	
			holder.icon = ViewFactory.createImageView(this.getContext(), (LinearLayout) v, owner.iconSize, owner.iconSize, 5, 0);
			holder.label = ViewFactory.createTextView(this.getContext(), (LinearLayout) v, "", owner.labelSize.width, owner.labelSize.height, 10, 0);
			holder.label.setPaintFlags(holder.label.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			// The scale is halved toward 1: a scale of 1 gives 17, and a scale of 2 gives 17 /
			// 1.5, about 11.3.
			holder.label.setTextSize((float)(17.0 / (0.5 * Size.scale + 0.5)));
			holder.label.setGravity(Gravity.CENTER_VERTICAL);
			holder.label.setTextColor(Color.WHITE);			
				
		}
		else{
			holder = (ShareTargetHolder) v.getTag();
		}
		
		// Icon and label are loaded again on every bind, recycled rows included.
		holder.icon.setImageDrawable(info.loadIcon(this.packageManager));
		holder.label.setText(info.loadLabel(this.packageManager));
		
		return v;
	}

	
}
