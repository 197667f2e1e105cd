/*
 * Supplies the search rows for SearchListView. Each row is a horizontal LinearLayout holding a
 * thumbnail and a title, sized from the list's pageSize, itemSize and headerSize, so setSizes must
 * run before rows are built. Recycled rows keep their holder as a tag. The image and text are set
 * on every bind.
 */
package com.telsazo.theme.preset.search;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.common.util.Size;
import com.common.util.ViewFactory;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.image.ImageLoader;

public class SearchResultAdapter extends ArrayAdapter
{

	final SearchListView listView;

	public int selectedIndex = 0;

	private SearchResultHolder holder = null;

	private PackageManager packageManager;

	public SearchResultAdapter(SearchListView searchlistview, Context context)
	{
		super(context, 0);
		listView = searchlistview;

		// The cast requires the context to be an Activity, or construction throws
		// ClassCastException.
		Activity activity = (Activity) getContext();
		packageManager = activity.getPackageManager();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup)
	{
		LinearLayout linearlayout = (LinearLayout) view;
		SearchResult searchresult = (SearchResult) getItem(i);
		// A null convertView means no row is available for reuse, so a new row and holder are
		// built.
		if (linearlayout == null)
		{
			holder = new SearchResultHolder(this);
			linearlayout = new LinearLayout(getContext());
			android.widget.AbsListView.LayoutParams layoutparams = new android.widget.AbsListView.LayoutParams(
					listView.pageSize.width, listView.pageSize.height);
			linearlayout.setLayoutParams(layoutparams);
			linearlayout.setTag(holder);
			linearlayout.setGravity(16);
			holder.icon = ViewFactory.createImageView(getContext(), linearlayout, listView.itemSize.width,
					listView.itemSize.height, 5, 0);
			holder.icon.setTag("content.sps");
			holder.title = ViewFactory.createTextView(getContext(), linearlayout, "", listView.headerSize.width, listView.headerSize.height, 10, 0);
			holder.title.setPaintFlags(holder.title.getPaintFlags()
					| 0x20);
			// The title size shrinks with the screen scale. For example, a scale of 1 gives 17,
			// and a scale of 3 gives 17 / 2 = 8.5.
			holder.title.setTextSize((float) (17.0 / (0.5 * Size.scale + 0.5)));
			holder.title.setGravity(16);
			holder.title.setTextColor(0xffffffff);
		} else
		{
			// A reused row brings back the holder that was stored in its tag.
			holder = (SearchResultHolder) linearlayout.getTag();
		}
		// The thumbnail and text are set on every bind, so a recycled row never shows its previous
		// result.
		ImageLoader.loadImage(AttributeHelper.resolvePath(searchresult.item.path),
				holder.icon, 3, true, 1.0f);
		holder.title.setText(searchresult.text);
		return linearlayout;
	}

}
