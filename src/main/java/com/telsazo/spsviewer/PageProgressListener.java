/*
 * Callbacks for one page transfer: its start, then bytes read against the total.
 */
package com.telsazo.spsviewer;

public interface PageProgressListener {

	public void onPageStart(String name);

	public void onPageProgress(String name, long read, long total);
}
