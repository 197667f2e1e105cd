/*
 * List callback that restarts the movie. Both onItems and onReady release the image shown in the
 * container for the layout's path, call the theme's runAction(null, 0) and start playback; onItems
 * first sets the user path to the first chosen item.
 */
package com.telsazo.viewer.preset.movie;

import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.viewer.listener.ListCallback;

import java.util.ArrayList;

class ActionMovieSelectionCallback implements ListCallback {

	final ActionMovieController controller;

	ActionMovieSelectionCallback(ActionMovieController videoController) {
		controller = videoController;

	}

	public void onItems(ArrayList items) {
		ImageLoader.releaseView(controller.container,
				AttributeHelper.resolvePath(controller.layout.path));
		controller.layout.userPath = (String) items.get(0);
		controller.theme.runAction(null, 0);
		controller.startPlayback();
	}

	@Override
	public void onReady() {
		ImageLoader.releaseView(controller.container,
				AttributeHelper.resolvePath(controller.layout.path));
		controller.theme.runAction(null, 0);
		controller.startPlayback();
	}

	@Override
	public void onFinish() {

	}
}
