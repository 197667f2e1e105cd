/*
 * A vertical ListView of ThumbItemView rows for all pages or for bookmarks, backed by
 * ThumbListAdapter. setPageSize and then setThumbnail(boolean) must run first: together they
 * choose the page source and compute the thumb size used by the rows and the adapter. setObject
 * then builds rows from the layout's items. Row taps go through ThumbItemClickListener3, which
 * uses the package fields pageSource, viewerHost, adapter and dialog.
 */
package com.telsazo.theme.preset.thumb;

import android.content.Context;
import android.widget.ListView;

import com.common.util.Size;
import com.telsazo.provider.Bookmark;
import com.telsazo.theme.ThemeHost;
import com.telsazo.theme.dialog.PageSelectDialog;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageManager;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.cache.PageStore;

import java.util.ArrayList;
import java.util.Iterator;

public class ThumbListView extends ListView {
	
	private int spacingX = 5;
	private int spacingY = 0;
	ArrayList items = new ArrayList();
	PageManager pageSource;
	ThemeHost viewerHost;
	
	ThumbListAdapter adapter;

	private Size thumbSize;
	private Size pageSize;
	PageSelectDialog dialog;
	
	private PageStore bookmarkManager;
	private ViewerItem bookmarkInfo;
	public boolean pageMode;
	
	
	public ThumbListView(Context ctxt, ThemeHost host) {
		super(ctxt);
		// The adapter registers for load progress on the host's page viewer, so that viewer must
		// already exist.
		viewerHost = host;
		
		adapter = new ThumbListAdapter(getContext());
		setAdapter(adapter);
		adapter.bindReloadListener(host.getPageViewer());
		
		setOnItemClickListener(new ThumbItemClickListener3(this));
	}
	
	final void reloadBookmarks() {
		// Rebuilds the rows from scratch, one per bookmark in sortedPages order, numbered from 0.
		adapter.clear();	
		
		ArrayList bookmarks = bookmarkManager.sortedPages();
		int added = 0;
		Iterator it = bookmarks.iterator();
		while (it.hasNext()) {
			Bookmark bookmark = (Bookmark) it.next();
			// The bookmark's pageNumber is narrowed to int to look up its page view.
			ThumbItemView thumb = new ThumbItemView(getContext(), 1, pageSource.getPage((int) bookmark.pageNumber), bookmarkInfo,  added++, pageSize, this.thumbSize, this.spacingX, this.spacingY);
			adapter.addThumb(thumb);
		}
	}	
	
	public void resetStatuses() {
		adapter.resetStatuses();
	}
	
	public void setPageSize(int width, int height) {
		
		this.pageSize = new Size(width, height);
	}
	
	public void setSpacing(int horiz, int vert) {
		this.spacingX = horiz;
		this.spacingY = vert;
	}

	public int getItemCount() {
		// Returns 0 when there is no adapter.
		return adapter == null ? 0 : adapter.getCount();
	}
	
	public void setCurrentPage(int page) {
		adapter.currentPage = page;
		// Refreshes the list so getView moves the showing image to the new page.
		adapter.notifyDataSetChanged();
	}
	
	public void setObject(ArrayList arrayList) {
		
		if (arrayList != null) {
			Iterator it = arrayList.iterator();
			while (it.hasNext()) {
				ViewerItem got = (ViewerItem) it.next();
				// Kind -4 supplies the showing-image settings, other negative kinds become
				// non-page rows, kind 1 adds every page with the item as marker, and kind 2 loads
				// bookmarks. Any other kind is skipped. A null list adds every page with no
				// marker.
				if(got.kind == -4){
					adapter.setShowingInfo(got);
				} else if(got.kind < 0){
					ThumbItemView view = new ThumbItemView(getContext(), 1, got, this.pageSize, this.thumbSize);
					view.kind = got.kind;
					adapter.addThumb(view);
				} else if(got.kind == 1){
					setThumbnail(got);
				} else if(got.kind == 2){
					setbookmark(got);
				}
			}
		} else {
			setThumbnail((ViewerItem) null);
		}
		
		adapter.notifyDataSetChanged();
	}

	
	public void setThumbnail(ViewerItem marker) {
		
		// Appends a row for each page without clearing existing rows, numbering them from 0.
		ArrayList pages = pageSource.getPagesByType(-1);
		int added = 0;
		Iterator it = pages.iterator();
		
		while(it.hasNext()) {
			PageView view = (PageView) it.next();
			ThumbItemView thumbView = new ThumbItemView(getContext(), 1, view, marker, added++, this.pageSize, this.thumbSize, this.spacingX, this.spacingY);
			adapter.addThumb(thumbView);
		}
	}
	
	public void setThumbnail(boolean isThumbnail) {
		
		pageMode = isThumbnail;
		pageSource = viewerHost.getBook().getPages(isThumbnail);
		thumbSize = new Size(pageSource.thumbWidth, pageSource.thumbHeight);
		// A thumb size of zero or less from the page source falls back to the first page's image
		// size when BookBase.startPage is 0.
		if(thumbSize.width <= 0 || thumbSize.height <= 0) {
			if(BookBase.startPage == 0){
				
				thumbSize = ImageUtils.readImageSize(AttributeHelper.resolvePath(pageSource.getPageAt(0).path), 1f);
			} else {
				thumbSize = new Size(pageSource.thumbWidth, pageSource.thumbHeight);
			}
		}

		// Fits the thumb to the page width minus the margin. E.g. density 2 gives a margin of 20;
		// with width 300, a 400x600 thumb is at least 300 and scales by 280/400 to 280x420. A
		// 200x300 thumb, below 260, scales up by 1.4 to 280x420. A thumb from 260 to 299 is left
		// as is.
		int margin = (int) (10 * Size.density);
		if(pageSize.width > 0 ){
			if(this.thumbSize.width >= pageSize.width){
				float mx = (float) (this.pageSize.width - margin) / (float)this.thumbSize.width;
				
				this.thumbSize.width = (this.pageSize.width - margin);
				this.thumbSize.height = (int) (mx * (float) this.thumbSize.height);
			} else if(thumbSize.width < (pageSize.width - (margin * 2))){
				float mx = (float) (this.pageSize.width - margin) / (float)this.thumbSize.width;
				
				this.thumbSize.width = (this.pageSize.width - margin);
				this.thumbSize.height = (int) (mx * (float) this.thumbSize.height);
			}
		}
		
		// The adapter receives this same Size object and uses it for showing-image defaults.
		adapter.setThumbSize(this.thumbSize);
	}
	
	public void setbookmark(ViewerItem bookmark) {	
		
		// Takes the bookmark store from the page viewer, keeps the item as each bookmark row's
		// marker and registers a ThumbReloadListener on the store before building the rows.
		bookmarkManager = viewerHost.getPageViewer().getBookmarkManager();	
		this.bookmarkInfo = bookmark;
		bookmarkManager.setPageListener(new ThumbReloadListener(this));
		
		reloadBookmarks();
	}
}
