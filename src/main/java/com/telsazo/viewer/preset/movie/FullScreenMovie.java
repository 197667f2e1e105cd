/*
 * Plays one movie in a full-screen activity, taking the movie path, page id and page number from
 * the launching intent. onCreate builds a RelativeLayout holding a centred ControllableMovieView,
 * a MediaController2 bar and a close button. Playback does not begin there: onResume starts it
 * through startPlayback, or waits for a USER_PRESENT broadcast while the keyguard is up. The
 * activity is the view's completion and error listener, so when the movie ends or fails it sets
 * RESULT_OK and finishes. The playback position survives pausing and recreation through the
 * position field and the "pos" state key.
 */
package com.telsazo.viewer.preset.movie;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.util.FileUtils;
import com.common.util.Size;
import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.download.DownloadFile;
import com.telsazo.utils.download.MspsFileInfo;
import com.telsazo.utils.download.MspsFileManager;
import com.telsazo.utils.image.ImageLoaderHelper;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.utils.statistics.StatisticsUtils;

import java.io.FileInputStream;

public class FullScreenMovie extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	public static String moviePathExtra = "extra_fullscreen_movie_path";
	public static String pageIdExtra = "extra_fullscreen_movie_page_id";
	public static String pageNumberExtra = "extra_fullscreen_movie_page_number";
	/**
	 * Activity-level playback states, separate from the numeric states MovieView keeps; onResume
	 * calls startPlayback only while playState is still stateIdle.
	 */
	static int stateIdle = 1;
	static int stateStopped = 2;
	static int statePaused = 3;
	static int stateResumed = 4;
	ControllableMovieView playerView;
	String moviePath;
	private String pageId;
	int pageNumber;
	private ImageView closeButton;
	private BroadcastReceiver userPresentReceiver = null;
	int playState;
	/**
	 * Playback position in milliseconds, restored in onCreate and updated in onPause; only the
	 * descriptor branch of startPlayback seeks to it.
	 */
	int position;
	private int duration;

	public FullScreenMovie() {
		playState = stateIdle;
		position = 0;
		duration = 0;
	}

	/**
	 * Sizes the close button by the factor Size.scale * 0.5 + 0.5 and pins it top-right, reusing
	 * the top margin as the gap from the right edge. With Size.scale 2.0 the factor is 1.5, giving
	 * a 90 by 90 button, a top margin of 45 and, on a 1080-wide screen, a left margin of 1080 - 90
	 * - 45 = 945.
	 */
	private void updateCloseButtonLayout() {
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) closeButton
				.getLayoutParams();
		params.width = (int) ((Size.scale * 0.5D + 0.5D) * 60D);
		params.height = (int) ((Size.scale * 0.5D + 0.5D) * 60D);
		params.topMargin = (int) (30D * (Size.scale * 0.5D + 0.5D));
		params.leftMargin = Size.getInstance(this).screenWidth - params.width - params.topMargin;
		closeButton.setLayoutParams(params);
	}

	/**
	 * Creates the view on first use or restarts an existing one, then attaches the listeners and
	 * loads the source. With BookBase.mode 0 the path is used directly, with %20 turned back into
	 * spaces; otherwise the entry for moviePath is looked up among the files parsed for pageId,
	 * and the view plays the slice of that entry's file given by its offset and size.
	 */
	final void startPlayback() {
		if (playerView == null) {
			playerView = new ControllableMovieView(this);
		} else {
			playerView.start();
			playState = stateResumed;
		}
		playerView.setOnErrorListener(this);
		playerView.setOnCompletionListener(this);
		try {
			if (BookBase.mode == 0)
				playerView.setVideoPath(moviePath.replace("%20", " "));
			else {
				DownloadFile movieFile = (DownloadFile) ((MspsFileInfo) MspsFileManager.getInstance().parsedFiles
						.get(pageId)).entries.get(moviePath);
				if (movieFile != null) {
					int movieFileLength = movieFile.size;
					int movieFileOffset = movieFile.offset;
					FileInputStream movieFileInputStream = null;
					try {
						movieFileInputStream = new FileInputStream(
								movieFile.path);
						playerView.setVideoFileDescriptor(movieFileInputStream
								.getFD(), movieFileOffset, movieFileLength);
						// Must follow setVideoFileDescriptor, which resets the view's stored seek
						// position to 0; if the player is not yet prepared, the view keeps this
						// position for later.
						playerView.seekTo(position);
						// Nulling after a successful close leaves the finally block nothing to
						// close; if an exception skips these lines, closeQuietly closes the stream
						// instead.
						movieFileInputStream.close();
						movieFileInputStream = null;
					} catch (Exception e) {
						ConfigFileChecker.logException("FullScreenMovie", e);
					} finally {
						FileUtils.closeQuietly(movieFileInputStream);
					}
				}
			}
		} catch (IllegalArgumentException e) {
			ConfigFileChecker.logException("FullScreenMovie", e);
		} catch (IllegalStateException e) {
			ConfigFileChecker.logException("FullScreenMovie", e);
		}
	}

	/**
	 * Runs FullScreenDelayedResumeRunnable on a new thread; if creating or starting it throws,
	 * playback is stopped, marked stateStopped and the view reference cleared.
	 */
	final void startBackgroundTask() {
		try {
			Runnable delayedResumeRunnable = new FullScreenDelayedResumeRunnable(
					this);
			Thread resumeThread = new Thread(delayedResumeRunnable);
			resumeThread.start();
		} catch (Exception e) {
			ConfigFileChecker.logException("FullScreenMovie", e);
			if (playerView != null) {
				playerView.stopPlayback();
				playState = stateStopped;
				playerView = null;
			}
		}
	}

	public void onCompletion(MediaPlayer mediaPlayer) {
		// A pageNumber of -1, the default when the intent carries no page number, skips the
		// statistics call; otherwise the full duration is passed for both duration arguments.
		duration = mediaPlayer.getDuration();
		if (pageNumber >= 0) {
			StatisticsUtils.addVideo(pageNumber, moviePath, duration, duration);
		}
		// -1 is Activity.RESULT_OK.
		setResult(-1, new Intent());
		finish();
	}

	public void onConfigurationChanged(Configuration configuration) {
		// The button's left margin is computed from the screen width, so it is laid out again when
		// a configuration change is delivered here.
		updateCloseButtonLayout();
		super.onConfigurationChanged(configuration);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 4 is SCREEN_ORIENTATION_SENSOR, letting the device sensor choose the orientation.
		setRequestedOrientation(4);
		position = 0;
		if (savedInstanceState != null) {
			// Reads the value onSaveInstanceState stored under "pos"; without saved state playback
			// starts at 0.
			position = ((Integer) savedInstanceState.getSerializable("pos"))
					.intValue();
		}
		RelativeLayout layout = new RelativeLayout(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
		layout.setLayoutParams(layoutParams);
		setContentView(layout);
		moviePath = getIntent().getStringExtra(moviePathExtra);
		pageId = getIntent().getStringExtra(pageIdExtra);
		pageNumber = getIntent().getIntExtra(pageNumberExtra, -1);
		// Movies with a .mov extension are not played: in edit mode the error dialog is shown with
		// code -1001, otherwise the activity finishes at once, and in neither case are the views
		// built.
		if (FileUtils.getFileExtension(moviePath).equalsIgnoreCase("mov")) {
			if (ToolBarBase.editMode) {
				ViewerErrorState.contentErrorCode = -1001;
				ViewerErrorState.showErrorDialog(this);
			} else {
				finish();
			}
		} else {
			playerView = new ControllableMovieView(this);
			layout.addView(playerView);
			RelativeLayout.LayoutParams playerViewLayoutParams = (RelativeLayout.LayoutParams) playerView
					.getLayoutParams();
			// 13 is RelativeLayout.CENTER_IN_PARENT.
			playerViewLayoutParams.addRule(13);
			MediaController2 mediaControlBar = new MediaController2(this, true);
			layout.addView(mediaControlBar);
			mediaControlBar.setParentView(layout);
			playerView.setMediaController(mediaControlBar);
			mediaControlBar.setupLayout(-1, 56);
			closeButton = new ImageView(this);
			layout.addView(closeButton);
			updateCloseButtonLayout();
			ImageLoaderHelper.displayImage(closeButton, "msv_close_on");
			closeButton.setOnClickListener(new FullScreenCloseListener(this));
			getWindow().setFormat(-2);
			playerView.setOnClickListener(new FullScreenResumeListener(this));
		}
	}

	protected void onDestroy() {
		if (playerView != null && playerView.isPlaying())
			playerView.stopPlayback();
		if (userPresentReceiver != null)
			unregisterReceiver(userPresentReceiver);
		super.onDestroy();
	}

	public boolean onError(MediaPlayer mediaPlayer, int errorId, int errorCode) {
		// The isFinishing guard ensures the finish path runs at most once. The -9999 case defers
		// finishing through the view's message queue, while other errors stop and release the
		// given player before finishing; false is returned in every case.
		if (!isFinishing()) {
			// -9999 is reported by the movie view when opening the source fails with a SecurityException
			if (errorId == -9999) {
				playerView.post(new FullScreenFinishRunnable(this));
			} else {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
				}
				setResult(-1, new Intent());
				finish();
			}
		}
		return false;
	}

	public void onPause() {
		super.onPause();
		if (playerView != null && playerView.isPlaying()) {
			// The position is captured before pausing so startPlayback can seek back to it; a
			// player that is not playing keeps its earlier position and playState.
			position = playerView.getCurrentPosition();
			playerView.pause();
			playState = statePaused;
		}
	}

	public void onPrepared(MediaPlayer mediaPlayer) {
		// Reads the duration once the player is prepared and defers the play step by 10 ms through
		// FullScreenPlayRunnable on the view's queue.
		duration = playerView.getDuration();
		playerView.requestLayout();
		playerView.postDelayed(new FullScreenPlayRunnable(this), 10L);
	}

	public void onResume() {
		super.onResume();
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService("keyguard");
		if (!keyguardManager.inKeyguardRestrictedInputMode()) {
			// After a pause, playState is no longer stateIdle, so returning to the activity only
			// posts the refresh runnable instead of reloading the source.
			if (playState == stateIdle) {
				startPlayback();
			}
			playerView.postDelayed(new FullScreenRefreshRunnable(this), 10L);
		} else {
			// Wait for the screen to be unlocked before resuming playback
			if (userPresentReceiver != null)
				unregisterReceiver(userPresentReceiver);
			// The previous receiver was removed just above, so only one USER_PRESENT receiver is
			// registered at a time; onDestroy removes the last one.
			IntentFilter userPresentFilter = new IntentFilter();
			userPresentFilter.addAction("android.intent.action.USER_PRESENT");
			userPresentReceiver = new FullScreenHolder(this);
			registerReceiver(userPresentReceiver, userPresentFilter);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the view's current position, which is 0 unless the player is in a playback state;
		// with no view nothing is saved and onCreate falls back to 0.
		if (playerView != null)
			outState.putSerializable("pos", Integer.valueOf(playerView
					.getCurrentPosition()));
	}

	protected void onStop() {
		super.onStop();
	}
}
