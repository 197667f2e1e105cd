package com.telsazo.viewer.preset.gif;

import static org.junit.Assert.assertTrue;

import com.telsazo.viewer.preset.action.BookFiles;
import com.telsazo.viewer.preset.action.PresetPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertTrue(PresetPage.await(() -> gif.frameIndex > 0 && gif.imageView.getDrawable() != null));
	}
}
