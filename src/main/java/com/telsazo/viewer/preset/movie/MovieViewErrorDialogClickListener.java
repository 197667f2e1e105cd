package com.telsazo.viewer.preset.movie;

import android.content.DialogInterface;

/**
 * Runs on the error dialog's confirm button and notifies the completion listener, so clients still
 * see an end after an error.
 */
class MovieViewErrorDialogClickListener implements DialogInterface.OnClickListener {
	final MovieViewErrorListener owner;
	MovieViewErrorDialogClickListener(MovieViewErrorListener listener) {
		owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		/* The error was not handled by an onError listener, so
		       * at least report that the video is over.
		       */
		if (owner.movieView.completionListener != null) {
			owner.movieView.completionListener.onCompletion(owner.movieView.mediaPlayer);
		}
	}
}
