package com.telsazo.spsviewer;

/**
 * Viewer switches read by the page runnables.
 */
public class ViewerSettings {
	/**
	 * Neighbour pages are set back to scale 1 when the current page is shown.
	 */
	public static boolean overallScaleEnabled = true;
}
