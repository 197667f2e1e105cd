package com.telsazo.theme.preset.search;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.common.util.Size;

import java.util.ArrayList;

public class SearchListView extends ListView
{

	private SearchResultAdapter adapter;

	public Size pageSize;

	/**
	 * Size of the result thumbnail
	 */
	Size itemSize;

	public SearchListView(Context context)
	{
		super(context);
		adapter = new SearchResultAdapter(this, context);
		setAdapter(adapter);
	}

	/**
	 * pageSize is the row size and itemSize is the thumbnail size; the text takes the remaining
	 * row width.
	 */
	public void setSizes(int pageWidth, int pageHeight, int itemWidth,
			int itemHeight)
	{
		pageSize = new Size(pageWidth, pageHeight);
		itemSize = new Size(itemWidth, itemHeight);

		/*
		 * The text fills the remaining row width
		 */
		headerSize = new Size(ViewGroup.LayoutParams.FILL_PARENT, pageHeight);

		/*
		 * The page height is less than item height
		 */
		if (pageSize.height > 0 && itemSize.height > pageSize.height)
		{
			// Scales the thumbnail to leave 10 px of row height, keeping its aspect. For example,
			// a row of 70 and a thumbnail of 120x90 give a ratio of 60/90, so the thumbnail
			// becomes 80x60.
			float ratio = (float) (pageSize.height - 10) / itemSize.height;
			itemSize.height = pageSize.height - 10;
			itemSize.width = (int) (ratio * itemSize.width);
		}
	}

	/**
	 * Size of the result text
	 */
	Size headerSize;

	/**
	 * Replaces the adapter content with list and refreshes the rows.
	 */
	public void setResults(ArrayList list, String s)
	{
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
	}

}
