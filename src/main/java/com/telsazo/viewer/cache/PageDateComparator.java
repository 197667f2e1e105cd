/*
 * Orders bookmarks by ascending page number, returning the difference of their page numbers as an
 * int.
 */
package com.telsazo.viewer.cache;

import java.text.Collator;
import java.util.Comparator;

import com.telsazo.provider.Bookmark;

class PageDateComparator implements Comparator {
	private final Collator collator;
	final PageCache cache;

	PageDateComparator(PageCache cache) {
		this.cache = cache;
		collator = Collator.getInstance();
	}

	final public int compareBookmarks(Bookmark left, Bookmark right) {

		// Example: pages 5 and 9 give -4, so page 5 sorts first.
		return (int) (left.pageNumber - right.pageNumber);
	}

	@Override
	final public int compare(Object l, Object r) {
		return compareBookmarks((Bookmark) l, (Bookmark) r);
	}
}
