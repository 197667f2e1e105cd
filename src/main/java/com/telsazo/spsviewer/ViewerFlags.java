package com.telsazo.spsviewer;

public class ViewerFlags {
	public static boolean enableDebug = false;
	public static boolean forceOffline = false;
	public static boolean enableSync = true;
	public static int lastErrorCode = -1;
	public static boolean cacheEnabled = true;
	/**
	 * A nonzero value makes back show handleError instead of finishing.
	 */
	public static int errorState = 0;
	/** The page background of a book that gives no colour: opaque black. */
	public static int defaultBackColor = 0xFF000000;
}
