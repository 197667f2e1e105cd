/*
 * A GridView of ThumbItemView cells, fed by a ThumbListAdapter, that shows a book's page
 * thumbnails inside a ThemeHost viewer. Callers set the cell size, spacing and columns. Next,
 * setThumbnail(boolean) chooses the orientation's page list and fits a thumbnail size. Last,
 * setObject adds the cells. Taps go to ThumbItemClickListener, which reads viewerHost, pageSource,
 * adapter and dialog from this view.
 */
package com.telsazo.theme.preset.thumb;

import android.content.Context;
import android.widget.GridView;

import com.common.util.Size;
import com.telsazo.theme.ThemeHost;
import com.telsazo.theme.dialog.PageSelectDialog;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageManager;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.utils.d.book.AttributeHelper;

import java.util.ArrayList;

public class ThumbGridView extends GridView
{
	public boolean portrait = true;
	ThemeHost viewerHost;
	private Size thumbSize;
	private Size cellSize;
	/**
	 * Divisor in setThumbnail(boolean); when cellSize.width is positive, setNumColumns must have
	 * set a nonzero count first.
	 */
	private int columns = 0;
	private int spacingY = 5;
	private int spacingX = 5;
	PageManager pageSource;
	PageSelectDialog dialog;

	ThumbListAdapter adapter;
	ArrayList items = new ArrayList();
	public ThumbGridView(Context context, ThemeHost viewerHost) {
		super(context);
		this.viewerHost = viewerHost;
        setSelector(android.R.color.transparent);
        adapter = new ThumbListAdapter(getContext());
        setAdapter(adapter);
        adapter.bindReloadListener(viewerHost.getPageViewer());
		setOnItemClickListener(new ThumbItemClickListener(this));
	}
	
	public void resetStatuses() {
		adapter.resetStatuses();
	}
	
	public void setCellSize(int width, int height) {
		this.cellSize = new Size(width, height);
	}
	
	public void setSpacing(int vertical, int horizontal) {
		this.spacingY = vertical;
		this.spacingX = horizontal;
		setVerticalSpacing(vertical);
		setHorizontalSpacing(horizontal); 
	}
	
	public void setCurrentPage(int page) {
		adapter.currentPage = page;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void setNumColumns(int columns) {
		this.columns = columns;
		super.setNumColumns(columns);
	}
	
	/**
	 * Kind -4 goes to the adapter as showing info; other negative kinds become single cells; kinds
	 * 1 and 2 each add a cell per page; any other kind adds nothing. A null list adds the page
	 * cells once.
	 */
	public void setObject(ArrayList items) {
		if (items != null) {
			for (Object o : items) {
				ViewerItem item = (ViewerItem)o;
				if (item.kind == -4) {
					adapter.setShowingInfo(item);
				} else if (item.kind < 0) {
					ThumbItemView itemView = new ThumbItemView(getContext(), 2, item, cellSize, thumbSize);
					itemView.kind = item.kind;
					adapter.addThumb(itemView);
				}	else if (item.kind == 1) {
					setThumbnail(item);
				} else if (item.kind == 2) {
					setThumbnail(item);
				}
			}
		} else {
			setThumbnail(null);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Needs pageSource from setThumbnail(boolean); cells take indexes 0, 1, 2 in page order,
	 * passed as their kind.
	 */
	public void setThumbnail(ViewerItem item) {
		int idx = 0;
		for (Object o : pageSource.getPagesByType(-1)) {
			PageView pageView = (PageView)o;
			ThumbItemView itemView = new ThumbItemView(getContext(), 2, pageView, item, idx++, cellSize, thumbSize, 0, 0);
			adapter.addThumb(itemView);
		}
	}
	
	/**
	 * cellSize must be set before this call, since its width is read unconditionally.
	 */
	public void setThumbnail(boolean mode) {
		portrait = mode;
		pageSource = viewerHost.getBook().getPages(portrait);
		// With startPage 0 the size is read from the first page's image file; otherwise it uses
		// the page list's thumbWidth and thumbHeight.
		if (BookBase.startPage==0)
			thumbSize = ImageUtils.readImageSize(AttributeHelper.resolvePath(pageSource.getPageAt(0).path), 1f);		
		else
			thumbSize = new Size(viewerHost.getBook().getPages(portrait).thumbWidth, viewerHost.getBook().getPages(portrait).thumbHeight);
		
		if (cellSize.width > 0) {
			// Keeps the aspect ratio: a 400x600 thumbnail in a 300-wide cell gives ratio 290/400 =
			// 0.725 and becomes 290x435.
			if (thumbSize.width > cellSize.width) {				
				float ar = (float)(cellSize.width - 10) / thumbSize.width;
				thumbSize.width = cellSize.width - 10;
				thumbSize.height = (int)(ar * thumbSize.height);
			}
			// Then fits one column's share: cell 300, spacing 5 and 3 columns give (300-10)/3 =
			// 96, so 290x435 becomes 96x144.
			int maxWidth = (cellSize.width - spacingX * (columns - 1)) / columns;
			if (thumbSize.width > maxWidth) {				
				float ar = (float)maxWidth / thumbSize.width;
				thumbSize.width = maxWidth;
				thumbSize.height = (int)(ar * thumbSize.height);
			}
		}
		adapter.setThumbSize(thumbSize);
	}
}
