/*
 * Robolectric test that a text input preset shows its initial text, opens the theme's style bar on
 * focus, and writes typed text back into its TextEditProperties model.
 */
package com.telsazo.viewer.preset.textedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telsazo.utils.d.book.BookBase;
import com.telsazo.viewer.preset.action.PresetPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
	@Test
	public void typedTextIsKeptInTheModelAsHtml() throws Exception {
		BookBase.mode = 0;
		PresetPage p = new PresetPage(PresetPage.action("PRESET_TEXT_INPUT",
				"<text_input x=\"10\" y=\"10\" width=\"200\" height=\"40\" fontSize=\"12\" text=\"Hi\"/>")).show();
		EditTextItem item = p.preset(0);
		assertEquals("Hi", item.editView.getText().toString());
		assertTrue(item.editView.isEnabled());
		// Focus brings the theme's style bar, bound to this field.
		item.editView.getOnFocusChangeListener().onFocusChange(item.editView, true);
		assertEquals(View.VISIBLE, item.controllerView.getVisibility());
		item.editView.setText("Hello there");
		// The model is checked with contains, not equals, because the stored text may carry HTML
		// around the typed words; the assertion message prints it on failure.
		assertTrue(((TextEditProperties) item.layout).text, ((TextEditProperties) item.layout).text.contains("Hello there"));
	}
}
