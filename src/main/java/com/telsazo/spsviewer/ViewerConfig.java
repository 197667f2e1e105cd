package com.telsazo.spsviewer;

/**
 * Load switches of the remote book task.
 */
public class ViewerConfig {
	public static boolean loadAllPages = false;
}
