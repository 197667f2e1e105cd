/*
 * Callback registered through ThemeHost.addPageIndexListener that receives a page index.
 */
package com.telsazo.theme;

public interface PageIndexListener {
	void setPageIndex(int i);
}
