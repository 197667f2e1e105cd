/*
 * Checks the viewer's reader jobs end to end: turning pages by swipe, key, pinch and double tap,
 * links, keyword search, popups, bookmarks, thumbnails, sharing, themes, the toolbar, movies and
 * fetching a book in the background. Books come from the inherited helpers: download() then open()
 * for the downloaded sample, js() calls for the streamed and service cases, and openFolder() for a
 * folder book whose pages are named "0" to "2". tap() and button() drive single views,
 * popupShown() inspects the page's tree, and turnsThroughTheFetchedBook() is shared by both fetch
 * tests. Reading reports are checked through the last URL loaded into the inherited web view.
 */
package com.belrovio.kwave.book.e2e;

import static com.belrovio.kwave.book.AppStart.find;
import static com.telsazo.spsviewer.ViewerJobsTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;

import com.belrovio.kwave.book.KViewerActivity;
import com.telsazo.spsviewer.PageViewerBase;
import com.telsazo.spsviewer.ViewerActivityMPD;
import com.telsazo.theme.ThemeHost;
import com.telsazo.theme.ThemeJobsTest;
import com.telsazo.theme.preset.search.SearchListView;
import com.telsazo.theme.preset.share2.ShareTargetList;
import com.telsazo.theme.preset.thumb.ThumbItemView;
import com.telsazo.theme.preset.thumb.ThumbListView;
import com.telsazo.theme.preset.thumb.ThumbnailStrip;
import com.telsazo.theme.preset.thumb.ThemeThumbGridViewActivity;
import com.telsazo.utils.download.MSPSBackGroundDownloadManager;
import com.telsazo.viewer.cache.ThumbnailView;
import com.telsazo.viewer.preset.movie.FullScreenMovie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Each viewer job on the sample books, driven as a reader would from the app. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest extends SampleBooks {

	/**
	 * Down at t and up 50 ms later at the same point, both with down time t, so the pair reads as
	 * one tap; two taps 150 ms apart read as a double tap.
	 */
	static void tap(View v, long t, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The view under root whose click listener is of that class. */
	static View button(View root, String listener) {
		// Matches on the end of the listener's full class name, so "button.ClickListener" also
		// takes in the package part and tells that listener apart from other ClickListener
		// classes.
		if (shadowOf(root).getOnClickListener() != null
				&& shadowOf(root).getOnClickListener().getClass().getName().endsWith(listener))
			return root;
		// Searches depth first in child order and returns the first match. A plain View fails the
		// instanceof check and ends with null.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = button(((ViewGroup) root).getChildAt(i), listener);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void pagesTurnInEachDirection() throws Exception {
		download();
		PageViewerBase pages = theme(open()).getPageViewer();
		// quick swipes where the pages have no presets
		swipe(pages, 250, 300, 50, 300, 40);
		assertTrue(shows(pages, "p2"));
		// A rightward swipe lower on the page brings p1 back.
		swipe(pages, 160, 440, 315, 440, 40);
		assertTrue(shows(pages, "p1"));
		// a jump fades the page in
		pages.setSelection(3);
		assertTrue(shows(pages, "p4"));
		// Lets the fade-in of the jump finish before the next swipe.
		frames(1000);
		// p5 lies below p4
		swipe(pages, 315, 450, 315, 150, 40);
		assertTrue(shows(pages, "p5"));
		swipe(pages, 315, 150, 315, 450, 40);
		assertTrue(shows(pages, "p4"));
	}

	@Test
	public void arrowKeysTurnThePages() throws Exception {
		download();
		PageViewerBase pages = theme(open()).getPageViewer();
		// onKeyDown is called directly with a key-down event, with no key dispatch through the
		// window.
		pages.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(shows(pages, "p2"));
		pages.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(shows(pages, "p1"));
	}

	@Test
	public void pinchZoomsThePageAndAFlingAtItsEdgeTurnsIt() throws Exception {
		download();
		PageViewerBase pages = theme(open()).getPageViewer();
		// The spread doubles from 40 to 80; after 400 ms the page scale must be above 1.3.
		PresetJobsTest.pinch(pages, 160, 350, 40, 80);
		frames(400);
		assertTrue(pages.getCurrentView().scale > 1.3f);
		// the first fling pans the page to its right edge, the next turns it
		swipe(pages, 300, 350, 20, 350, 60);
		frames(600);
		assertEquals("p1", pages.getCurrentView().pageInfo.uuid);
		// The zoomed page has been panned until its right edge lines up with the viewer's width.
		assertEquals(pages.getWidth(), pages.getCurrentView().getRight());
		swipe(pages, 300, 350, 20, 350, 60);
		assertTrue(shows(pages, "p2"));
		// The page that turns in comes back at scale 1.
		assertEquals(1f, pages.getCurrentView().scale, 0.01f);
	}

	@Test
	public void aPageTurnedToCountsOnceInTheReadingStatistics() throws Exception {
		download();
		ActivityController<KViewerActivity> c = open();
		PageViewerBase pages = theme(c).getPageViewer();
		swipe(pages, 250, 300, 50, 300, 40);
		assertTrue(shows(pages, "p2"));
		swipe(pages, 160, 440, 315, 440, 40);
		assertTrue(shows(pages, "p1"));
		c.get().onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String js = web.getLastLoadedUrl();
		// p1 was shown twice (on opening and on returning), so its count is 2; p2 was shown once.
		assertTrue(js, js.contains("{\"id\":\"p1\",\"page_no\":0,\"count\":2,") && js.contains("{\"id\":\"p2\",\"page_no\":1,\"count\":1,"));
	}

	@Test
	public void doubleTapZoomsThePageAndAgainZoomsOut() throws Exception {
		download();
		PageViewerBase pages = theme(open()).getPageViewer();
		long t = SystemClock.uptimeMillis();
		tap(pages, t, 100, 100);
		tap(pages, t + 150, 100, 100);
		frames(400);
		assertTrue(pages.getCurrentView().scale > 1f);
		t = SystemClock.uptimeMillis();
		tap(pages, t, 100, 100);
		tap(pages, t + 150, 100, 100);
		frames(400);
		assertEquals(1f, pages.getCurrentView().scale, 0.01f);
	}

	@Test
	public void buttonLinkTakesTheReaderToItsPage() throws Exception {
		download();
		PageViewerBase pages = theme(open()).getPageViewer();
		button(pages.getCurrentView(), "button.ClickListener").performClick();
		assertTrue(shows(pages, "p3"));
	}

	@Test
	public void keywordSearchTakesTheReaderToItsPage() throws Exception {
		download();
		ThemeHost viewer = theme(open());
		View bar = viewer.getNavigator().getView();
		EditText input = (EditText) find(bar, EditText.class);
		// the toolbar shows as the page is revealed; a tap beside the page's presets hides it, the next brings it back
		assertTrue(input.isShown());
		// The first tap beside the presets hides the toolbar (false), and the second brings it
		// back (true).
		for (boolean shown : new boolean[] { false, true }) {
			tap(viewer.getPageViewer(), SystemClock.uptimeMillis(), 160, 440);
			frames(500);
			assertEquals(shown, input.isShown());
		}
		input.setText("motion");
		SearchListView results = (SearchListView) find(bar, SearchListView.class);
		// "motion" matches exactly one entry, and clicking it leads to p3.
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		assertTrue(shows(viewer.getPageViewer(), "p3"));
	}

	/** Whether any popup of the page is shown. */
	static boolean popupShown(View v) {
		// A PopupView counts only if it and its direct parent are both visible; views higher up
		// are not checked.
		if (v.getClass().getSimpleName().equals("PopupView") && v.getVisibility() == View.VISIBLE && ((View) v.getParent()).getVisibility() == View.VISIBLE)
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (popupShown(((ViewGroup) v).getChildAt(i)))
				return true;
		}
		return false;
	}

	@Test
	public void popupOpensOnItsButtonAndATapBesideItClosesIt() throws Exception {
		PageViewerBase pages = page(4);
		View page = pages.getCurrentView();
		assertTrue(!popupShown(page));
		button(page, "PopupToggleClickListener").performClick();
		frames(500);
		assertTrue(popupShown(page));
		// The tap at (315, 460) falls beside the popup and closes it.
		tap(pages, SystemClock.uptimeMillis(), 315, 460);
		frames(500);
		assertTrue(!popupShown(page));
	}

	@Test
	public void bookmarkButtonMarksThePageInTheAppsStoreAndTheMarkTakesItOff() throws Exception {
		download();
		ActivityController<KViewerActivity> c = open();
		ThemeHost viewer = theme(c);
		// Searched from the whole theme view, since the bookmark button belongs to the toolbar and
		// not to the page.
		View bookmark = button((View) viewer, "ExportClickListener");
		assertNotNull(bookmark);
		bookmark.performClick();
		assertTrue(viewer.getPageViewer().hasBookmark());
		assertTrue(viewer.getPageViewer().getBookmarkManager().hasPage(0));
		// The mark's view must sit directly inside the current page view.
		assertSame(viewer.getPageViewer().getCurrentView(), viewer.getPageViewer().getBookmarkManager().getPageView(0).getParent());
		// kept in the store: the reopened book shows the mark, and a tap on it takes the mark off
		c.get().onBackPressed();
		// Destroying the first viewer means the reopened one can only show the mark from what was
		// kept in the store.
		c.pause().stop().destroy();
		PageViewerBase pages = theme(open()).getPageViewer();
		assertTrue(pages.hasBookmark());
		pages.getBookmarkManager().getPageView(0).performClick();
		assertFalse(pages.hasBookmark());
		assertFalse(pages.getBookmarkManager().hasPage(0));
	}

	@Test
	public void readNowOpensTheFirstPagesAndFetchesTheRestInTheBackground() throws Exception {
		// Asks the app's script bridge to show the sample book in "stream" mode; the viewer it
		// starts is then read from main's started activities.
		js("callShowBook", "Sample book", "", "Samples", "stream", "1", "2026/01/01", "0", "0", BOOK + "book.msls", BOOK + "cover.png", "sample");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ActivityController<KViewerActivity> c = viewer(shadowOf(main).getNextStartedActivity());
		turnsThroughTheFetchedBook(c);
		c.get().onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// every page counts as loaded
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("','4','5','"));
	}

	@Test
	public void viewerWithTheDownloadServiceHasItFetchTheRestOfTheBook() throws Exception {
		MSPSBackGroundDownloadManager service = Robolectric.buildService(MSPSBackGroundDownloadManager.class).create().get();
		ComponentName name = new ComponentName(main, MSPSBackGroundDownloadManager.class);
		// Binding to this component name yields the built service's binder, so the viewer talks to
		// the same instance the test later runs.
		shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
		js("callShowBook", "Sample book", "", "Samples", "service", "1", "2026/01/01", "0", "0", BOOK + "book.msls", BOOK + "cover.png", "sample");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent intent = shadowOf(main).getNextStartedActivity().setClass(main, ViewerActivityMPD.class);
		ActivityController<ViewerActivityMPD> c = viewer(ViewerActivityMPD.class, intent);
		// Android runs the service's command once the viewer has queued the book with it
		Intent command = null;
		// Drains the started services and keeps the last one aimed at the download manager.
		for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null;)
			command = name.equals(i.getComponent()) ? i : command;
		// Robolectric only records started services, so the command is run by hand on the bound
		// instance.
		service.onStartCommand(command, 0, 1);
		turnsThroughTheFetchedBook(c);
	}

	/** Waits until the book's last pages have been fetched into its folder, then turns to each page after the first. */
	static void turnsThroughTheFetchedBook(ActivityController<? extends Activity> c) throws Exception {
		File dir = new File(com.telsazo.spsviewer.ViewerPaths.bookPath);
		// Waits until p4.sps and p5.sps are non-empty, so the pages the viewer fetches later are
		// on disk.
		assertTrue(await(() -> new File(dir, "p5.sps").length() > 0 && new File(dir, "p4.sps").length() > 0));
		PageViewerBase pages = theme(c).getPageViewer();
		// Indices 1 to 4 map to p2 to p5.
		for (int i = 1; i < 5; i++) {
			pages.setSelection(i);
			assertTrue(shows(pages, "p" + (i + 1)));
		}
	}

	@Test
	public void thumbnailGridTakesTheReaderToTheChosenPage() throws Exception {
		ActivityController<KViewerActivity> c = openFolder(new Intent());
		button((View) theme(c), "ThumbGridLaunchListener").performClick();
		// The grid is started for a result with request code 1; the test builds it from that
		// intent.
		ShadowActivity.IntentForResult asked = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(1, asked.requestCode);
		ThemeThumbGridViewActivity grid = Robolectric.buildActivity(ThemeThumbGridViewActivity.class, asked.intent).setup().get();
		GridView cells = (GridView) find(grid.getWindow().getDecorView(), GridView.class);
		View[] thumbs = new View[3];
		for (int i = 0; i < 3; i++) {
			View thumb = thumbs[i] = find(cells.getAdapter().getView(i, null, cells), ThumbnailView.class);
			// each page's 8 by 12 picture from the book's folder (a missing file decodes as 100 by 100 here)
			assertTrue(await(() -> thumb.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getBackground()).getBitmap().getWidth() == 8));
		}
		// Tapping the third thumbnail selects page index 2, whose name in the folder book is "2".
		tap(thumbs[2], SystemClock.uptimeMillis(), 5, 5);
		assertTrue(grid.isFinishing());
		// The grid's result is handed back by hand, since Robolectric does not return results
		// between the two activities.
		shadowOf(c.get()).receiveResult(asked.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertTrue(shows(theme(c).getPageViewer(), "2"));
	}

	@Test
	public void shareButtonSendsThePageImageToTheChosenApp() throws Exception {
		ThemeJobsTest.installPhotosApp();
		ActivityController<KViewerActivity> c = openFolder(new Intent());
		ListView targets = (ListView) find((View) theme(c), ShareTargetList.class);
		button((View) theme(c), "ShareButtonClickListener").performClick();
		assertTrue(targets.isShown());
		assertEquals(1, targets.getCount());
		// The photos app installed above is the only target, at position 0.
		targets.performItemClick(null, 0, 0);
		ThemeJobsTest.assertSentImage(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void thumbnailListTakesTheReaderToItsPage() throws Exception {
		ActivityController<KViewerActivity> c = openFolder(new Intent());
		ViewGroup strip = (ViewGroup) find((View) theme(c), ThumbnailStrip.class);
		button((View) theme(c), "ThumbPageToggleListener").performClick();
		assertTrue(strip.isShown());
		ViewGroup thumbs = (ViewGroup) strip.getChildAt(0);
		assertEquals(3, thumbs.getChildCount());
		thumbs.getChildAt(2).performClick();
		assertTrue(shows(theme(c).getPageViewer(), "2"));
	}

	/** The viewer's other themes, asked for by the one who starts it, on the book that the app downloaded. */
	@Test
	public void otherThemesOpenTheBookWithTheirToolbarsAndBackReportsTheReading() throws Exception {
		download();
		// Parallel arrays: each toolbar type must produce the theme class at the same index. Type
		// 99 is not required to attach a navigator view.
		int[] types = { 0, 1, 99, 102 };
		String[] themes = { "ThemeViewer", "ClassicThemeView", "DefaultThemeView", "ThemeListViewer" };
		for (int i = 0; i < types.length; i++) {
			int type = types[i];
			js("callOfflineBook", "sample", "Sample book", "", "");
			shadowOf(android.os.Looper.getMainLooper()).idle();
			ActivityController<KViewerActivity> c = viewer(shadowOf(main).getNextStartedActivity().putExtra("MAG_TOOL_BAR_TYPE", type));
			ThemeHost viewer = theme(c);
			assertEquals(themes[i], viewer.getClass().getSimpleName());
			assertTrue("theme " + type, type == 99 || viewer.getNavigator().getView().getParent() != null);
			if (type == 0) {
				// the toolbar's page list
				ThumbListView list = (ThumbListView) find((View) viewer, ThumbListView.class);
				int row = 0;
				// Skips rows that are not ThumbItemViews, and rows for other pages, until it
				// reaches the row for page index 2, which is p3.
				while (!(list.getAdapter().getItem(row) instanceof ThumbItemView) || ((ThumbItemView) list.getAdapter().getItem(row)).getPage() != 2)
					row++;
				list.performItemClick((View) list.getAdapter().getItem(row), row, row);
				assertTrue(shows(viewer.getPageViewer(), "p3"));
			}
			c.get().onBackPressed();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Leaving must report the reading back to the web page with the book's id.
			assertTrue("theme " + type, web.getLastLoadedUrl().startsWith("javascript:LQ.piiple.bookViewComplete('sample','"));
			// Destroys the viewer before the next type opens a new one.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void toolbarTitleNamesTheIssueAndItsBackButtonLeaves() throws Exception {
		ActivityController<KViewerActivity> c = openFolder(new Intent());
		List<String> texts = new ArrayList<String>();
		for (View v : all((View) theme(c), "TextView", new ArrayList<View>()))
			texts.add(((TextView) v).getText().toString());
		// The list of texts is passed as the message, so a failure shows which texts were found.
		assertTrue(texts.toString(), texts.contains("Folder book 2026.1"));
		button((View) theme(c), "BackClickListener").performClick();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void fullScreenMovieButtonPlaysTheMovieOverTheViewer() throws Exception {
		ActivityController<KViewerActivity> c = openFolder(new Intent());
		PageViewerBase pages = theme(c).getPageViewer();
		pages.setSelection(2);
		assertTrue(shows(pages, "2"));
		frames(500);
		button(pages.getCurrentView(), "ActionMovieButtonListener").performClick();
		ShadowActivity.IntentForResult asked = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(2, asked.requestCode);
		assertTrue(new File(asked.intent.getStringExtra(FullScreenMovie.moviePathExtra)).isFile());
		FullScreenMovie movie = Robolectric.buildActivity(FullScreenMovie.class, asked.intent).setup().get();
		SurfaceView player = (SurfaceView) find(movie.getWindow().getDecorView(), SurfaceView.class);
		createSurface(player);
		frames(200);
		assertTrue(((MediaController.MediaPlayerControl) player).isPlaying());
	}

	@Test
	public void galleryAndRotaryCarouselsTurnUnderTheFinger() throws Exception {
		PageViewerBase pages = theme(openFolder(new Intent())).getPageViewer();
		frames(500);
		List<View> carousels = all(pages, "CoverFlowView");
		assertEquals(2, carousels.size());
		for (View carousel : carousels) {
			AdapterView<?> pictures = (AdapterView<?>) carousel;
			assertEquals(1, pictures.getSelectedItemPosition());
			// The swipe runs across the middle of each carousel; both carousels start on item 1
			// and must step to item 2.
			float y = carousel.getTop() + carousel.getHeight() / 2;
			swipe(pages, 250, y, 60, y, 200);
			frames(1500);
			assertEquals(2, pictures.getSelectedItemPosition());
		}
		// The drags turn only the carousels, so page "0" is still shown.
		assertEquals("0", pages.getCurrentView().pageInfo.uuid);
	}
}
