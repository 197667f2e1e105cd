/*
 * Exposes the bookmark table of the bookmark_manager database as a ContentProvider, opening it
 * through BookmarkDbHelper in onCreate. query, insert, update and delete run directly on that
 * database, and the write methods notify the content resolver so cursors tied to a URI by query
 * can see changes. Only query recognises the numeric row path.
 */
package com.telsazo.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class Provider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.telsazo.provider.Provider/bookmark");
    private static final UriMatcher uriMatcher;
    private SQLiteDatabase database;

    static {
        (uriMatcher = new UriMatcher(-1)).addURI("com.telsazo.provider.Provider", "bookmark", 1);
        Provider.uriMatcher.addURI("com.telsazo.provider.Provider", "bookmark/#", 2);
    }

    public int delete(final Uri contentUri, final String s, final String[] array) {
        Log.d("Provider", "delete......START");
        if (s != null) {
            Log.d("Provider", "delete selection = " + s);
        }
        // Rows are chosen by the selection alone; the URI only sets what is notified, so a null
        // selection clears the table.
        final int delete = this.database.delete("bookmark", s, array);
        this.getContext().getContentResolver().notifyChange(contentUri, null);
        Log.d("Provider", "delete...END");
        return delete;
    }

    public String getType(final Uri uri) {
        Log.d("Provider", "getType");
        return null;
    }

    public Uri insert(final Uri uri, final ContentValues contentValues) {
        Log.d("Provider", "insert...START");
        long insert;
        // equals compares the URI text, so only a URI identical to CONTENT_URI inserts; any other
        // gives 0 and a null result without touching the table.
        if (Provider.CONTENT_URI.equals(uri)) {
            insert = this.database.insert("bookmark", "", contentValues);
        } else {
            insert = 0L;
        }
        if (insert > 0L) {
            final Uri withAppendedId = ContentUris.withAppendedId(uri, insert);
            // Observers are notified with the new row's URI, e.g. id 15 gives .../bookmark/15.
            this.getContext().getContentResolver().notifyChange(withAppendedId, null);
            Log.d("Provider", "insert...END uri = " + uri);
            return withAppendedId;
        }
        Log.e("Provider", "rowID = " + insert);
        return null;
    }

    public boolean onCreate() {
        Log.d("Provider", "onCreate");
        // The database is opened here, so every other method relies on onCreate having run first;
        // the helper creates the table on first open.
        this.database = new BookmarkDbHelper(this.getContext()).getWritableDatabase();
        return false;
    }

    public Cursor query(final Uri uri, final String[] array, final String s, final String[] array2, final String s2) {
        Log.d("Provider", "query...START uri = " + uri);
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (Provider.uriMatcher.match(uri)) {
            case 1: {
                Log.e("Provider", "query = BOOKMARK_FULL_QUERY");
                sqLiteQueryBuilder.setTables("bookmark");
                break;
            }
            case 2: {
                Log.e("Provider", "query = BOOKMARK_USER_NAME_SEARCH");
                sqLiteQueryBuilder.setTables("bookmark");
                // The numeric segment goes into the WHERE text unquoted, so bookmark/5 limits rows
                // to Book_Id = 5 on top of any selection.
                sqLiteQueryBuilder.appendWhere(String.format("%s = %s", "Book_Id", uri.getPathSegments().get(1)));
                break;
            }
        }
        final Cursor query = sqLiteQueryBuilder.query(this.database, array, s, array2, (String)null, (String)null, s2);
        // This ties the cursor to the queried URI so that notifyChange calls from the write
        // methods reach its observers.
        query.setNotificationUri(this.getContext().getContentResolver(), uri);
        Log.d("Provider", "query...END");
        return query;
    }

    public int update(final Uri uri, final ContentValues contentValues, final String s, final String[] array) {
        Log.d("Provider", "update");
        long update;
        if (Provider.CONTENT_URI.equals(uri)) {
            update = this.database.update("bookmark", contentValues, s, array);
        } else {
            update = 0L;
        }
        // Observers are notified only when at least one row changed; zero rows or a URI other than
        // the table URI return 0 without notifying.
        if (update > 0L) {
            this.getContext().getContentResolver().notifyChange(uri, null);
            Log.d("Provider", "update...END uri = " + uri);
            return (int) update;
        }
        Log.e("Provider", "rowID = " + update);
        return 0;
    }
}
