/*
 * Each click logs a statistics summary through StatisticsUtils; the owning ToolBarBase is stored
 * but not read here.
 */
package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

import com.telsazo.utils.statistics.StatisticsUtils;

class ActionClickListener implements OnClickListener {
	ToolBarBase owner;
	ActionClickListener(ToolBarBase owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View arg0) {
		StatisticsUtils.logSummary();
	}
}
