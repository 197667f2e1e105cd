/*
 * Keeps every link the page follows inside the same WebView: shouldOverrideUrlLoading loads the
 * URL itself and returns true to claim it.
 */
package com.telsazo.viewer.preset.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebElementClient extends WebViewClient{
	
	final WebElement element;
	WebElementClient(WebElement element){
		this.element = element;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
