/*
 * Contract the page caches follow: a map of bookmarks keyed by long page number, a view per page,
 * add and remove operations, a sorted list of bookmarks and a clear.
 */
package com.telsazo.viewer.cache;

import android.view.View;

import com.telsazo.provider.ChangeListener;

import java.util.ArrayList;
import java.util.HashMap;

public interface PageStore {

	public abstract HashMap getPages();

	public abstract void removePage(long i);

	public abstract void setPageView(long i, PageImageView pageImageView);

	public abstract void addPageWithChapter(long i, String date,
			String chapterName);

	public abstract void addPageWithBook(long pageNumber, String tid,
			String book, String date);

	public abstract void setOnClickListener(View.OnClickListener l);

	public abstract void setPageListener(ChangeListener listener);

	/**
	 * PageCache returns the bookmarks ordered by ascending page number.
	 */
	public abstract ArrayList sortedPages();

	public abstract boolean hasPage(long page);

	public abstract PageImageView getPageView(long idx);

	public abstract void clear();

}
