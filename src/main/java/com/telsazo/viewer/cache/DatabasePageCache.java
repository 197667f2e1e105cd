/*
 * Loads one book's bookmarks from the content provider, selected by book id, into the inherited
 * page map keyed by page number, and writes additions and deletions back through the same
 * resolver. removePage also deletes the thumbnail file, then lets the base class drop the page and
 * its view.
 */
package com.telsazo.viewer.cache;

import android.content.Context;
import android.database.Cursor;

import com.telsazo.provider.Bookmark;
import com.telsazo.provider.BookmarkDbUtils;
import com.telsazo.provider.Provider;

import java.io.File;
import java.util.Iterator;

public class DatabasePageCache extends PageCache {

	private String bookId = "";

	// -----------------------------------------------------------------------

	public DatabasePageCache(Context context, String bid) {
		super(context);

		bookId = bid;
		loadPages();
	}

	private void loadPages() {
		// The book id is bound as a selection argument rather than placed in the selection text.
		String where = "Book_Id=?";
		String[] args = new String[] { String.valueOf(bookId) };

		Cursor c = context.getContentResolver().query(Provider.CONTENT_URI,
				BookmarkDbUtils.PROJECTION, where, args, null);

		// A null or empty cursor leaves the map empty.
		if ((c != null) && (c.getCount() > 0)) {
			c.moveToFirst();
			do {
				Bookmark b = new Bookmark();
				// Column indexes follow the order of BookmarkDbUtils.PROJECTION.
				b.rowId = c.getLong(0);
				b.date = c.getString(1);
				b.bookId = c.getString(2);
				b.chapterName = c.getString(3);
				b.pageNumber = c.getLong(4);
				b.thumb = c.getString(5);

				// A later row with the same page number replaces the earlier one.
				pages.put(b.pageNumber, b);
			} while (c.moveToNext());
		}

		for (Iterator i = pages.keySet().iterator(); i.hasNext();) {
			Bookmark b = (Bookmark) pages.get(((Long) i.next()).longValue());
		}

		// The cursor is closed after the loop, also when it held no rows.
		if (c != null)
			c.close();
	}

	@Override
	public void removePage(long i) {
		Bookmark b = null;

		for (Iterator iter = pages.keySet().iterator(); iter.hasNext();) {
			b = (Bookmark) pages.get(((Long) iter.next()).longValue());
		}

		b = (Bookmark) pages.get(i);

		// An unknown page number is ignored: nothing is deleted and the map is unchanged.
		if (b != null) {
			BookmarkDbUtils.delete(b, context.getContentResolver());
			// A bookmark saved without a page capture has no thumb file.
			if (b.thumb != null) {
				File file = new File(b.thumb);
				if (file.exists())
					file.delete();
			}
			// The base call removes both the bookmark and any view registered for the page.
			super.removePage(i);
		}

	}

	@Override
	public void setPageView(long i, PageImageView pageImageView) {
		super.setPageView(i, pageImageView);
	}

	@Override
	public void addPageWithChapter(long i, String date, String chapterName) {
		// The bookmark is put in the map before it is saved, replacing any bookmark already kept
		// for page i.
		Bookmark b = new Bookmark(bookId, date, i, chapterName);

		pages.put(i, b);
		BookmarkDbUtils.save(b, context.getContentResolver());
	}

	@Override
	public boolean hasPage(long page) {
		return pages.get(page) != null;
	}

	@Override
	public PageImageView getPageView(long idx) {
		return super.getPageView(idx);
	}

}
