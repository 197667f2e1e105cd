/*
 * Shows ResolveInfo items as rows built in code, each with an app icon and a white bold label. A
 * ViewHolder stored in each row's tag lets a recycled row be refilled without building its views
 * again.
 */
package com.telsazo.theme.crop;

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

import com.common.util.ViewFactory;

public class ResolveAdapter extends ArrayAdapter {
	final ShareTargetListView browser;
	public int selectedIndex = 0;

	private PackageManager packageManager;
	private ViewHolder holder = null;

	public ResolveAdapter(ShareTargetListView browser, Context context) {
		super(context, 0);
		this.browser = browser;
		// The context must be an Activity; any other context makes this cast throw.
		packageManager = ((Activity) this.getContext()).getPackageManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows must be LinearLayouts built below, and every item must be a ResolveInfo,
		// or these casts throw.
		LinearLayout view = (LinearLayout) convertView;
		ResolveInfo info = (ResolveInfo) getItem(position);

		if (view == null) {
			// holder is a single field shared by every call, so it only ever refers to the most
			// recently bound row.
			holder = new ViewHolder(this);
			view = new LinearLayout(getContext());
			// Fixed 200 by 39 row; the icon is created 35 wide and the label 150 wide inside it.
			view.setLayoutParams(new AbsListView.LayoutParams(200, 39));
			view.setTag(holder);
			view.setGravity(Gravity.CENTER_VERTICAL);

			holder.icon = ViewFactory.createImageView(getContext(), view,
					35, 36, 5, 0);
			holder.label = ViewFactory.createTextView(getContext(), view, "",
					150, 36, 7, 0);

			holder.label.setPaintFlags(holder.label.getPaintFlags()
					| Paint.FAKE_BOLD_TEXT_FLAG);
			holder.label.setTextSize(17);
			holder.label.setGravity(Gravity.CENTER_VERTICAL);
			holder.label.setTextColor(Color.WHITE);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Icon and label are loaded from the PackageManager on every bind, recycled rows included.
		holder.icon.setImageDrawable(info.loadIcon(packageManager));
		holder.label.setText(info.loadLabel(packageManager));
		return view;
	}
}
