/*
 * Row cache for ResolveAdapter: it holds one row's icon and label views and is stored as the row's
 * tag, so a recycled row skips rebuilding them.
 */
package com.telsazo.theme.crop;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	public ImageView icon;
	public TextView label;

	final ResolveAdapter adapter;

	ViewHolder(ResolveAdapter resolveadapter) {
		adapter = resolveadapter;
		icon = null;
		label = null;
	}
}
