/*
 * Callback with a show signal and a method that receives a PresetNode.
 */
package com.telsazo.viewer.preset;

public interface PresetCallback {
	public void onShow();
	public void setPageData( PresetNode node );
}
