/*
 * Click handler for the hide button. It stops and hides the controller's movie, then records the
 * tap in statistics with the current page and the hide button's name.
 */
package com.telsazo.viewer.preset.movie;

import android.view.View;

import com.telsazo.utils.statistics.StatisticsUtils;

class ActionMovieSecondButtonListener implements View.OnClickListener {
	final ActionMovieController controller;

	ActionMovieSecondButtonListener(ActionMovieController videoController) {
		controller = videoController;

	}

	public void onClick(View v) {
		controller.stopAndHide();
		StatisticsUtils.recordAction(controller.theme.getCurrentPageNum(), controller.hideButtonModel.name);
	}
}
