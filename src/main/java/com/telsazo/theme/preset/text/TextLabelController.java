/*
 * Shows a single-line text label on a preset page, filled from a template with the current book's
 * title, month and year. handleActionEvent stores the parsed layout shifted by the parent offset,
 * and handleEvent builds the TextView from it, so the action event must come first. setTheme must
 * also have supplied the theme before handleEvent formats the text. The label is added to the
 * parent only when the node is not locked, and it starts invisible when the node is inactive.
 */
package com.telsazo.theme.preset.text;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.util.Size;
import com.common.util.log.DebugLog;
import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.textedit.TextEditProperties;

import java.util.ArrayList;

public class TextLabelController extends PresetNode {
	
	public boolean enabled2 = false;
	public TextView label;
	
	public TextLabelController(Context ctx, String src) {
		context = ctx;
		source = src;
		layout = new PresetItem();
	}
	
	// Replaces the MAG, MMM and YYY tokens with the book's issue, month and year
	private String formatTemplate(String format) {
		// An empty title gives an empty string for any template, even one that uses only the month
		// or year.
		if(TextUtils.isEmpty(theme.getBook().title))
			return "";
		
		StringBuilder output = new StringBuilder();
		
		String fragment = "";
		
		int i;
		char c;
		
		for(i = 0; i < format.length(); i++) {
			c = format.charAt(i);
		
			// Tokens match only where an 'M' or 'Y' starts them. Any other 'M' or 'Y' is kept.
			if(c == 'M'){
				// The rest of the format from here is tested with indexOf == 0, so a token matches
				// only at the current position. For example, "AMAGY" yields 'A', then the title,
				// then 'Y'.
				fragment = format.substring(i);

				if(fragment.indexOf("MAG") == 0){
					output.append(theme.getBook().title);
					// Together with the loop's own increment this skips the token's two remaining
					// characters.
					i += 2;
				} else if(fragment.indexOf("MMM") == 0){
					output.append(theme.getBook().month);
					i += 2;
				} else {
					output.append(c);
				}
			} else if(c == 'Y'){
				fragment = format.substring(i);
				
				if(fragment.indexOf("YYY") == 0){
					output.append(theme.getBook().year);
					i += 2;
				} else {
					output.append(c);
				}
			} else {
				output.append(c);
			}
		}		
		
		DebugLog.logMessage("ActionImageController",
				"DBG0001_format = " + output.toString() + "=" + output.toString().length());
		// Whitespace at either end, from the template or a book field, is trimmed.
		return output.toString().trim();
	}
	
	@Override 
	public View getChildView(int position) {
		// There is one view, so every position returns the label.
		return label;
	}
	
	@Override
	public void setPageData(PresetNode pd) {
		// Blanks and hides the label, then detaches it. Its parent has to be an ActionPageView.
		reloadPages();
		((ActionPageView)label.getParent()).removeView(label);
	}
	
	@Override
	public void handleEvent(ScalableLayout parent, Action action) {

		label = new TextView(context);
		label.setTag(source);	
		
		// The path is resolved before the empty check, so an empty resolved path skips the image
		// load.
		String path = AttributeHelper.resolvePath(layout.path);

		// A colour text, when present, wins over the background image.
		if (!TextUtils.isEmpty(layout.colorText)) {
			label.setBackgroundColor(layout.color);
		} else if (!TextUtils.isEmpty(path)) {
			ImageLoader.loadImage(path, label, 3, true, 1.0F, new Size(layout.width, layout.height));
		}
		
		// The layout must be a TextEditProperties, which carries the gravity, format, colour and
		// font size.
		label.setGravity(((TextEditProperties)layout).gravity);
		label.setText(formatTemplate(((TextEditProperties)layout).format));
		label.setTextColor(((TextEditProperties)layout).textColor);
		label.setTextSize(((TextEditProperties)layout).fontSize);
		label.setMaxLines(1);
		
		// The label is positioned even when locked but is attached only when not locked.
		PageLayoutHelper.layoutPreset(label, layout);
		if (!locked) parent.addView(label);
		
		if (!active) {
			label.setVisibility(View.INVISIBLE);
		}
	}
		
	@Override
	public void handleActionEvent(String tag, Action action) {
		this.layout = action;
		// The += moves baseX and baseY themselves, so handling the same action twice would shift
		// it twice.
		this.layout.positionX = (this.layout.baseX += offsetX);
		this.layout.positionY = (this.layout.baseY += offsetY);
	}
	
	@Override
	public void setEnabled(boolean flag) {
		if (flag) {
			// Enabled shows a gray background; disabled removes the background entirely.
			label.setBackgroundColor(Color.GRAY);
		} else {
			label.setBackgroundDrawable(null);
		}
	}

	@Override
	public void setFlags(boolean visible, boolean animated) {
		if (visible) {
			label.bringToFront();
			label.setVisibility(View.VISIBLE);
			if (animated) label.startAnimation(fadeIn);
		} else if (label.getVisibility() == View.VISIBLE) {
			label.setVisibility(View.INVISIBLE);
			label.clearAnimation();
			if (animated) label.startAnimation(fadeOut);
		}
		super.setFlags(visible, animated);
	}

	@Override
	public boolean dispatchTouch(int x, int y) {
		// Children get the touch first; a touch they handle is not tested against the label.
		boolean handled = super.dispatchTouch(x, y);
		if (handled) {
			return true;
		}
		
		if (label.getVisibility() == View.VISIBLE) {
			float x2 = layout.positionX;
			float y2 = layout.positionY;
			
			// The bounds are exclusive. For a label at (100, 50) sized 200 by 40, (150, 60) hits,
			// while (100, 60) on the left edge misses.
			if (x > x2 && y > y2 && x < x2 + layout.width && y < y2 + layout.height) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void setTheme(ThemeHost theme) {
		// formatTemplate reads the book from this theme.
		this.theme = theme;
	}

	@Override
	public void setScale(float f) {
		
	}
	
	@Override
	public PresetItem getLayoutInfo(int tabIndex) {
		// Every tab index gets the same layout.
		return layout;
	}
	
	@Override
	public void addChild(PresetNode node) {
		// Children are placed relative to the label's base position and take this node's active
		// and locked state.
		node.offsetX = layout.baseX;
		node.offsetY = layout.baseY;
		node.active = active;
		node.locked = locked;
		super.addChild(node);
	}
	
	@Override
	public void hide() {
		super.hide();
	}
	
	@Override
	public ArrayList collectViews() {
		ArrayList list = new ArrayList();
		// The label comes first, then the children's views.
		list.add(label);
		ArrayList children = super.collectViews();
		if (children != null) {
			for (Object v : children) list.add((View) v);
			return list;
		}
		return list;
	}
	
	@Override
	public void raise() {
		// An active node's label is left as it is; only an inactive one is hidden.
		if (!active) {
			label.setVisibility(View.INVISIBLE);
		}	
		super.raise();
	}
	
	@Override
	public void reloadPages() {
		if (label != null) {
			// Swaps in a blank drawable of the layout size and hides the label; the null check
			// covers a label never built.
			label.setBackgroundDrawable(new SizedDrawable(layout.width, layout.height));
			label.setVisibility(View.INVISIBLE);
			label.clearAnimation();
		}
		super.reloadPages();
	}
	
	@Override
	public void clearSelection() {
		super.clearSelection();
	}
	
	@Override
	public void isScrapped() {
		super.isScrapped();
	}
}
