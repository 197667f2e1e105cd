package com.telsazo.provider;

import android.text.format.DateFormat;

public class Bookmark {
    // Row id
    public long rowId = -1;

    // Date created in including time.
    public String date;

    // Book id.
    public String bookId;

    // Chapter name.
    public String chapterName;

    // Page number (position)
    public long pageNumber;

    // Book id index.
    public String bookIdIndex;
    
    // Thumb Path.
    public String thumbPath;
    
    /**
     * Filled by the four-argument constructor and stored by BookmarkDbUtils; BookmarkStore uses
     * thumbPath instead.
     */
    public String thumb;
    /**
     * Constructor.
     */
    public Bookmark() {

    }
    
    /**
     * Leaves bookIdIndex and thumbPath null.
     */
    public Bookmark(String book_id, String chapter_name, long page_number, String thumb) {
        bookId = book_id;
        chapterName = chapter_name;
        pageNumber = page_number;
        // HH is a 24-hour hour, so 13:05 is written 13:05.
        date = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString();
        this.thumb = thumb;
    }

    /**
     * Constructor
     * 
     * @param _bookId
     *            Book id.
     * @param _chapterName
     *            Chapter name.
     * @param _pageNumber
     *            Page number which want to bookmark.
     * @param _bookIdIndex
     *            Book id index.
     * @param _thumbPath
     *            Thumb path which represents current page.
     */
    public Bookmark(String _bookId, String _chapterName, long _pageNumber,
            String _bookIdIndex, String _thumbPath) {
        bookId = _bookId;
        chapterName = _chapterName;
        pageNumber = _pageNumber;
        bookIdIndex = _bookIdIndex;
        date = DateFormat.format("yyyy-MM-dd HH:mm:ss",
                System.currentTimeMillis()).toString();
        thumbPath = _thumbPath;
    }
}
