/*
 * Robolectric tests that a GIF preset built from numbered frame files moves past frame 0 and shows
 * a drawable, including when the first frame file is empty.
 */
package com.telsazo.viewer.preset.gif;

import static org.junit.Assert.assertTrue;

import com.telsazo.viewer.preset.action.BookFiles;
import com.telsazo.viewer.preset.action.PresetPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class GifPresetTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void framesPlayInTurn() throws Exception {
		BookFiles.open(tmp.getRoot(), "f0.png", "f1.png", "f2.png");
		PresetPage p = new PresetPage(PresetPage.action("PRESET_GIF",
				"<gif x=\"0\" y=\"0\" width=\"40\" height=\"30\" path=\"/f%d.png\" numOfImage=\"3\" duration=\"0.3\"/>")).show();
		GifPreset gif = p.preset(0);
		// A frameIndex above 0 shows that the animation has stepped at least once.
		assertTrue(PresetPage.await(() -> gif.frameIndex > 0 && gif.imageView.getDrawable() != null));
	}

	@Test
	public void framesPlayWhenTheFirstOneCannotBeRead() throws Exception {
		BookFiles.open(tmp.getRoot(), "f1.png", "f2.png");
		// f0.png is created as an empty file instead of a picture, so it cannot be decoded.
		tmp.newFile("f0.png");
		// the empty f0.png reads as no image while invalid data is refused (the page's other
		// drawables then fail too, each on its own thread)
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		PresetPage p = new PresetPage(PresetPage.action("PRESET_GIF",
				"<gif x=\"0\" y=\"0\" width=\"40\" height=\"30\" path=\"/f%d.png\" numOfImage=\"3\" duration=\"0.3\"/>"));
		// Invalid data is refused only while the page is built; the flag is set back before
		// show().
		ShadowBitmapFactory.setAllowInvalidImageData(true);
		GifPreset gif = p.show().preset(0);
		assertTrue(PresetPage.await(() -> gif.frameIndex > 0 && gif.imageView.getDrawable() != null));
	}
}
