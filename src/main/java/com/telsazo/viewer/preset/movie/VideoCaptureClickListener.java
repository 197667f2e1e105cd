/*
 * Camera choice of the movie options dialog. When a user path exists, it calls the theme's
 * runAction with the gesture listener and action 1, resets the video path and starts the system
 * video recorder with request code 3, writing to that path.
 */
package com.telsazo.viewer.preset.movie;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.telsazo.utils.d.book.BookBase;

import java.io.File;

class VideoCaptureClickListener implements DialogInterface.OnClickListener {

	final ActionMoviePopupLongClickListener parent;

	private final View view;

	VideoCaptureClickListener(ActionMoviePopupLongClickListener actionMoviePopupLongClickListener, View v) {
		parent = actionMoviePopupLongClickListener;
		view = v;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		if (parent.controller.layout.userPath != null) {
			parent.controller.theme.runAction(parent.controller.gestureListener, 1);
			Intent intent = new Intent();
			intent.setAction("android.media.action.VIDEO_CAPTURE");
			// The path is reset before it is resolved, so the recorder writes to the location that
			// resolveVideoPath gives after the reset.
			parent.controller.resetVideoPath(true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(parent.controller.resolveVideoPath())));
			// Quality 0 asks the recorder for low quality.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			// 20 * 1024 * 1024 bytes caps the recording at 20 MiB.
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 20 * 1024 * 1024L);
			// The requested camera orientation follows the book's portrait flag.
			if (BookBase.getInstance().portrait) {
				intent.putExtra("android.intent.extra.screenOrientation",
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				intent.putExtra("android.intent.extra.screenOrientation",
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			((Activity) view.getContext()).startActivityForResult(intent, 3);
		}
	}
}
