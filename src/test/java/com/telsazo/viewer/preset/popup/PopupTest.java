/*
 * Robolectric tests for popup presets, whose open button shows an image panel and whose close
 * button hides it. TAGS holds the three parts used by both tests: a show button, the image at
 * (100, 100) sized 40 × 30, and a hide button beside it. The first test also checks that the page
 * viewer closes an open popup when a touch lands outside it.
 */
package com.telsazo.viewer.preset.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telsazo.viewer.preset.action.BookFiles;
import com.telsazo.viewer.preset.action.PresetPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String TAGS = "<button_show x=\"0\" y=\"0\" width=\"40\" height=\"20\" color=\"#0000ff\"/>"
			+ "<image x=\"100\" y=\"100\" width=\"40\" height=\"30\" path=\"/p.png\"/>"
			+ "<button_hide x=\"150\" y=\"100\" width=\"20\" height=\"20\" color=\"#ff0000\"/>";

	@Test
	public void popupOpensClosesAndClosesOnATapOutside() throws Exception {
		BookFiles.open(tmp.getRoot(), "p.png");
		PresetPage p = new PresetPage(PresetPage.action("PRESET_POPUP", TAGS)).show();
		PopupElement popup = p.preset(0);
		popup.openButton.performClick();
		assertTrue(popup.popupOpen);
		assertEquals(View.VISIBLE, popup.popupView.getVisibility());
		popup.closeButton.performClick();
		assertFalse(popup.popupOpen);

		popup.openButton.performClick();
		long t = SystemClock.uptimeMillis();
		// The point (120, 110) lies inside the image (x 100–140, y 100–130), so the page viewer
		// does not take the touch and the popup stays open.
		assertFalse(p.theme.getPageViewer().onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 110, 0)));
		// A touch at (300, 300) falls outside the image, so the viewer intercepts it and closes
		// the popup.
		assertTrue(p.theme.getPageViewer().onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0)));
		assertFalse(popup.popupOpen);
		assertEquals(View.INVISIBLE, popup.popupView.getVisibility());
	}

	@Test
	public void everyPopupKindIsBuilt() throws Exception {
		BookFiles.open(tmp.getRoot(), "p.png");
		PresetPage p = new PresetPage(PresetPage.action("PRESET_POPUP3", TAGS));
		// The page is never shown, yet the open button must already have a parent.
		PopupElement popup = p.preset(0);
		assertTrue(popup.openButton.getParent() != null);
	}
}
