/*
 * Caches a row's thumbnail and title views so the adapter can fill a recycled row without looking
 * the views up again.
 */
package com.telsazo.theme.preset.search;

import android.widget.ImageView;
import android.widget.TextView;

class SearchResultHolder
{
	final SearchResultAdapter owner;

	public ImageView icon;

	public TextView title;

	SearchResultHolder(SearchResultAdapter searchresultadapter) {
		owner = searchresultadapter;
		icon = null;
		title = null;
	}

}
