/*
 * Opens the bookmark_manager SQLite database at schema version 1 through SQLiteOpenHelper,
 * creating the bookmark table on first open and dropping that table when the version changes.
 */
package com.telsazo.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class BookmarkDbHelper extends SQLiteOpenHelper {

    /**
     * Constructor.
     * @param context Android context.
     */
    BookmarkDbHelper(Context context) {
        super(context, "bookmark_manager", null, 1);
    }
    
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // These column names match the ones BookmarkDbUtils.save writes, and there is no
        // Book_Id_idx column, unlike the table BookmarkStore builds.
        sqLiteDatabase.execSQL(" CREATE TABLE bookmark (    _id INTEGER PRIMARY KEY AUTOINCREMENT,    " + "Date" + " TEXT NOT NULL," + "   " + "Book_Id" + " TEXT NOT NULL,    " + "Chapter_Name" + " TEXT,    " + "Page_Number" + " LONG,    " + "Thumb_path" + " TEXT" + "  ) ");
    }
    
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int i, final int j) {
        Log.w("DatabaseHelper", String.format("Upgrading database from version %d to %d which will destroy all old data", i, j));
        sqLiteDatabase.execSQL(" DROP TABLE IF EXISTS bookmark");
    }
    
}
