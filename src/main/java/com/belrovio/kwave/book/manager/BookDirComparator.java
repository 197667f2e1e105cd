package com.belrovio.kwave.book.manager;

import java.io.File;
import java.util.Comparator;

/**
 * Orders book folders by their last change, oldest first; listBooksSorted walks the result
 * backwards, so the newest download comes first.
 */
class BookDirComparator implements Comparator<File> {
	@Override
	public int compare(File a, File b) {
		return Long.compare(a.lastModified(), b.lastModified());
	}
}
