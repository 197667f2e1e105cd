/*
 * Robolectric tests for the carousel presets: the cylinder's swipe selection and drawing order,
 * the fling scroller's slowdown, and tap handling in the gallery and rotary kinds. The carousel
 * helper writes the pictures into a temporary book folder, nests one image preset per picture
 * inside the carousel action and shows the page. Tests then reach the controller with preset(0)
 * and send it touch events or item clicks. The visible helper reads which child image is shown,
 * and that tells which picture is selected.
 */
package com.telsazo.viewer.preset.carousel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telsazo.viewer.preset.action.BookFiles;
import com.telsazo.viewer.preset.action.PresetPage;
import com.telsazo.viewer.preset.image.ImageController;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CarouselsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A carousel of three pictures, each with its own child image shown while it is selected. */
	PresetPage carousel(String type) throws Exception {
		BookFiles.open(tmp.getRoot(), "c0.png", "c1.png", "c2.png", "d.png");
		// Each child image sits below the carousel at x 0, 50 and 100; being inside the carousel's
		// action makes them the controller's children, one per picture.
		String children = "";
		for (int i = 0; i < 3; i++)
			children += PresetPage.action("PRESET_IMAGE", "<image x=\"" + (i * 50) + "\" y=\"250\" width=\"40\" height=\"30\" path=\"/d.png\"/>");
		return new PresetPage(PresetPage.action("PRESET_CAROUSEL", "<carousel x=\"0\" y=\"0\" width=\"300\" height=\"200\" carouselType=\""
				+ type + "\" path=\"/c%d.png\" numOfImage=\"3\"/>" + children)).show();
	}

	@Test
	public void cylinderTurnsToTheNextPictureAndShowsItsChild() throws Exception {
		PresetPage p = carousel("CAROUSEL_CYLINDER");
		CylinderCarouselController cylinder = p.preset(0);
		assertEquals(3, cylinder.carousel.getChildCount());
		assertTrue(PresetPage.await(() -> visible(cylinder, 0) && !visible(cylinder, 1)));
		long t = SystemClock.uptimeMillis();
		// A leftward drag from x 250 to 50 over 1200 ms, in two 100 px moves, must turn the
		// cylinder one step to picture 1.
		cylinder.carousel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		cylinder.carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 150, 100, 0));
		cylinder.carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, 50, 100, 0));
		cylinder.carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 50, 100, 0));
		assertTrue(PresetPage.await(() -> visible(cylinder, 1) && !visible(cylinder, 0)));
		assertEquals(1, cylinder.carousel.selectedPosition);
		// Leaving the page drops the pictures; showing it again starts from the first.
		p.page.reloadPages();
		assertEquals(0, cylinder.carousel.getChildCount());
		p.show();
		assertEquals(3, cylinder.carousel.getChildCount());
		assertTrue(PresetPage.await(() -> visible(cylinder, 0) && !visible(cylinder, 1)));
	}

	@Test
	public void cylinderDrawsTheSelectedPictureLastAndHighest() throws Exception {
		PresetPage p = carousel("CAROUSEL_CYLINDER");
		CylinderCarousel c = ((CylinderCarouselController) p.preset(0)).carousel;
		assertTrue(PresetPage.await(() -> c.selectedPosition == 0));
		int n = c.getChildCount();
		// getChildDrawingOrder(n, n - 1) gives the index of the child drawn last, and that child
		// must be the selected picture.
		View front = c.getChildAt(c.getChildDrawingOrder(n, n - 1));
		assertEquals(c.getSelectedView(), front);
		// Where the framework orders children by Z, the front picture must still come out on top.
		for (int i = 0; i < n; i++) {
			if (c.getChildAt(i) != front)
				assertTrue("child " + i, front.getZ() > c.getChildAt(i).getZ());
		}
	}

	@Test
	public void flingSlowsDownAndStopsAfterFrictionTimesItsSpeed() {
		FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication());
		scroller.startScroll(0, 0, 0);
		scroller.startFling(1719);
		// lastGain starts at Float.MAX_VALUE so that the first step passes the non-increasing
		// check.
		float last = 0, lastGain = Float.MAX_VALUE;
		while (true) {
			// The shadow clock moves 100 ms each round, and the loop ends when computeOffset
			// returns false.
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			if (!scroller.computeOffset())
				break;
			float gain = scroller.getCurrentValue() - last;
			// Each 100 ms step must advance by zero or more and by no more than the step before,
			// so the motion only slows.
			assertTrue("gain " + gain + " after " + lastGain, gain >= 0 && gain <= lastGain);
			last = scroller.getCurrentValue();
			lastGain = gain;
		}
		// The total travel must end within 1.5 of 0.05 × 1719 ≈ 85.95.
		assertEquals(0.05f * 1719, last, 1.5f);
	}

	@Test
	public void galleryAndRotaryCarouselsHandTheirTapToTheTheme() throws Exception {
		PresetPage gallery = carousel("CAROUSEL_CUSTOM");
		GalleryCarouselController custom = gallery.preset(0);
		// Both kinds are tapped on item 0, and each must leave "mode:-1" as the last theme call.
		custom.gallery.performItemClick(null, 0, 0);
		assertEquals("mode:-1", gallery.theme.calls.get(gallery.theme.calls.size() - 1));

		PresetPage rotary = carousel("CAROUSEL_ROTARY");
		CarouselRotaryController cover = rotary.preset(0);
		cover.carouselView.performItemClick(null, 0, 0);
		assertEquals("mode:-1", rotary.theme.calls.get(rotary.theme.calls.size() - 1));
	}

	/**
	 * Reads the visibility of the image preset at the given child index of the cylinder
	 * controller.
	 */
	static boolean visible(CylinderCarouselController c, int child) {
		return ((ImageController) c.children.get(child)).view.getVisibility() == View.VISIBLE;
	}
}
