/*
 * Keeps two maps keyed by page number: bookmarks in pages and the PageImageView registered for
 * each page in listeners. The base add methods and setPageListener do nothing, so subclasses
 * supply the storage, while removePage and clear keep both maps in step.
 */
package com.telsazo.viewer.cache;

import android.content.Context;
import android.view.View;

import com.telsazo.provider.Bookmark;
import com.telsazo.provider.ChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Base class for all of our page cache objects
 * 
 */
public class PageCache implements PageStore {

	/**
	 * Keys are Long page numbers boxed from the long arguments, and values are Bookmark objects.
	 */
	protected HashMap pages = new HashMap();
	protected HashMap listeners = new HashMap();
	protected Context context;

	// -----------------------------------------------------------------------

	public PageCache(Context context) {
		this.context = context;
	}

	@Override
	public HashMap getPages() {
		return pages;
	}

	@Override
	public void removePage(long i) {
		pages.remove(i);
		listeners.remove(i);
	}

	@Override
	public void setPageView(long i, PageImageView pageImageView) {
		listeners.put(i, pageImageView);
	}

	@Override
	public void addPageWithChapter(long i, String date, String chapterName) {
	}

	@Override
	public void addPageWithBook(long pageNumber, String tid, String book,
			String date) {
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Only views already registered get the click listener; a view registered later does not
		// receive it.
		for (Iterator i = listeners.keySet().iterator(); i.hasNext();) {
			PageImageView v = (PageImageView) listeners
					.get(((Long) i.next()).longValue());
			if (v != null)
				v.setOnClickListener(l);
		}
	}

	@Override
	public void setPageListener(ChangeListener listener) {
	}

	@Override
	public ArrayList sortedPages() {
		ArrayList list = new ArrayList();

		for (Iterator i = pages.keySet().iterator(); i.hasNext();) {
			Bookmark b = (Bookmark) pages.get(((Long) i.next()).longValue());

			if (b != null) {
				list.add(b);
			}
		}

		// Sorted by ascending page number through PageDateComparator; for example, keys 12, 3, 7
		// give bookmarks for 3, 7, 12.
		Collections.sort(list, new PageDateComparator(this));

		return list;
	}

	@Override
	public boolean hasPage(long page) {
		return pages.get(page) != null;
	}

	@Override
	public PageImageView getPageView(long idx) {
		// Returns null when no view was registered for idx.
		return (PageImageView) listeners.get(idx);
	}

	@Override
	public void clear() {
		pages.clear();
		listeners.clear();
	}

}
