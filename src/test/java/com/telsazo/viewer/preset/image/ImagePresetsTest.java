/*
 * Robolectric tests for the image presets: plain placement and loading, the editable image that
 * takes a picture chosen by the reader, pinch zoom on the zoom view, and the tilt image that
 * follows the device. Each test opens a book in a temporary folder, builds a PresetPage from a
 * single action, and drives the preset through its view or through the theme's camera listener.
 * The pinch and event helpers build two-finger MotionEvents by hand, because the single-point
 * obtain overload carries only one pointer.
 */
package com.telsazo.viewer.preset.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.telsazo.theme.crop.ImageCropView;
import com.telsazo.viewer.listener.ListCallback;
import com.telsazo.viewer.preset.action.BookFiles;
import com.telsazo.viewer.preset.action.PresetPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePresetsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void imageIsPlacedAndLoadedWhenThePageRises() throws Exception {
		BookFiles.open(tmp.getRoot(), "a.png");
		PresetPage p = new PresetPage(PresetPage.action("PRESET_IMAGE", "<image x=\"10\" y=\"20\" path=\"a.png\"/>"));
		ImageController image = p.preset(0);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.view.getLayoutParams();
		// The layout params are already set at construction, before show(); no width or height is
		// given, yet they come out 40 × 30.
		assertEquals(Arrays.asList(10, 20, 40, 30), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
		p.show();
		// The background bitmap arrives only after show() and not at once, so the test polls with
		// await.
		assertTrue(PresetPage.await(() -> image.view.getBackground() instanceof BitmapDrawable));
	}

	@Test
	public void editableImageTakesTheReadersPicture() throws Exception {
		// The book is placed in its own subfolder, so the picked file in the temporary root lies
		// outside it.
		File book = BookFiles.open(tmp.newFolder(), "a.png");
		File picked = new File(tmp.getRoot(), "picked.png");
		BookFiles.png(picked, 80, 60);
		PresetPage p = new PresetPage(PresetPage.action("PRESET_IMAGE",
				"<image x=\"0\" y=\"0\" width=\"40\" height=\"30\" path=\"/a.png\" edit=\"YES\"/>")).show();
		ImageController image = p.preset(0);
		ImageCropView crop = (ImageCropView) image.container;
		// A long press asks the viewer for a picture; the album's answer comes back to the callback.
		crop.onLongPress(null);
		ListCallback callback = p.theme.getOnActionCameraListener();
		callback.onItems(new ArrayList<Object>(Arrays.asList(picked.getPath())));
		// onItems copies the pick into the book as a_user.png_temp.jpg; onFinish then removes that
		// file and clears the listener.
		assertTrue(new File(book, "a_user.png_temp.jpg").exists());
		callback.onFinish();
		assertFalse(new File(book, "a_user.png_temp.jpg").exists());
		assertNull(p.theme.getOnActionCameraListener());
	}

	@Test
	public void zoomImagePinchStopsAtItsMaximum() throws Exception {
		BookFiles.open(tmp.getRoot(), "a.png");
		PresetPage p = new PresetPage(PresetPage.action("PRESET_IMAGE_ZOOM",
				"<zoom x=\"0\" y=\"0\" width=\"40\" height=\"30\" path=\"/a.png\" maxScale=\"2\" defaultScale=\"1\"/>")).show();
		ActionImageController zoom = p.preset(0);
		ZoomImageView view = zoom.imageView;
		// The image loads in the background and resets the matrix when it arrives.
		assertTrue(PresetPage.await(() -> view.getDrawable() instanceof BitmapDrawable));
		// Gives the view a 40 × 30 size before the pinch.
		view.layout(0, 0, 40, 30);
		// A spread from 20 to 30 px scales by 30 / 20 = 1.5, which is within maxScale 2.
		pinch(view, 20, 30);
		assertEquals(1.5f, scaleOf(view), 0.01f);
		// This pinch would multiply the scale by 200 / 20 = 10, well past maxScale 2, and the
		// scale stays at 1.5.
		pinch(view, 20, 200);
		assertEquals(1.5f, scaleOf(view), 0.01f);
	}

	@Test
	public void tiltImageMovesWithTheDeviceWithinItsLimit() throws Exception {
		BookFiles.open(tmp.getRoot(), "a.png");
		PresetPage p = new PresetPage(PresetPage.action("PRESET_GYROSCOPE",
				"<image x=\"50\" y=\"50\" width=\"40\" height=\"30\" path=\"/a.png\" accelerometerMaxOffset=\"4\"/>")).show();
		TiltImageController tilt = p.preset(0);
		// The reading of 10 is held at the 4 px limit, which takes the top margin from 50 to 46,
		// while 1.25 moves the left margin by 1 px to 51.
		tilt.updateScreen(10f, 1.25f, p.activity.getWindowManager().getDefaultDisplay());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tilt.view.getLayoutParams();
		assertEquals(51, lp.leftMargin);
		assertEquals(46, lp.topMargin);
	}

	/**
	 * Index 0 of Matrix.getValues is the x scale.
	 */
	static float scaleOf(ZoomImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[0];
	}

	/** Two fingers on a horizontal line, moved apart from one spread to another. */
	static void pinch(ZoomImageView view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// The first finger goes down at x 20; the second follows as pointer index 1, shifted into
		// the action bits with ACTION_POINTER_INDEX_SHIFT.
		view.onTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, 20, 0, 15));
		view.onTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 20 - from / 2, 20 + from / 2, 15));
		// Both fingers stay centred on x 20 and only their spread changes; no up events are sent,
		// and the next pinch starts with a new ACTION_DOWN.
		view.onTouchEvent(event(t, MotionEvent.ACTION_MOVE, 2, 20 - to / 2, 20 + to / 2, 15));
	}

	/** One finger at (x0, y), or two at (x0, y) and (x1, y). */
	public static MotionEvent event(long t, int action, int count, float x0, float x1, float y) {
		// Pointer ids run from 0 to count − 1; the remaining obtain arguments are zero meta state
		// and buttons, precision 1, and zero device, edge flags, source and flags.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = y;
		}
		return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
