/*
 * Robolectric tests for movie presets and the full-screen movie activity. Inline movies are
 * checked for their control bar, their show and hide buttons, the rule that showing one movie
 * stops another that is playing, and the edit mode that takes a video from the reader through the
 * theme's camera listener. The FullScreenMovie tests build the activity from an intent that
 * carries the path, then drive the keyguard shadow or a media player failure and watch playState
 * or finishing. ShadowMediaPlayer settings and the static playingControllers list are shared, so
 * tests that rely on them set or clear them first.
 */
package com.telsazo.viewer.preset.movie;

import static com.belrovio.kwave.book.e2e.SampleBooks.createSurface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.telsazo.viewer.preset.action.BookFiles;
import com.telsazo.viewer.preset.action.PresetPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void inlineMovieHasABarThatATapShowsAndHides() throws Exception {
		BookFiles.open(tmp.getRoot(), "v.png");
		PresetPage p = new PresetPage(PresetPage.action("PRESET_MOVIE",
				"<movie x=\"0\" y=\"0\" width=\"160\" height=\"90\" path=\"/v.mp4\" controlType=\"MOVIE_CONTROL_CUSTOM\" controller=\"YES\"/>"
				+ "<button_movie_show x=\"0\" y=\"100\" width=\"40\" height=\"20\" path_off=\"/v.png\"/>"
				+ "<button_movie_hide x=\"50\" y=\"100\" width=\"40\" height=\"20\" path_off=\"/v.png\"/>")).show();
		ActionMovieController movie = p.preset(0);
		assertTrue(((MovieAttributes) movie.layout).customControls);
		MediaController2 bar = null;
		// Scans the container for the MediaController2 bar and keeps the last match.
		for (int i = 0; i < movie.container.getChildCount(); i++)
			if (movie.container.getChildAt(i) instanceof MediaController2)
				bar = (MediaController2) movie.container.getChildAt(i);
		assertNotNull(bar);
		// Each tap on the container toggles bar.showing.
		movie.container.performClick();
		assertTrue(bar.showing);
		movie.container.performClick();
		assertFalse(bar.showing);

		movie.showButton.performClick();
		assertEquals(View.VISIBLE, movie.container.getVisibility());
		movie.hideButton.performClick();
		assertEquals(View.INVISIBLE, movie.container.getVisibility());
	}

	@Test
	public void showingAMovieStopsTheOtherOneThatIsPlaying() throws Exception {
		BookFiles.open(tmp.getRoot(), "v.png");
		// Every data source gets media info with a 1000 ms duration, which the shadow player needs
		// in order to load it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// playingControllers is static, so entries left by earlier tests are cleared first.
		ActionMovieController.playingControllers.clear();
		String movies = "";
		for (int i = 0; i < 2; i++)
			movies += PresetPage.action("PRESET_MOVIE", "<movie x=\"0\" y=\"" + (i * 130) + "\" width=\"160\" height=\"90\" path=\"/v" + i + ".mp4\"/>"
					+ "<button_movie_show x=\"200\" y=\"" + (i * 130) + "\" width=\"40\" height=\"20\" path_off=\"/v.png\"/>");
		PresetPage p = new PresetPage(movies).show();
		ActionMovieController a = p.preset(0), b = p.preset(1);
		a.showButton.performClick();
		b.showButton.performClick();
		// Only b gets its surface, so b is the one playing when a is shown again.
		createSurface((SurfaceView) b.videoView);
		// Runs the pending main-thread tasks so that playback on b can start.
		ShadowLooper.idleMainLooper();
		assertTrue(b.videoView.isPlaying());
		a.showButton.performClick();
		assertFalse(b.videoView.isPlaying());
		assertEquals(View.INVISIBLE, b.container.getVisibility());
		assertEquals(View.VISIBLE, a.container.getVisibility());
	}

	@Test
	public void editModeMovieTakesTheReadersVideo() throws Exception {
		BookFiles.open(tmp.getRoot());
		PresetPage p = new PresetPage(PresetPage.action("PRESET_MOVIE",
				"<movie x=\"0\" y=\"0\" width=\"160\" height=\"90\" path=\"/v.mp4\" edit=\"YES\"/>")).show();
		ActionMovieController movie = p.preset(0);
		// Edit mode gives the movie a user path under mp4 and creates that folder in the book
		// root.
		assertEquals("/mp4/user_0.mp4", movie.layout.userPath);
		assertTrue(new File(tmp.getRoot(), "mp4").isDirectory());
		// A long press offers record, album and delete; the album choice asks for a video (4).
		movie.container.performLongClick();
		assertNotNull(p.theme.getDialog());
		// The listener is built directly from the long-click listener and clicked as item 0 on the
		// dialog that is shown.
		new PickVideoClickListener((ActionMoviePopupLongClickListener) movie.longClickListener, movie.container)
				.onClick(p.theme.getDialog(), 0);
		assertEquals(4, shadowOf(p.activity).getNextStartedActivityForResult().requestCode);
		p.theme.getOnActionCameraListener().onItems(new ArrayList<Object>(Arrays.asList("/sd/clip.mp4")));
		assertEquals("/sd/clip.mp4", movie.layout.userPath);
		// Once the video path has been taken, the listener is cleared.
		assertEquals(null, p.theme.getOnActionCameraListener());
	}

	@Test
	public void fullScreenMovieWaitsForTheUnlockedScreen() throws Exception {
		BookFiles.open(tmp.getRoot());
		Context app = RuntimeEnvironment.getApplication();
		// In restricted input mode the screen counts as locked, and the activity must stay idle.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		Intent intent = new Intent(app, FullScreenMovie.class).putExtra(FullScreenMovie.moviePathExtra, tmp.getRoot() + "/v.mp4");
		ActivityController<FullScreenMovie> c = Robolectric.buildActivity(FullScreenMovie.class, intent).setup();
		FullScreenMovie movie = c.get();
		assertEquals(FullScreenMovie.stateIdle, movie.playState);
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
		// Unlocking and sending ACTION_USER_PRESENT must bring playback to the resumed state.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertTrue(PresetPage.await(() -> movie.playState == FullScreenMovie.stateResumed));
	}

	@Test
	public void fullScreenMovieWhoseSourceMayNotBeOpenedFinishes() throws Exception {
		BookFiles.open(tmp.getRoot());
		String path = tmp.getRoot() + "/v.mp4";
		// Opening this path makes the shadow player throw a SecurityException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new SecurityException("denied"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenMovie.class).putExtra(FullScreenMovie.moviePathExtra, path);
		FullScreenMovie movie = Robolectric.buildActivity(FullScreenMovie.class, intent).setup().get();
		createSurface(movie.playerView);
		// Runs at most five main-looper tasks and stops early once the activity is finishing.
		for (int i = 0; i < 5 && !movie.isFinishing(); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(movie.isFinishing());
	}
}
