package com.telsazo.viewer.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telsazo.provider.Bookmark;
import com.telsazo.spsviewer.ViewerPaths;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each of the three bookmark stores keeps what the viewer adds across a reopen and forgets what
 * it removes.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkStoresTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// bookPath has no trailing separator, as the downloader sets it
		ViewerPaths.bookPath = tmp.newFolder("Book1").getPath();
	}

	@Test
	public void xmlStoreWritesBookmarkXmlInsideTheBookFolder() {
		new XmlBookmarkCache(context).addPageWithBook(4, "p4", "Chapter 4", "memo");

		assertTrue(new File(ViewerPaths.bookPath, "bookmark.xml").exists());
		XmlBookmarkCache reopened = new XmlBookmarkCache(context);
		assertTrue(reopened.hasPage(4));
		assertEquals("Chapter 4", ((Bookmark) reopened.sortedPages().get(0)).chapterName);

		reopened.removePage(4);
		assertFalse(new XmlBookmarkCache(context).hasPage(4));
	}

	@Test
	public void databaseStoreKeepsBookmarksPerBookThroughTheProvider() {
		new DatabasePageCache(context, "7").addPageWithChapter(3, "Title", "memo");
		new DatabasePageCache(context, "7").addPageWithChapter(9, "Title", "memo");

		DatabasePageCache reopened = new DatabasePageCache(context, "7");
		assertEquals(2, reopened.sortedPages().size());
		assertEquals(3, ((Bookmark) reopened.sortedPages().get(0)).pageNumber);
		assertFalse(new DatabasePageCache(context, "8").hasPage(3));

		reopened.removePage(3);
		assertFalse(new DatabasePageCache(context, "7").hasPage(3));
		assertTrue(new DatabasePageCache(context, "7").hasPage(9));
	}

	@Test
	public void bookmarkStoreKeepsBookmarksInTheBookDatabase() {
		BookPageCache store = new BookPageCache(context, ViewerPaths.bookPath);
		store.addPageWithBook(5, "p5", "Title", "memo");
		store.clear();

		BookPageCache reopened = new BookPageCache(context, ViewerPaths.bookPath);
		assertTrue(reopened.hasPage(5));
		assertEquals("p5", ((Bookmark) reopened.getPages().get(5L)).bookIdIndex);
		reopened.removePage(5);
		reopened.clear();
		assertFalse(new BookPageCache(context, ViewerPaths.bookPath).hasPage(5));
	}
}
