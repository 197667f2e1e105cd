/*
 * Keeps bookmarks in an SQLite file opened directly rather than through a ContentProvider,
 * offering provider-like query, insert and delete calls plus ChangeListener callbacks after
 * changes. open must succeed before any other call, since each one uses the database field it
 * sets, and close sets that field back to null. save and loadBookmarks convert between Bookmark
 * objects and rows of a table that adds a Book_Id_idx column.
 */
package com.telsazo.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BookmarkStore {
    /**
     * insert accepts only this exact object, because it compares URIs by reference.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.telsazo.provider.BookmarkContentByProvider/bookmark");
    private static final UriMatcher uriMatcher;
    public static final String[] projection;
    private SQLiteDatabase database;
    private ArrayList<ChangeListener> listeners;
    
    static {
        (uriMatcher = new UriMatcher(-1)).addURI("com.telsazo.provider.BookmarkContentByProvider", "bookmark", 1);
        // Code 1 matches the whole table path and code 2 matches that path plus a numeric segment;
        // any other URI gives -1.
        BookmarkStore.uriMatcher.addURI("com.telsazo.provider.BookmarkContentByProvider", "bookmark/#", 2);
        // The column order here fixes the indexes loadBookmarks reads: 1 is Book_Id and 2 is Date,
        // the reverse of PROJECTION in BookmarkDbUtils.
        String[] columns = new String[7];
        columns[0]="_id";
        columns[1]="Book_Id";
        columns[2]="Date";
        columns[3]="Chapter_Name";
        columns[4]="Page_Number";
        columns[5]="Book_Id_idx";
        columns[6]="Thumb_path";
        projection = columns;
    }
    
    /**
     * Listeners are called in the order they were added, and with none registered nothing happens.
     */
    private void notifyListeners(final Uri uri) {
        if (this.listeners != null) {
            final Iterator<ChangeListener> iterator = (Iterator)this.listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onChanged(uri);
            }
        }
    }
    
    public int delete(final Uri contentUri, final String s, final String[] array) {
        Log.d("Provider", "delete......START");
        if (s != null) {
            Log.d("Provider", "delete selection = " + s);
        }
        // A null selection deletes every row, as SQLiteDatabase.delete does. Listeners are told
        // even when no row matched.
        final int delete = this.database.delete("bookmark", s, array);
        this.notifyListeners(contentUri);
        Log.d("Provider", "delete...END");
        return delete;
    }
    
    public Cursor query(final Uri uri, final String[] array, final String s, final String[] array2, final String s2) {
        Log.d("Provider", "query...START uri = " + uri);
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (BookmarkStore.uriMatcher.match(uri)) {
            case 1: {
                Log.e("Provider", "query = BOOKMARK_FULL_QUERY");
                sqLiteQueryBuilder.setTables("bookmark");
                break;
            }
            case 2: {
                Log.e("Provider", "query = BOOKMARK_USER_NAME_SEARCH");
                sqLiteQueryBuilder.setTables("bookmark");
                // The number from the path goes into the WHERE text unquoted, so bookmark/5 adds
                // Book_Id = 5.
                sqLiteQueryBuilder.appendWhere(String.format("%s = %s", "Book_Id", uri.getPathSegments().get(1)));
                break;
            }
        }
        final Cursor query = sqLiteQueryBuilder.query(this.database, array, s, array2, (String)null, (String)null, s2);
        Log.d("Provider", "query...END");
        return query;
    }
    
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        Log.d("Provider", "insert...START");
        long insert;
        // Only CONTENT_URI itself, as save passes it, inserts; an equal URI built elsewhere gives
        // 0 and a null result.
        if (uri == CONTENT_URI) {
            insert = this.database.insert("bookmark", "", contentValues);
        }
        else {
            insert = 0L;
        }
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert and an unmatched URI
        // both end at the null return.
        if (insert > 0L) {
            final Uri withAppendedId = ContentUris.withAppendedId(uri, insert);
            // Listeners get the table URI, not the new row's URI.
            this.notifyListeners(uri);
            Log.d("Provider", "insert...END uri = " + uri);
            return withAppendedId;
        }
        Log.e("Provider", "rowID = " + insert);
        return null;
    }
    
    private void createDatabase(final String s) {
        Log.d("Provider", "Try to create a DB. ");
        this.database = SQLiteDatabase.openOrCreateDatabase(s, (SQLiteDatabase.CursorFactory)null);
        this.database.execSQL(" CREATE TABLE bookmark (    _id INTEGER PRIMARY KEY AUTOINCREMENT,    " + "Date TEXT NOT NULL," + "   " + "Book_Id TEXT NOT NULL," + "    Book_Id_idx TEXT NOT NULL," + "    Chapter_Name TEXT," + "    Page_Number" + " LONG," + "    " + "Thumb_path" + " TEXT" + "  ) ");
    }
    

    public void close() {
    	this.database.close();
    	SQLiteDatabase.releaseMemory();
        database = null;
    }
    
    public void deleteByPageNumber(final long mPage) {
        // The page number is written as quoted text, e.g. page 7 gives Page_Number='7', and rows
        // on that page in every book are removed.
        String where = "Page_Number='" + mPage + "'";
        Log.e("Provider", "where = " + where);
        this.delete(CONTENT_URI, where, null);
    }
    
    /**
     * Duplicates are kept, so a listener added twice is called twice.
     */
    public void addListener(final ChangeListener changeListener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<ChangeListener>();
        }
        this.listeners.add(changeListener);
    }

    public void save(final Bookmark data) {
        final ContentValues contentValues = new ContentValues();
        Log.e("Provider", "save data id = " + data.bookId + " data.mImage = " + data.chapterName + " mPage = " + data.pageNumber);
        Log.e("Provider", "save data thumb = " + data.thumbPath);
        contentValues.clear();
        contentValues.put("Book_Id", data.bookId);
        contentValues.put("Date", data.date);
        contentValues.put("Chapter_Name", data.chapterName);
        contentValues.put("Page_Number", data.pageNumber);
        // Book_Id_idx is NOT NULL in the table, so a null bookIdIndex makes the insert fail and
        // return null.
        contentValues.put("Book_Id_idx", data.bookIdIndex);
        contentValues.put("Thumb_path", data.thumbPath);
        this.insert(CONTENT_URI, contentValues);
    }

    /**
     * name is a directory, and the database file is name/bookmark. The method returns false and
     * leaves database unset when the directory does not exist. Otherwise it returns true, opening
     * the existing file or creating it when opening throws.
     */
    public boolean open(String name) {
        boolean result = false;
        Log.d("Provider", "BookmarkProvider_onCreate + " + name);
        File dbFile = new File(name);
        if (dbFile.exists()) {
            name = dbFile.getAbsolutePath();
            name = String.valueOf(name) + File.separator + "bookmark";
            try {
                Log.d("Provider", "OPEN DB : " + name);
                database = SQLiteDatabase.openDatabase(name, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                Log.d("Provider", "DB is not exist. ");
                createDatabase(name);
            }
            result = true;
        }
        return result;
    }
    
    /**
     * Read Bookmark Data Method.
     */
    public HashMap loadBookmarks() {
        // This is a full-table query with the static projection, so the column indexes below
        // follow its order.
        Cursor c = query(CONTENT_URI, projection, null, null, null);
        HashMap list = new HashMap();
        if (c != null && c.getCount() > 0)	{
            c.moveToFirst();
            do {
                Bookmark data = new Bookmark();
                // Bookmark Row id
                data.rowId = c.getLong(0);
                // Bookmark Date column
                data.date = c.getString(2);
                // Bookmark book id
                data.bookId = c.getString(1);
                // Bookmark chapter name
                data.chapterName = c.getString(3);
                // Bookmark page number(position)
                data.pageNumber = c.getLong(4);
                // Bookmark book id index string.
                data.bookIdIndex = c.getString(5);
                // Bookmark thumb path
                data.thumbPath = c.getString(6);
                // The map is keyed by page number, so when two bookmarks share a page, even in
                // different books, only the later row read is kept; e.g. rows on page 4 for two
                // books leave one entry.
                list.put(data.pageNumber, data);
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();
        return list;
    }
}
