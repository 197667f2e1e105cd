/*
 * Renders video into a SurfaceView using a MediaPlayer it creates and owns, and exposes that
 * player to a MediaController through MediaPlayerControl. A caller sets either a URI with headers
 * or a file descriptor slice. openVideo builds, configures and asynchronously prepares a new
 * player only once a source and a surface holder are both present. playState records what the
 * player is doing and targetState what callers asked for, so start, pause and seekTo issued before
 * preparation are only remembered. The player reports to internal listener objects built with this
 * view, while listeners registered by callers are kept in separate fields.
 */
package com.telsazo.viewer.preset.movie;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import com.common.util.log.DebugLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class MovieView extends SurfaceView implements MediaController.MediaPlayerControl {
	String tag;
	/**
	 * Values 0, 1 and -1 mark states in which the player cannot be driven (see isInPlaybackState);
	 * start sets 3 and pause sets 4.
	 */
	int playState;
	int targetState;
	int videoWidth;
	int videoHeight;
	int surfaceWidth;
	int surfaceHeight;
	SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnPreparedListener preparedListener;
	int bufferPercentage;
	MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnInfoListener infoListener;
	/**
	 * Position requested by seekTo before the player could seek; reset to 0 when a new source is
	 * set or when a seek is applied directly.
	 */
	int seekPosition;
	private Uri videoUri;
	private Map headers;
	private FileDescriptor fileDescriptor;
	private long fdOffset;
	private long fdLength;
	/**
	 * Duration cache, where -1 means not yet read.
	 */
	int cachedDuration;
	boolean pauseAllowed;
	boolean seekBackwardAllowed;
	boolean seekForwardAllowed;
	MediaController mediaController;
	android.media.MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
	android.media.MediaPlayer.OnPreparedListener internalPreparedListener;
	private android.media.MediaPlayer.OnCompletionListener internalCompletionListener;
	private android.media.MediaPlayer.OnErrorListener internalErrorListener;
	private android.media.MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	android.view.SurfaceHolder.Callback surfaceCallback;

	/**
	 * Builds the internal listeners before initVideoView registers surfaceCallback with the
	 * holder, so the callback added is never null.
	 */
	public MovieView(Context context) {
		super(context);
		tag = "VideoView";
		playState = 0;
		targetState = 0;
		surfaceHolder = null;
		mediaPlayer = null;
		videoSizeListener = new VideoSizeListener(this);
		internalPreparedListener = new MovieViewPreparedListener(this);
		internalCompletionListener = new MovieViewCompletionListener(this);
		internalErrorListener = new MovieViewErrorListener(this);
		bufferingUpdateListener = new MovieViewBufferingListener(this);
		surfaceCallback = new MovieViewSurfaceCallback(this);
		initVideoView();
	}

	public MovieView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
		initVideoView();
	}

	public MovieView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		tag = "VideoView";
		playState = 0;
		targetState = 0;
		surfaceHolder = null;
		mediaPlayer = null;
		videoSizeListener = new VideoSizeListener(this);
		internalPreparedListener = new MovieViewPreparedListener(this);
		internalCompletionListener = new MovieViewCompletionListener(this);
		internalErrorListener = new MovieViewErrorListener(this);
		bufferingUpdateListener = new MovieViewBufferingListener(this);
		surfaceCallback = new MovieViewSurfaceCallback(this);
		initVideoView();
	}

	/**
	 * setType(3) is SURFACE_TYPE_PUSH_BUFFERS. The view takes focus so that onKeyDown receives
	 * media and navigation keys.
	 */
	private void initVideoView() {
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(3);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		playState = 0;
		targetState = 0;
	}

	/**
	 * Stops, resets and releases the player and returns playState to 0. targetState is kept unless
	 * cleartargetstate is true, so openVideo can reopen without forgetting a requested start or
	 * pause. If any call throws, the later steps, including nulling the field, are skipped and the
	 * exception is logged.
	 */
	final void release(boolean cleartargetstate) {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				playState = 0;
				if (cleartargetstate)
					targetState = 0;
			}
		} catch (Exception ex) {
			DebugLog.logException(tag, ex);
		}
	}

	final void openVideo() {
		// Does nothing until both a source (descriptor or URI) and a surface holder exist, so each
		// source setter can call it before the surface is ready.
		if ((videoUri != null || fileDescriptor != null)
				&& surfaceHolder != null) {
			// Ask the music player to pause before the video starts
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "pause");
			getContext().sendBroadcast(i);
			// Drops any previous player while keeping targetState.
			release(false);
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(internalPreparedListener);
				mediaPlayer
						.setOnVideoSizeChangedListener(videoSizeListener);
				// A new source makes any cached duration stale.
				cachedDuration = -1;
				mediaPlayer
						.setOnCompletionListener(internalCompletionListener);
				mediaPlayer.setOnErrorListener(internalErrorListener);
				// infoListener is read here, so setOnInfoListener only affects players opened
				// after it is called.
				mediaPlayer.setOnInfoListener(infoListener);
				mediaPlayer
						.setOnBufferingUpdateListener(bufferingUpdateListener);
				bufferPercentage = 0;
				// A descriptor takes precedence over a URI; setVideoUriWithHeaders clears the
				// descriptor so that a later URI is used.
				if (fileDescriptor != null)
					mediaPlayer.setDataSource(fileDescriptor, fdOffset,
							fdLength);
				else
					mediaPlayer.setDataSource(getContext(), videoUri, headers);
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.setAudioStreamType(3);
				mediaPlayer.setScreenOnWhilePlaying(true);
				// prepareAsync returns before preparation ends; playState 1 keeps
				// isInPlaybackState false until playState is changed from 1.
				mediaPlayer.prepareAsync();
				playState = 1;
				attachMediaController();
			} catch (IOException ex) {
				Log.w(tag, (new StringBuilder()).append(
						"Unable to open content: ").append(videoUri).toString(),
						ex);
				playState = -1;
				targetState = -1;
				internalErrorListener.onError(mediaPlayer, 1, 0);
			} catch (IllegalArgumentException e) {
				Log.w(tag, (new StringBuilder()).append(
						"Unable to open content: ").append(videoUri).toString(),
						e);
				playState = -1;
				targetState = -1;
				internalErrorListener.onError(mediaPlayer, 1, 0);
			} catch (SecurityException securityexception) {
				playState = 1;
				internalErrorListener.onError(mediaPlayer, -9999, 0);
				DebugLog.logException(tag, securityexception);
			} catch (Exception exception) {
				playState = 1;
				internalErrorListener.onError(mediaPlayer, 1, 0);
				DebugLog.logException(tag, exception);
			}
		}
	}

	private void attachMediaController() {
		if (mediaPlayer != null && mediaController != null) {
			mediaController.setMediaPlayer(this);
			// Anchors the controller to the parent when the parent is a View, otherwise to this
			// view. Because openVideo and setMediaController both call this method, the controller
			// and the source can be set in either order.
			View v = (getParent() instanceof View) ? (View) getParent() : this;
			mediaController.setAnchorView(v);
			mediaController.setEnabled(isInPlaybackState());
		}
	}

	private void toggleMediaControl() {
		if (mediaController.isShowing())
			mediaController.hide();
		else
			mediaController.show();
	}

	private boolean isInPlaybackState() {
		// True only while a player exists and playState is anything other than -1, 0 or 1, for
		// example 3 after start or 4 after pause.
		return (mediaPlayer != null && playState != -1 && playState != 0 && playState != 1);
	}

	public void setVideoUriWithHeaders(Uri uri, Map map) {
		// Clearing fileDescriptor lets the URI win in openVideo; seekPosition is reset so a
		// pending seek is not carried over to the new source.
		videoUri = uri;
		headers = map;
		fileDescriptor = null;
		seekPosition = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void setVideoFileDescriptor(FileDescriptor filedescriptor,
			long offset, long length) {
		// Plays length bytes starting at offset within the descriptor's file; videoUri stays set,
		// but the descriptor takes precedence in openVideo.
		fileDescriptor = filedescriptor;
		fdOffset = offset;
		fdLength = length;
		seekPosition = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void stopPlayback() {
		// Unlike release, this skips reset, catches no exceptions and always clears targetState.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			playState = 0;
			targetState = 0;
		}
	}

	public boolean canPause() {
		return pauseAllowed;
	}

	public boolean canSeekBackward() {
		return seekBackwardAllowed;
	}

	public boolean canSeekForward() {
		return seekForwardAllowed;
	}

	public int getBufferPercentage() {
		if (mediaPlayer != null)
			return bufferPercentage;
		else
			return 0;
	}

	public int getAudioSessionId() {
		if (mediaPlayer != null)
			return mediaPlayer.getAudioSessionId();
		else
			return 0;
	}

	public int getCurrentPosition() {
		if (isInPlaybackState())
			return mediaPlayer.getCurrentPosition();
		else
			return 0;
	}

	public int getDuration() {
		// Only positive durations are cached, so a 0 or -1 from the player is read again on the
		// next call; a first call returning 120000 is cached and returned on later calls without
		// querying the player. Outside a playback state the cache is cleared and -1 is returned.
		if (isInPlaybackState()) {
			if (cachedDuration > 0)
				return cachedDuration;
			cachedDuration = mediaPlayer.getDuration();
			return cachedDuration;
		} else {
			cachedDuration = -1;
			return cachedDuration;
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, volume up and down, mute, menu, call and end call (4, 24, 25, 164, 82, 5, 6)
		// always get default handling. Headset hook and play/pause (79, 85) toggle playback, play
		// (126) only starts, and stop or pause (86, 127) only pause, each returning true. Other
		// keys toggle the controller and return the default result.
		boolean flag = true;
		boolean isKeyCodeSupported = ((keyCode == 4)
				|| (keyCode == 24) || (keyCode == 25)
				|| (keyCode == 164) || (keyCode == 82)
				|| (keyCode == 5) || (keyCode == 6));
		if (isInPlaybackState() && !isKeyCodeSupported && mediaController != null) {
			if (keyCode == 79 || keyCode == 85) {
				if (mediaPlayer.isPlaying()) {
					pause();
					mediaController.show();
				} else {
					start();
					mediaController.hide();
				}
			} else if (keyCode == 126) {
				if (!mediaPlayer.isPlaying()) {
					start();
					mediaController.hide();
				}
			} else if (keyCode == 86 || keyCode == 127) {
				if (mediaPlayer.isPlaying()) {
					pause();
					mediaController.show();
				}
			} else {
				toggleMediaControl();
				flag = super.onKeyDown(keyCode, event);
			}
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	protected void onMeasure(int i, int j) {
		// Fits the video's aspect ratio inside the offered size by shrinking one side. For a
		// 1920x1080 video offered 1080x1920, 1920*1920 exceeds 1080*1080, so the height becomes
		// 1080*1080/1920 = 1080 and the result is 1080x1080. Until the video size is known, the
		// getDefaultSize results are used unchanged.
		int k = getDefaultSize(videoWidth, i);
		int l = getDefaultSize(videoHeight, j);
		if (videoWidth > 0 && videoHeight > 0)
			if (videoWidth * l > videoHeight * k)
				l = videoHeight * k / videoWidth;
			else if (videoWidth * l < videoHeight * k)
				k = videoWidth * l / videoHeight;
		setMeasuredDimension(k, l);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Toggles the controller once per gesture: returning false on the down event stops the
		// rest of that gesture being delivered to this view.
		if (isInPlaybackState() && mediaController != null)
			toggleMediaControl();
		return false;
	}

	public boolean onTrackballEvent(MotionEvent event) {
		if (isInPlaybackState() && mediaController != null)
			toggleMediaControl();
		return false;
	}

	public void pause() {
		// targetState is recorded even when the player cannot pause yet, so a pause requested
		// during preparation is remembered; playState changes only when the player actually
		// pauses.
		if (isInPlaybackState() && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playState = 4;
		}
		targetState = 4;
	}

	public void seekTo(int pos) {
		// Before the player is ready, the position is only stored in seekPosition.
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(pos);
			seekPosition = 0;
		} else {
			seekPosition = pos;
		}
	}

	public void setMediaController(MediaController controller) {
		// Hides any previous controller before replacing it.
		if (mediaController != null)
			mediaController.hide();
		mediaController = controller;
		attachMediaController();
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener)
    {
        completionListener = onCompletionListener;
    }
	
	public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener)
    {
        errorListener = onErrorListener;
    }
	
	public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener)
    {
        infoListener = onInfoListener;
    }
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
		preparedListener = onPreparedListener;
	}

	public void setVideoPath(String path) {
		// Goes through setVideoUriWithHeaders with no headers, which also clears any descriptor
		// source and pending seek.
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		setVideoUriWithHeaders(uri, null);
	}

	public void start() {
		// As with pause, targetState 3 is recorded even before preparation; only a player already
		// in a playback state is started now.
		if (isInPlaybackState()) {
			mediaPlayer.start();
			playState = 3;
		}
		targetState = 3;
	}
}
