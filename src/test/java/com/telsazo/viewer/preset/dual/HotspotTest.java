/*
 * Robolectric tests of hotspot presets, each a coloured button paired with an image overlay that
 * clicks open and close; in a hotspot group, opening one must close the other.
 */
package com.telsazo.viewer.preset.dual;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsazo.viewer.preset.action.BookFiles;
import com.telsazo.viewer.preset.action.PresetPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds one hotspot action at x: a 20 × 20 button at the top and its 40 × 30 image 30 px
	 * below it; extra is pasted into the button tag's attributes.
	 */
	static String hotspot(int x, String extra) {
		return PresetPage.action("PRESET_HOTSPOT", "<button x=\"" + x + "\" y=\"0\" width=\"20\" height=\"20\" color=\"#0000ff\"" + extra + "/>"
				+ "<image x=\"" + x + "\" y=\"30\" width=\"40\" height=\"30\" path=\"/h.png\"/>");
	}

	@Test
	public void hotspotTogglesItsOverlay() throws Exception {
		BookFiles.open(tmp.getRoot(), "h.png");
		PresetPage p = new PresetPage(hotspot(0, " selected=\"YES\"")).show();
		DualPreset hotspot = p.preset(0);
		// Even with selected="YES" in the markup, the first click leaves the hotspot expanded and
		// the second closes it.
		hotspot.buttonView.performClick();
		assertTrue(hotspot.expanded);
		hotspot.buttonView.performClick();
		assertFalse(hotspot.expanded);
	}

	@Test
	public void inAGroupOnlyOneHotspotIsOpen() throws Exception {
		BookFiles.open(tmp.getRoot(), "h.png");
		PresetPage p = new PresetPage(PresetPage.action("PRESET_HOTSPOT_GROUP", hotspot(0, "") + hotspot(50, ""))).show();
		DualContainer group = p.preset(0);
		DualPreset a = (DualPreset) group.children.get(0);
		DualPreset b = (DualPreset) group.children.get(1);
		a.buttonView.performClick();
		// Opening b after a must collapse a, so only one of them stays expanded.
		b.buttonView.performClick();
		assertFalse(a.expanded);
		assertTrue(b.expanded);
	}
}
