/*
 * Callback for a list result, plus finish and ready signals.
 */
package com.telsazo.viewer.listener;

import java.util.ArrayList;

public interface ListCallback {
	void onItems( ArrayList result);
	void onFinish();
	void onReady();
}
