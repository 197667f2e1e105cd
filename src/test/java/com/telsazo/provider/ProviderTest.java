/*
 * Stores bookmark rows through the application's ContentResolver, which reaches the provider by
 * the authority in its URI. Rows are inserted on the base URI. Rows for one book are selected by
 * adding the book id as a path segment. Updates and deletes act on every row that their selection
 * matches.
 */
package com.telsazo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    @Test
    public void bookmarkRowsAreStoredPerBookThroughTheManifestProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("Date", "2026-12-16");
        values.put("Book_Id", 7);
        values.put("Page_Number", 3);
        resolver.insert(Provider.CONTENT_URI, values);
        values.put("Book_Id", 8);
        // The same values are reused with only the book id changed, giving one row for book 7 and
        // one for book 8.
        resolver.insert(Provider.CONTENT_URI, values);

        // The trailing segment 7 limits the query to book 7's rows, so book 8's row is not
        // counted.
        try (Cursor c = resolver.query(Provider.CONTENT_URI.buildUpon().appendPath("7").build(), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(3, c.getInt(c.getColumnIndex("Page_Number")));
        }
        // A null selection deletes every row, and the count returned is both rows.
        assertEquals(2, resolver.delete(Provider.CONTENT_URI, null, null));
    }

    @Test
    public void aSeparatelyParsedUriInsertsAndUpdatesEveryMatchingRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A URI parsed from text, not the provider's constant, must still reach the same provider.
        Uri uri = Uri.parse("content://com.telsazo.provider.Provider/bookmark");
        ContentValues values = new ContentValues();
        values.put("Date", "2026-12-16");
        values.put("Book_Id", 7);
        values.put("Page_Number", 3);
        assertNotNull(resolver.insert(uri, values));
        // Identical values are inserted twice, giving two rows for book 7.
        resolver.insert(uri, values);

        values.put("Page_Number", 5);
        // The selection's placeholder takes 7 from the arguments, and both matching rows are
        // updated.
        assertEquals(2, resolver.update(uri, values, "Book_Id=?", new String[] {"7"}));
        try (Cursor c = resolver.query(Provider.CONTENT_URI.buildUpon().appendPath("7").build(), null, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(5, c.getInt(c.getColumnIndex("Page_Number")));
        }
    }
}
