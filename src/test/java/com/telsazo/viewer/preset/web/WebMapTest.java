/*
 * Checks, under Robolectric, that a page built from one web preset and one map preset loads the
 * web element's local url beneath the book path, and that reloading the page leaves the theme's
 * recorded calls in the expected order.
 */
package com.telsazo.viewer.preset.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.viewer.preset.action.PresetPage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebMapTest {
	@Test
	public void webLoadsItsPageAndMapIsHandedToTheTheme() throws Exception {
		BookBase.mode = 0;
		ViewerPaths.bookPath = "/book";
		PresetPage p = new PresetPage(
				PresetPage.action("PRESET_WEB", "<web x=\"0\" y=\"0\" width=\"100\" height=\"100\" url=\"/h/index.html\" local=\"YES\"/>")
				+ PresetPage.action("PRESET_MAP", "<map x=\"0\" y=\"0\" width=\"100\" height=\"100\" title=\"Harbour\" latitude=\"1.5\" longitude=\"2.5\"/>"));
		p.show();
		WebElement web = p.preset(0);
		// The asserted url shows the page's /h/index.html resolved beneath bookPath "/book" as a
		// file url.
		assertEquals("file:///book/h/index.html", shadowOf(web.webView).getLastLoadedUrl());
		p.page.reloadPages();
		// The theme's calls are recorded in order, so this checks both what was handed over and
		// its sequence.
		assertEquals(Arrays.asList("map:Harbour", "map:null"), p.theme.calls);
	}
}
