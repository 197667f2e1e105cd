/*
 * On a player error, logs the codes, sets both states to -1, hides the controller and gives the
 * view's own error listener the first chance to handle it.
 */
package com.telsazo.viewer.preset.movie;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.util.Log;

class MovieViewErrorListener implements MediaPlayer.OnErrorListener {

	final MovieView movieView;

	MovieViewErrorListener(MovieView moviePlayView) {
		movieView = moviePlayView;
	}

	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
		Log.d(movieView.tag, "Error: " + framework_err + "," + impl_err);
		movieView.playState = -1;
		movieView.targetState = -1;
		if (movieView.mediaController != null) {
			movieView.mediaController.hide();
		}

		// A dialog appears only if no listener handled the error, the view has a window token and
		// the code is 200; confirming it reports completion.
		if ((movieView.errorListener == null
				|| !movieView.errorListener.onError(movieView.mediaPlayer, framework_err, impl_err))
				&& movieView.getWindowToken() != null) {

			if (framework_err == 200) {// support MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
				new AlertDialog.Builder(movieView.getContext()).setMessage("이 기기로 스트리밍하기에 적합하지 않은 동영상입니다.")
						.setPositiveButton("확인", new MovieViewErrorDialogClickListener(this))
						.setCancelable(false).show();
			}
		}
		// Returning true keeps the player from also calling its completion listener.
		return true;
	}
}
