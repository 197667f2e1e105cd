/*
 * Robolectric test that an accelerometer parallax preset moves each child image by the tilt,
 * within that child's accelerometerMaxOffset. The child images are nested inside the accelerometer
 * action, and updateScreen is called directly with readings and the display, without showing the
 * page.
 */
package com.telsazo.viewer.preset.sensor;

import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import com.telsazo.utils.d.book.BookBase;
import com.telsazo.viewer.preset.action.PresetPage;
import com.telsazo.viewer.preset.image.ImageController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParallaxTest {
	@Test
	public void tiltMovesEachChildWithinItsOwnLimit() throws Exception {
		// BookBase.mode is a static field, so the test sets it itself.
		BookBase.mode = 0;
		PresetPage p = new PresetPage(PresetPage.action("PRESET_ACCELEROMETER", "<accelerometer x=\"0\" y=\"0\"/>"
				+ PresetPage.action("PRESET_IMAGE", "<image x=\"100\" y=\"100\" width=\"20\" height=\"20\" path=\"a.png\" accelerometerMaxOffset=\"10\"/>")
				+ PresetPage.action("PRESET_IMAGE", "<image x=\"200\" y=\"200\" width=\"20\" height=\"20\" path=\"b.png\"/>")));
		SensorParallax parallax = p.preset(0);
		ImageController moving = (ImageController) parallax.children.get(0);
		ImageController still = (ImageController) parallax.children.get(1);
		// Readings of 50 and -2.5 are used, so that one axis stays under the 10 px limit and the
		// other goes past it.
		parallax.updateScreen(50f, -2.5f, p.activity.getWindowManager().getDefaultDisplay());
		RelativeLayout.LayoutParams a = (RelativeLayout.LayoutParams) moving.view.getLayoutParams();
		RelativeLayout.LayoutParams b = (RelativeLayout.LayoutParams) still.view.getLayoutParams();
		// Rotation 0 turns (x, y) into (y, -x): -2.5 gives -5 across, 50 is held at -10 down.
		assertEquals(95, a.leftMargin);
		assertEquals(90, a.topMargin);
		// The second image has no accelerometerMaxOffset and stays at (200, 200).
		assertEquals(200, b.leftMargin);
		assertEquals(200, b.topMargin);
	}
}
