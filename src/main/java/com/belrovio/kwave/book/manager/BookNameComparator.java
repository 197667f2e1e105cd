package com.belrovio.kwave.book.manager;

import java.util.Comparator;

/**
 * Orders book folder names alphabetically, ignoring case; sortNames walks the result backwards.
 */
class BookNameComparator implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		return a.compareToIgnoreCase(b);
	}
}
