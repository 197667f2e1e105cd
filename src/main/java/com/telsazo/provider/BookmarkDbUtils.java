/*
 * Writes and removes bookmark rows through a ContentResolver against Provider.CONTENT_URI, then
 * asks the Refreshable in listener, if one is set, to refresh. save maps a Bookmark's fields to
 * columns, storing thumb rather than thumbPath in Thumb_path. delete matches rows by book id and
 * page number, and adds the chapter name when it is usable.
 */
package com.telsazo.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDbUtils {
    
    private static final String TAG = "BookmarkSamsungDBData";

    /** Projection. */
    public static final String[] PROJECTION =
        new String[] {"_id", "Date", "Book_Id", "Chapter_Name", "Page_Number", "Thumb_path" };

    private static Refreshable listener;
    
    
    /**
     * Save Bookmark Data Method.
     * @param resolver Content resolver which ask data for Bookmark contents provider.
     */
    public static void save(Bookmark data, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        Log.e(TAG, "save data id = " + data.bookId + " data.mImage = " + data.chapterName + " mPage = " + data.pageNumber);
        Log.e(TAG, "save data thumb = " + data.thumb);
        values.clear();
        values.put("Book_Id", data.bookId);
        values.put("Date", data.date);
        values.put("Chapter_Name", data.chapterName);
        values.put("Page_Number", data.pageNumber);
        values.put("Thumb_path", data.thumb);
        // The insert goes to whichever provider the resolver finds for Provider's authority.
        resolver.insert(Provider.CONTENT_URI, values);
        if (listener != null) {
            listener.refresh();
        }
    }
    
    /**
     * Delete Bookmark Data Method.
     * @param resolver Content resolver which ask data for Bookmark contents provider.
     */
    public static void delete(Bookmark data, ContentResolver resolver) {
        String selection = "";
        String[] selectionArgs;
        final List whereClause = new ArrayList();
        // The chapter name joins the match only when it is non-null and
        // AttributeHelper.resolvePath returns non-empty text for it; otherwise rows for that book
        // and page are removed whatever their chapter.
        if (data.chapterName != null && !TextUtils.isEmpty(com.telsazo.utils.d.book.AttributeHelper.resolvePath(data.chapterName))) {
            // The page number is written into the SQL text, e.g. page 12 gives Page_Number=12,
            // while the book id and chapter go in as bound arguments in that order.
            selection = "Book_Id=? AND Chapter_Name=? AND Page_Number=" + data.pageNumber;
            selectionArgs = new String[] {String.valueOf(data.bookId), data.chapterName};
        } else {
            selection = "Book_Id=? AND Page_Number=" + data.pageNumber;
            selectionArgs = new String[] {String.valueOf(data.bookId)};
        }
        Log.e(TAG, "where = " + selection);
        resolver.delete(Provider.CONTENT_URI, selection, selectionArgs);
        if (listener != null) {
            listener.refresh();
        }
    }

    
}
