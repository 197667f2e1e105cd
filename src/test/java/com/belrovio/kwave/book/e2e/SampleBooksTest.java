/*
 * End-to-end tests that drive the app the way its store page and a reader would. Before each test
 * the inherited setup starts the test server and the main activity and keeps a shadow of its web
 * view. Each test then calls the script bridge, starts the viewer activity the app asked for, and
 * pumps the main looper until the expected page or callback appears. The first test downloads,
 * lists, reads and closes the sample book. The second reopens it at the page left. The third opens
 * a folder book copied into a temporary folder.
 */
package com.belrovio.kwave.book.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belrovio.kwave.book.KViewerActivity;
import com.telsazo.spsviewer.PageViewerBase;
import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.d.book.PageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The sample books of the server stand-in, read from the app's start as a reader would. */
@RunWith(RobolectricTestRunner.class)
public class SampleBooksTest extends SampleBooks {
	@Test
	public void packagedBookIsDownloadedListedOpenedAndReadThenBackReportsTheReading() throws Exception {
		download();
		// After the download, the file list is exactly the sample book's id.
		assertEquals("sample", js("getFileList", "3", "1"));
		ActivityController<KViewerActivity> c = open();
		ThemeHost viewer = theme(c);
		PageViewerBase pages = viewer.getPageViewer();
		assertEquals(5, viewer.getBook().getPageCount());
		// Selections are zero-based, while page ids count from one, so index i shows page p(i+1).
		for (int i = 0; i < 5; i++) {
			pages.setSelection(i);
			// shows runs display frames for at most two seconds before it gives up.
			assertTrue(shows(pages, "p" + (i + 1)));
			PageView page = pages.getCurrentView();
			// The page id is the failure message, so a failed check names the page that did not
			// load.
			assertTrue(page.pageInfo.uuid, page.loaded && page.getChildCount() > 0);
		}

		c.get().onBackPressed();
		// Back only posts work to the main looper; idling runs that work so the finish and the
		// callback happen before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
		String js = web.getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:LQ.piiple.bookViewComplete('sample','"));
		// the page it was left at, of five loaded pages, and the statistics of the pages read
		assertTrue(js, js.contains("','4','5','"));
		// Page numbers in the statistics are zero-based: p1 is reported as page_no 0.
		assertTrue(js, js.contains("{\"id\":\"p1\",\"page_no\":0,"));
	}

	@Test
	public void bookReopensAtThePageWhereTheReaderLeft() throws Exception {
		download();
		ActivityController<KViewerActivity> c = open();
		PageViewerBase pages = theme(c).getPageViewer();
		pages.setSelection(2);
		assertTrue(shows(pages, "p3"));
		c.get().onBackPressed();
		// Running the full teardown means the reading position must outlive the destroyed activity
		// before the book is opened again.
		c.pause().stop().destroy();

		assertEquals("p3", theme(open()).getPageViewer().getCurrentView().pageInfo.uuid);
	}

	@Test
	public void folderBookOpensWithItsTheme() throws Exception {
		// openFolder points ViewerPaths.bookPath at the copy, so an empty intent is enough to
		// reach the book.
		ActivityController<KViewerActivity> c = openFolder(new Intent());
		ThemeHost viewer = theme(c);
		assertEquals(3, viewer.getBook().getPageCount());
		assertEquals("Folder book", viewer.getBook().title);
		assertTrue(viewer.getPageViewer().getCurrentView().getChildCount() > 0);
		// A folder book opened with its theme also gets a navigator.
		assertFalse(viewer.getNavigator() == null);
	}
}
