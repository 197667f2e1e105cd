/*
 * Robolectric tests for the object-VR gallery preset, where horizontal drags step through numbered
 * frames. build writes three frames whose widths differ by one pixel, so the width of the shown
 * bitmap (40, 41 or 42) or its source path tells which frame is on screen. drag sends one whole
 * touch gesture to the image view. The drawable mode and the bitmap mode are each put through the
 * same drags.
 */
package com.telsazo.viewer.preset.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telsazo.viewer.preset.action.BookFiles;
import com.telsazo.viewer.preset.action.PresetPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryPresetTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A 360 view of three frames 40, 41 and 42 pixels wide, with no dir given: a step every 100 px (the cap). */
	GalleryPreset build(boolean drawableMode) throws Exception {
		BookFiles.open(tmp.getRoot());
		for (int i = 0; i < 3; i++)
			BookFiles.png(new java.io.File(tmp.getRoot(), "g" + i + ".png"), 40 + i, 30);
		PresetPage p = new PresetPage(PresetPage.action("PRESET_OBJECT_VR",
				"<objectVR x=\"0\" y=\"0\" width=\"40\" height=\"30\" path=\"/g%d.png\" numOfImage=\"3\" speed=\"10\"/>"));
		GalleryPreset gallery = p.preset(0);
		gallery.drawableMode = drawableMode;
		p.show();
		return gallery;
	}

	@Test
	public void draggingStepsThroughTheFrames() throws Exception {
		GalleryPreset gallery = build(true);
		// Waits for the second frame's drawable to load before dragging; the result of await is
		// not checked.
		PresetPage.await(() -> gallery.drawables.get(1) != null);
		// two moves of 40 px are not yet a step
		drag(gallery, 100, 140, 180);
		assertEquals(40, shownWidth(gallery));
		// A single 110 px move passes the 100 px step and turns to frame 1, which is 41 px wide.
		drag(gallery, 100, 210);
		assertEquals(41, shownWidth(gallery));
	}

	@Test
	public void bitmapModeStaysOnTheFirstFrameAtTheStart() throws Exception {
		GalleryPreset gallery = build(false);
		// A 110 px drag to the left while on the first frame must still show g0.png.
		drag(gallery, 200, 90);
		assertTrue(shownPath(gallery).endsWith("g0.png"));
		// two moves of 40 px are not yet a step
		drag(gallery, 100, 140, 180);
		assertTrue(shownPath(gallery).endsWith("g0.png"));
		drag(gallery, 100, 210);
		assertTrue(shownPath(gallery).endsWith("g1.png"));
	}

	static int shownWidth(GalleryPreset gallery) {
		return ((BitmapDrawable) gallery.imageView.getDrawable()).getBitmap().getWidth();
	}

	static String shownPath(GalleryPreset gallery) {
		// Reads, through the Robolectric shadow, the file path the shown bitmap was decoded from.
		return shadowOf(((BitmapDrawable) gallery.imageView.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	/**
	 * All events share one timestamp, and the up event repeats the last x, so to must hold at
	 * least one value.
	 */
	static void drag(GalleryPreset gallery, float from, float... to) {
		long t = SystemClock.uptimeMillis();
		gallery.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
		for (float x : to)
			gallery.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
		gallery.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to[to.length - 1], 10, 0));
	}
}
