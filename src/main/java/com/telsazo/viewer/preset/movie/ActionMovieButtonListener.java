/*
 * Click handler that starts the controller's movie and then records the tap in statistics, under
 * the current page number and the show button's name.
 */
package com.telsazo.viewer.preset.movie;

import android.view.View;

import com.telsazo.utils.statistics.StatisticsUtils;

class ActionMovieButtonListener implements View.OnClickListener {

	final ActionMovieController controller;

	ActionMovieButtonListener(ActionMovieController videoController) {
		controller = videoController;

	}

	public void onClick(View v) {
		controller.play();
		StatisticsUtils.recordAction(controller.theme.getCurrentPageNum(), controller.showButtonModel.name);
	}
}
