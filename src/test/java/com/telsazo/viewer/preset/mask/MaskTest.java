/*
 * Robolectric test that a scratch mask preset records a dot for each touch point and draws without
 * leaving canvas saves behind.
 */
package com.telsazo.viewer.preset.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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
public class MaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void scratchingRevealsThePicture() throws Exception {
		BookFiles.open(tmp.getRoot(), "m.png");
		PresetPage p = new PresetPage(PresetPage.action("PRESET_IMAGE_MASK",
				"<mask x=\"0\" y=\"0\" width=\"40\" height=\"30\" path=\"/m.png\" dotDia=\"5\"/>")).show();
		MaskView mask = ((MaskElement) p.preset(0)).maskView;
		// Touches are sent only after the mask bitmap has loaded.
		assertTrue(PresetPage.await(() -> mask.bitmap != null));
		long t = SystemClock.uptimeMillis();
		mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, 10, 0));
		// There is one circle per touch event: the down at (10, 10) and the move to (20, 10).
		assertEquals(2, mask.circles.size());
		Canvas canvas = new Canvas(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		mask.draw(canvas);
		// A new Canvas starts at save count 1, so a count of 1 after draw means every save made
		// inside draw was restored.
		assertEquals(1, canvas.getSaveCount());
	}
}
