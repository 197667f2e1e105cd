/*
 * Ties the player to the view's drawing surface. Creation stores the holder and opens the video, a
 * size change may start a pending playback, and destruction clears the holder, hides the controls
 * and releases the player.
 */
package com.telsazo.viewer.preset.movie;

import android.view.SurfaceHolder;

class MovieViewSurfaceCallback implements SurfaceHolder.Callback {

	final MovieView movieView;

	MovieViewSurfaceCallback(MovieView moviePlayView) {
		movieView = moviePlayView;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		movieView.surfaceWidth = w;
		movieView.surfaceHeight = h;
		boolean startPending = movieView.targetState == 3;
		boolean sizeMatches = movieView.videoWidth == w && movieView.videoHeight == h;
		// Needs a player, target state 3 and a surface exactly the video size, for example 640x360
		// against 640x360.
		if (movieView.mediaPlayer != null && startPending && sizeMatches) {
			if (movieView.seekPosition != 0) {
				movieView.seekTo(movieView.seekPosition);
			}
			movieView.start();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		movieView.surfaceHolder = holder;
		movieView.openVideo();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		movieView.surfaceHolder = null;
		if (movieView.mediaController != null)
			movieView.mediaController.hide();
		movieView.release(true);
	}
}
