/*
 * Checks each preset on the sample book's pages by touching it, letting time pass, feeding a
 * sensor or playing media, then reading the views the reader would see. Tests get a page from the
 * inherited page(), find its views by simple class name with all(), and advance time with frames()
 * or poll with await(). Private state such as a mask's bitmap or a carousel's selection is read by
 * reflection through field(). player() and sounds() reach the MediaPlayer behind each sound
 * button. pinch() and fingers() build two-finger gestures on top of ImagePresetsTest.event.
 */
package com.belrovio.kwave.book.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.telsazo.spsviewer.PageViewerBase;
import com.telsazo.spsviewer.ViewerJobsTest;
import com.telsazo.viewer.animation.DelayedAnimationSet;
import com.telsazo.viewer.preset.image.ImagePresetsTest;
import com.telsazo.viewer.preset.image.PresetImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The presets of the sample book's pages, touched, timed and played as a reader meets them. */
@RunWith(RobolectricTestRunner.class)
public class PresetJobsTest extends SampleBooks {

	/** A field that the page keeps to itself, read as the screen would show it. */
	static Object field(Object o, String name) throws Exception {
		// The loop has no end condition: it starts at the runtime class and climbs one superclass
		// per NoSuchFieldException, so a field declared in a base class is found on a later round.
		// The loop ends by returning the value or, once the class with no superclass also fails,
		// by rethrowing.
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				// Needed because the fields read here are private to the page's classes.
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
		}
	}

	/** The player behind a sound button of the page. */
	static MediaPlayer player(View button) throws Exception {
		// Two reflective hops: the button's click listener holds a "controller" field, and that
		// object holds the "player".
		return (MediaPlayer) field(field(shadowOf(button).getOnClickListener(), "controller"), "player");
	}

	/** The page's sound buttons: one alone, then the two of a group. */
	static List<View> sounds(PageViewerBase pages) {
		List<View> sounds = all(pages, "ButtonView");
		// Keeps only the buttons whose listener's simple class name is AudioClickListener and
		// drops other ButtonViews such as links.
		sounds.removeIf(b -> !shadowOf(b).getOnClickListener().getClass().getSimpleName().equals("AudioClickListener"));
		// Page 3 must carry exactly three sounds: index 0 is the lone one, and 1 and 2 form the
		// group.
		assertEquals(3, sounds.size());
		return sounds;
	}

	@Test
	public void soundMarkedToPlayStartsWithItsPage() throws Exception {
		// The lone sound is marked to play with its page, so it is already playing as soon as page
		// 3 is open.
		assertTrue(player(sounds(page(3)).get(0)).isPlaying());
	}

	@Test
	public void soundButtonPlaysAndAnotherOfItsGroupStopsIt() throws Exception {
		List<View> sounds = sounds(page(3));
		sounds.get(1).performClick();
		frames(100);
		assertTrue(player(sounds.get(1)).isPlaying());
		sounds.get(2).performClick();
		frames(100);
		assertTrue(player(sounds.get(2)).isPlaying());
		// Starting one sound of a group must stop the other, so sound 1 is no longer playing once
		// sound 2 starts.
		assertFalse(player(sounds.get(1)).isPlaying());
	}

	@Test
	public void movieButtonShowsTheMovieAndPlaysIt() throws Exception {
		PageViewerBase pages = page(3);
		ReaderJobsTest.button(pages.getCurrentView(), "ActionMovieButtonListener").performClick();
		View movie = all(pages, "ControllableMovieView").get(0);
		// The movie's SurfaceView needs a surface before its player can start, which the inherited
		// createSurface supplies.
		createSurface((SurfaceView) movie);
		frames(200);
		assertTrue(movie.isShown());
		assertTrue(((MediaController.MediaPlayerControl) movie).isPlaying());
	}

	@Test
	public void gifTurnsItsFramesByItself() throws Exception {
		PageViewerBase pages = page(3);
		PresetImageView gif = (PresetImageView) all(pages, "PresetImageView").get(0);
		Drawable first = gif.getDrawable();
		// await polls until the gif shows a different Drawable object from its first one, proving
		// it changes frames with no input.
		assertTrue(await(() -> gif.getDrawable() != first));
	}

	@Test
	public void buttonTimerTakesTheReaderToItsPageByItself() throws Exception {
		download();
		PageViewerBase pages = theme(open()).getPageViewer();
		// After 15 s the timer has not yet fired, and after 21 s the viewer has moved to p3, so
		// the timer fires in that window.
		frames(15000);
		assertEquals("p1", pages.getCurrentView().pageInfo.uuid);
		frames(6000);
		assertTrue(shows(pages, "p3"));
	}

	@Test
	public void slideCarouselAndChoiceSlideFollowTheFinger() throws Exception {
		PageViewerBase pages = page(2);
		View strip = ((ViewGroup) all(pages, "PageScrollView2").get(0)).getChildAt(0);
		// A 300 ms leftward drag at y 40 must scroll the slide strip inside the page while the
		// page itself stays p2.
		ViewerJobsTest.swipe(pages, 250, 40, 100, 40, 300);
		frames(500);
		assertEquals("p2", pages.getCurrentView().pageInfo.uuid);
		assertTrue(strip.getLeft() < 0);

		View cylinder = all(pages, "CylinderCarousel").get(0);
		ViewerJobsTest.swipe(pages, 250, 140, 50, 140, 1200);
		frames(1000);
		// selectedPosition is private to the carousel; the drag must move it from the first item
		// to index 1.
		assertEquals(1, field(cylinder, "selectedPosition"));

		Gallery choices = (Gallery) all(pages, "CoverFlowGallery").get(0);
		View target = all(pages, "PresetImageView").get(0);
		ViewerJobsTest.swipe(pages, 300, 265, 200, 265, 300);
		frames(1000);
		// assertSame requires that choosing a slide gives the target the very Drawable shown by
		// the selected choice, not a copy.
		assertSame(choices.getSelectedView().getBackground(), target.getBackground());
	}

	@Test
	public void pictureEntersWithItsAnimationAfterItsDelay() throws Exception {
		View picture = all(page(5), "PresetImageView").get(1);
		Animation entry = picture.getAnimation();
		assertTrue(entry instanceof DelayedAnimationSet);
		// The entry animation is attached but waits out its delay; after 1 s it has run to its end
		// and left the picture visible.
		assertFalse(entry.hasStarted());
		frames(1000);
		assertTrue(entry.hasEnded());
		assertEquals(View.VISIBLE, picture.getVisibility());
	}

	@Test
	public void groupedSlideScrollsByItself() throws Exception {
		PageViewerBase pages = page(2);
		View strip = ((ViewGroup) all(pages, "PageScrollView").get(0)).getChildAt(0);
		assertEquals(0, strip.getTop());
		// The grouped strip starts at top 0 and must move upward with no touch.
		assertTrue(await(() -> strip.getTop() < 0));
	}

	@Test
	public void hotspotsShowTheirPictureAndOneOfAGroupAtATime() throws Exception {
		PageViewerBase pages = page(4);
		List<View> pictures = all(pages, "PresetImageView");
		// Taps at (30, 30) and (30, 80) open two hotspots; the tap at (150, 80) shares a group
		// with the second, so it hides picture 1 and shows picture 2.
		ReaderJobsTest.tap(pages, SystemClock.uptimeMillis(), 30, 30);
		frames(500);
		assertEquals(View.VISIBLE, pictures.get(0).getVisibility());
		ReaderJobsTest.tap(pages, SystemClock.uptimeMillis(), 30, 80);
		frames(500);
		assertEquals(View.VISIBLE, pictures.get(1).getVisibility());
		ReaderJobsTest.tap(pages, SystemClock.uptimeMillis(), 150, 80);
		frames(500);
		assertEquals(View.INVISIBLE, pictures.get(1).getVisibility());
		assertEquals(View.VISIBLE, pictures.get(2).getVisibility());
	}

	@Test
	public void objectTurnsMaskScratchesAndWebAndMapShow() throws Exception {
		PageViewerBase pages = page(5);
		PresetImageView object = (PresetImageView) all(pages, "GalleryView").get(0);
		View mask = all(pages, "MaskView").get(0);
		// The mask builds its bitmap asynchronously; reflection errors become an AssertionError
		// because the polled lambda cannot throw checked exceptions.
		assertTrue(await(() -> {
			try {
				return field(mask, "bitmap") != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
		Drawable first = object.getDrawable();
		// a drag may carry on past the object's edge
		ViewerJobsTest.swipe(pages, 100, 160, 300, 160, 300);
		// A horizontal drag across the object must swap its drawable, showing it turned to another
		// frame.
		assertNotSame(first, object.getDrawable());
		ViewerJobsTest.swipe(pages, 220, 150, 280, 180, 300);
		// The scratch drag must leave more than one circle in the mask's private list.
		assertTrue(((List<?>) field(mask, "circles")).size() > 1);

		assertEquals("http://gl.magbook.example/", shadowOf((WebView) all(pages, "ScalableWebView").get(0)).getLastLoadedUrl());
		TextView map = (TextView) all(pages, "MapView", new ArrayList<View>()).get(0);
		assertTrue(map.isShown() && map.getText().toString().startsWith("Harbour"));
	}

	@Test
	public void notesFieldBringsTheStyleBarAndKeepsItsText() throws Exception {
		PageViewerBase pages = page(5);
		EditText notes = (EditText) all(pages, "EditTextView").get(0);
		List<View> bars = all(pages.getRootView(), "TextStyleBar", new ArrayList<View>());
		// Before focus the style bar is either absent from the view tree or hidden.
		assertTrue(bars.isEmpty() || !bars.get(0).isShown());
		// a tap on the field gives it the focus, which brings the theme's style bar
		notes.requestFocus();
		assertTrue(all(pages.getRootView(), "TextStyleBar", new ArrayList<View>()).get(0).isShown());
		// Text typed on page 5 (index 4) must still be there after leaving for page 4 and coming
		// back.
		notes.setText("Read again");
		pages.setSelection(3);
		assertTrue(shows(pages, "p4"));
		pages.setSelection(4);
		assertTrue(shows(pages, "p5"));
		assertEquals("Read again", ((EditText) all(pages, "EditTextView").get(0)).getText().toString());
	}

	/** Two fingers on a line through (x, y), moved apart from one spread to another. */
	static void pinch(View v, float x, float y, float from, float to) {
		// Down with one finger, second finger down at the from spread, a move to the to spread 100
		// ms later, then the second finger up 200 ms after the start.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Or-ing 1 shifted by ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the finger that
		// goes down or up.
		v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from));
		v.dispatchTouchEvent(fingers(t + 100, MotionEvent.ACTION_MOVE, x, y, to));
		v.dispatchTouchEvent(fingers(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to));
	}

	/** One finger at (x, y), or two spread that far apart around it. */
	static MotionEvent fingers(long t, int action, float x, float y, float spread) {
		// A spread above 0 makes two pointers at x minus and plus half of it, so spread 40 at x
		// 160 puts fingers at 140 and 180; spread 0 gives one pointer at x.
		return ImagePresetsTest.event(t, action, spread > 0 ? 2 : 1, x - spread / 2, x + spread / 2, y);
	}

	@Test
	public void phoneLinkAsksAndThenDials() throws Exception {
		PageViewerBase pages = page(4);
		// The phone link sits at (80, 395) on page 4; the tap must first raise a confirmation
		// dialog holding the number.
		ReaderJobsTest.tap(pages, SystemClock.uptimeMillis(), 80, 395);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("0101234", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dial intent is started from the page's activity, so it is read from that activity's
		// shadow.
		Intent dial = shadowOf((Activity) pages.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0101234", dial.getDataString());
	}

	@Test
	public void aFlingOnAButtonTurnsThePage() throws Exception {
		PageViewerBase pages = page(1);
		// A 40 ms swipe that starts over a button must still turn the page rather than count as a
		// click.
		ViewerJobsTest.swipe(pages, 300, 150, 170, 150, 40);
		assertTrue(shows(pages, "p2"));
	}

	@Test
	public void zoomImageGrowsUnderTwoFingers() throws Exception {
		PageViewerBase pages = page(1);
		ImageView zoom = (ImageView) all(pages, "ZoomImageView").get(0);
		assertTrue(await(() -> zoom.getDrawable() != null));
		// The spread grows from 20 to 30, a factor of 30 / 20 = 1.5, which the image matrix's x
		// scale must match.
		pinch(pages, 240, 60, 20, 30);
		float[] matrix = new float[9];
		zoom.getImageMatrix().getValues(matrix);
		// the picture grows, not the page
		assertEquals(1.5f, matrix[0], 0.01f);
		assertEquals(1f, pages.getCurrentView().scale, 0.01f);
	}

	@Test
	public void tiltImageFollowsTheDevice() throws Exception {
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before page(1), so it is there when the tilt preset looks for
		// a sensor.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		PageViewerBase pages = page(1);
		View tilt = all(pages, "PresetImageView").get(1);
		int left = tilt.getLeft(), top = tilt.getTop();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 10f, 1.25f, 0f }).build());
		frames(100);
		// The event tilts on x (10) and y (1.25), so a move along either axis counts.
		assertTrue(tilt.getLeft() != left || tilt.getTop() != top);
	}

	@Test
	public void linkOpensItsAddressOverThePage() throws Exception {
		PageViewerBase pages = page(1);
		ReaderJobsTest.tap(pages, SystemClock.uptimeMillis(), 240, 205);
		frames(500);
		// The link's WebView opens over the page rather than inside it, so the search starts at
		// the root view.
		WebView overlay = (WebView) all(pages.getRootView(), "WebView", new ArrayList<View>()).get(0);
		assertTrue(overlay.isShown());
		assertEquals("http://gl.magbook.example/", shadowOf(overlay).getLastLoadedUrl());
	}
}
