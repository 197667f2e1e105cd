/*
 * Delete choice of the movie options dialog. It stops playback, removes the recorded file when the
 * user path points at a user clip, hides the video view and loads the layout's own image into the
 * container again.
 */
package com.telsazo.viewer.preset.movie;

import android.content.DialogInterface;
import android.view.View;

import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.image.ImageLoader;

import java.io.File;

class DeleteVideoClickListener implements DialogInterface.OnClickListener {

	final ActionMoviePopupLongClickListener parent;

	DeleteVideoClickListener(ActionMoviePopupLongClickListener actionMoviePopupLongClickListener) {
		parent = actionMoviePopupLongClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		parent.controller.stopPlayback();
		// Only paths containing /mp4/user_ are deleted, so files that came with the layout stay on
		// disk.
		if (parent.controller.layout.userPath.indexOf("/mp4/user_") >= 0) {
			File file;
			file = new File(parent.controller.resolveVideoPath());
			if (file.exists())
				file.delete();
		}
		parent.controller.videoView.setVisibility(View.INVISIBLE);
		ImageLoader.releaseView(parent.controller.container, parent.controller.resolveVideoPath());
		ImageLoader.loadImage(AttributeHelper.resolvePath(parent.controller.layout.path),
				parent.controller.container, 3, false, parent.controller.layout.scale);
	}

}
