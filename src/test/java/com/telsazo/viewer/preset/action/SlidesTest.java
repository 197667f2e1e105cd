/*
 * Builds one-page books whose presets are slide variants and checks the views they make: the
 * scrolling of a horizontal slide, vertical slides and slide groups, the drag slide, and the
 * choice slide that copies a picture into its target image. page() writes s0.png to s2.png into
 * the book folder before parsing, matching the three-image pattern that slide() puts in every tag.
 */
package com.telsazo.viewer.preset.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String slide(String tag, String dir) {
		// Each slide is 100x80 at the origin, with three images named by the %d pattern; dir
		// chooses DIR_LR or DIR_UD.
		return "<" + tag + " x=\"0\" y=\"0\" width=\"100\" height=\"80\" dir=\"" + dir + "\" path=\"/s%d.png\" numOfImage=\"3\" paging=\"YES\" showIndicator=\"YES\"/>";
	}

	PresetPage page(String actions) throws Exception {
		BookFiles.open(tmp.getRoot());
		for (int i = 0; i < 3; i++)
			BookFiles.png(new java.io.File(tmp.getRoot(), "s" + i + ".png"), 100, 80);
		return new PresetPage(actions).show();
	}

	@Test
	public void horizontalSlideLaysItsPagesSideBySideAndScrolls() throws Exception {
		PresetPage p = page(PresetPage.action("PRESET_SLIDE", slide("slide", "DIR_LR")));
		PageView slide = p.preset(0);
		PageScrollView2 content = slide.pageContent;
		assertEquals(3, content.pageView.getChildCount());
		// Each onScroll moves the strip by its distance: 60 gives left -60, then 100 more gives
		// -160, so the offsets add up.
		content.onScroll(null, null, 60, 0);
		assertEquals(-60, content.pageView.getLeft());
		content.onScroll(null, null, 100, 0);
		assertEquals(-160, content.pageView.getLeft());
	}

	@Test
	public void verticalSlidesAndGroupsAreBuilt() throws Exception {
		// The group action nests two slide actions, and the group itself becomes preset 1 with
		// those two as its children.
		PresetPage p = page(PresetPage.action("PRESET_SLIDE", slide("slide", "DIR_UD"))
				+ PresetPage.action("PRESET_SLIDE_GROUP", PresetPage.action("PRESET_SLIDE", slide("slide", "DIR_LR"))
						+ PresetPage.action("PRESET_SLIDE", slide("slide", "DIR_UD"))));
		PagedElement vertical = p.preset(0);
		assertNotNull(vertical.slideView.getParent());
		GroupGestureListener group = p.preset(1);
		assertEquals(2, group.children.size());
	}

	@Test
	public void dragSlideAndChoiceSlideAreBuilt() throws Exception {
		PresetPage p = page(PresetPage.action("PRESET_DRAG_SLIDE", slide("dragSlide", "DIR_UD"))
				+ PresetPage.action("PRESET_CHOICE_SLIDE", "<image x=\"0\" y=\"100\" width=\"100\" height=\"80\" path=\"/s0.png\"/>" + slide("slide", "DIR_LR")));
		CarouselController drag = p.preset(0);
		assertNotNull(drag.carouselView.getParent());
		SlideElement choice = p.preset(1);
		assertSame(choice.imageView, choice.gallery.targetView);
		// Releasing the chooser copies the chosen page's picture into the target image.
		long t = SystemClock.uptimeMillis();
		// The down and up events share one time and point, a tap on page 1, after which both views
		// hold the very same drawable object.
		choice.gallery.setSelection(1);
		choice.gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 40, 0));
		choice.gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 40, 0));
		assertSame(choice.gallery.getSelectedView().getBackground(), choice.imageView.getBackground());
	}
}
