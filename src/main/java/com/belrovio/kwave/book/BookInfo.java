package com.belrovio.kwave.book;

/**
 * A book as the page describes it (callShowBook), or the downloaded book being read, whose
 * bookId is its folder under the magazine dir.
 */
class BookInfo {
	final MainActivity activity;

	String bookId = "";
	String title = "";
	String description = "";
	String categoryName = "";
	String magazineName = "";
	String magazineIndex = "";
	String startDate = "";
	String fileSize = "";
	String virtualSize = "";
	String contentUrl = "";
	String coverUrl = "";
	String contentId = "";

	BookInfo(final MainActivity a) {
		activity = a;
	}
}
