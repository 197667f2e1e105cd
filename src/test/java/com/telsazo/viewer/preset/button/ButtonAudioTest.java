/*
 * Robolectric tests that build a PresetPage from action markup, show it, and check the strings its
 * theme records in calls when link buttons are clicked or their timers fire. Each test drives a
 * preset through its view with performClick, or polls with PresetPage.await until a timer has
 * acted, then compares theme.calls. BookBase.mode is a static field, so it is set before every
 * test instead of being left to an earlier one.
 */
package com.telsazo.viewer.preset.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telsazo.utils.d.book.BookBase;
import com.telsazo.viewer.preset.action.PresetPage;
import com.telsazo.viewer.preset.audio.AudioController;
import com.telsazo.viewer.preset.audio.AudioGroup;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonAudioTest {
	@Before
	public void looseFiles() {
		BookBase.mode = 0;
	}

	@Test
	public void buttonLinksGoToTheirPageOrAddress() throws Exception {
		PresetPage p = new PresetPage(
				PresetPage.action("PRESET_BUTTON_LINK", "<buttonLink x=\"0\" y=\"0\" width=\"50\" height=\"20\" color=\"#ff0000\" page=\"7\"/>")
				+ PresetPage.action("PRESET_LINK", "<button x=\"0\" y=\"30\" width=\"50\" height=\"20\" color=\"#00ff00\" uri=\"http://example.org/x\" externBrowser=\"YES\"/>"));
		p.show();
		PresetButton page = p.preset(0);
		PresetButton url = p.preset(1);
		// The page link is clicked before the address link, so its entry comes first in calls.
		page.buttonView.performClick();
		url.buttonView.performClick();
		// The page link logs "4:" with its page attribute, and the address link logs "5:" with the
		// uri and externBrowser values as a list.
		assertEquals(Arrays.asList("4:7", "5:[http://example.org/x, YES]"), p.theme.calls);

		// a colour in a form other than #RRGGBB or #RRGGBBAA leaves the button clear
		PresetButton shortColour = new PresetPage(PresetPage.action("PRESET_BUTTON_LINK",
				"<buttonLink x=\"0\" y=\"0\" width=\"50\" height=\"20\" color=\"#f00\" page=\"7\"/>")).show().preset(0);
		assertEquals(0, shortColour.layout.color);
	}

	@Test
	public void buttonTimerFiresTheLinkByItself() throws Exception {
		PresetPage p = new PresetPage(PresetPage.action("PRESET_BUTTON_LINK",
				"<buttonLink x=\"0\" y=\"0\" width=\"50\" height=\"20\" color=\"#ff0000\" page=\"3\" timer=\"0.1\"/>")).show();
		// No click is made here, so timer="0.1" alone must fire the link; the test polls until
		// "4:3" appears.
		assertTrue(PresetPage.await(() -> p.theme.calls.contains("4:3")));
	}

	@Test
	public void audioTimerGoesToThePageAndGroupMembersKnowTheTheme() throws Exception {
		PresetPage p = new PresetPage(PresetPage.action("PRESET_BUTTON_MP3",
				"<audio x=\"0\" y=\"0\" width=\"40\" height=\"40\" path_mp3=\"a.mp3\" page=\"5\" timer=\"0.1\"/>")
				+ PresetPage.action("PRESET_BUTTON_MP3_GROUP",
						"<audio x=\"0\" y=\"50\" width=\"40\" height=\"40\" path_mp3=\"b.mp3\"/>")).show();
		assertTrue(PresetPage.await(() -> p.theme.calls.contains("4:5")));
		// preset(1) is the PRESET_BUTTON_MP3_GROUP action, and its first child must hold the very
		// theme object of the page.
		AudioGroup group = p.preset(1);
		assertEquals(p.theme, ((AudioController) group.children.get(0)).theme);
	}
}
