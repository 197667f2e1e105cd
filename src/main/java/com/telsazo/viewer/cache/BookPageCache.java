/*
 * Keeps a book's bookmarks in the inherited page map, loaded from and mirrored to a BookmarkStore
 * opened on the book path. Deleting a page also removes its row through the content resolver and
 * its thumbnail file. clear closes the store and sets it to null, so the methods that use the
 * store need a new instance after clear.
 */
package com.telsazo.viewer.cache;

import android.content.Context;

import com.telsazo.provider.Bookmark;
import com.telsazo.provider.BookmarkDbUtils;
import com.telsazo.provider.BookmarkStore;
import com.telsazo.provider.ChangeListener;
import com.telsazo.spsviewer.ViewerPaths;

import java.io.File;

public class BookPageCache extends PageCache {

	private String bookId = "";
	public BookmarkStore provider;

	// -----------------------------------------------------------------------

	public BookPageCache(Context context, String bid) {
		super(context);
		bookId = bid;

		provider = new BookmarkStore();
		provider.open(ViewerPaths.bookPath);
		pages = provider.loadBookmarks();
	}

	@Override
	public void removePage(long i) {
		// Precondition: a bookmark must exist for page i, since its fields are read directly.
		Bookmark b = (Bookmark) pages.get(i);
		BookmarkDbUtils.delete(b, context.getContentResolver());
		if (b.thumb != null) {
			File file = new File(b.thumb);
			if (file.exists())
				file.delete();
		}

		pages.remove(i);

		// The store is updated after the map so that both drop the same page number.
		provider.deleteByPageNumber(i);
	}

	@Override
	public void addPageWithBook(long pageNumber, String tid, String book,
			String date) {
		Bookmark b = new Bookmark(ViewerPaths.bookPath, book, pageNumber, tid,
				date);

		// A bookmark already kept for the same page number is replaced in the map.
		pages.put(pageNumber, b);
		provider.save(b);
	}

	@Override
	public void setPageListener(ChangeListener listener) {
		provider.addListener(listener);
	}

	@Override
	public boolean hasPage(long page) {
		return pages.get(page) != null;
	}

	@Override
	public void clear() {
		super.clear();
		if (provider != null) {
			provider.close();
			provider = null;
		}
	}

}
