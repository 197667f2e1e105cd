/*
 * Pairs a button with an image that is shown while the preset is expanded, and shows its child
 * presets alongside the image. handleActionEvent stores the image model in layout and the button
 * model in buttonModel. handleEvent then builds views from those models, so for each tag the model
 * must be stored before the view is built. A click goes through ToggleClickListener into
 * setSelected, which loads and reveals the image, raises the children on the first expansion, and
 * tells the listener. raise and collapse return the preset to its collapsed state. reloadPages
 * restores the image placeholder and firstShow, so the next expansion loads and raises everything
 * again.
 */
package com.telsazo.viewer.preset.dual;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.common.util.Size;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.button.ButtonModel;
import com.telsazo.viewer.preset.button.ButtonView;
import com.telsazo.viewer.preset.image.PresetImageView;

import java.util.ArrayList;
import java.util.Iterator;

public class DualPreset extends PresetNode {
	
	public PresetImageView imageView;
	public ButtonModel buttonModel;
	public ButtonView buttonView;
	/**
	 * True while the image and children are shown. setFlags, setSelected and ToggleClickListener
	 * all branch on it.
	 */
	public boolean expanded = false;
	/**
	 * Set by DualContainer.addChild. It switches ToggleClickListener to the group behaviour.
	 */
	public boolean grouped = false;
	/**
	 * Makes children raise only on the first expansion after construction or reloadPages.
	 */
	private boolean firstShow = true;
	protected SelectionListener listener;
	
	public DualPreset(Context context, String source){
		super(); 
		
		this.context = context;
		this.source = source;
		// A placeholder view, so code that touches imageView before handleEvent has a view;
		// handleEvent replaces it.
		imageView = new PresetImageView(context);
	}

	/**
	 * Does nothing unless the action has an animation. A button is made invisible before its
	 * animations are attached; an image is not.
	 */
	public void placeView(Action action, AnimationBuilder animationBuilder) {
		
		if(action.getAnimation() != null){
			if(action.tagName.equalsIgnoreCase("image")){
				animationBuilder.applyAnimations(offsetX, offsetY, imageView.touchHandler, action);
			}else if(action.tagName.equalsIgnoreCase("button")){
				buttonView.setVisibility(View.INVISIBLE);
				animationBuilder.applyAnimations(offsetX, offsetY, buttonView.transformer, action);
			}
		}
	}

	public void setListener(SelectionListener l) {
		listener = l;
	}

	@Override
	public void handleEvent(ScalableLayout layout, Action action) {
		
		// Each call builds a fresh view. The SizedDrawable background is the placeholder that
		// setSelected replaces by loading the real image. Locked nodes never add the view to the
		// layout. The image always starts invisible, whatever active is.
		if(action.tagName.equalsIgnoreCase("image")){
			
			imageView = new PresetImageView(context);
			imageView.setTag(source);
			imageView.setModel(this.layout);
			imageView.setBackgroundDrawable(new SizedDrawable(this.layout.width,
					this.layout.height));
			
			PageLayoutHelper.layoutPreset(imageView, this.layout);
			
			if (!locked)
				layout.addView(imageView);
			imageView.setVisibility(View.INVISIBLE);
		}else if(action.tagName.equalsIgnoreCase("button")){
			
			buttonView = new ButtonView(context);
			buttonView.setTag(source);
			buttonView.setModel(buttonModel);
			buttonView.setToolbar(theme);
			buttonView.setBackgroundDrawable(new SizedDrawable(this.buttonModel.width, this.buttonModel.height));
			
			PageLayoutHelper.layoutPreset(buttonView, this.buttonModel);
			
			if (!locked)
				layout.addView(buttonView);
			
			buttonView.setModel(buttonModel);
		    buttonView.setOnClickListener(new ToggleClickListener(this));
			// Only an inactive node hides its button; an active one keeps its default visibility.
			if (!active)
				buttonView.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void logAction(String prefix) {

		// Keeps only the text after the last dot, so a value such as a.b.DualPreset@1f logs as
		// DualPreset@1f. Children are logged with three more spaces of indent.
		String name = this.toString();
		name = name.substring(name.lastIndexOf(".")+1, name.length());
		Log.e("", prefix+"ACTION:"+name);

		String vBV = buttonView.toString();
		vBV = vBV.substring(vBV.lastIndexOf(".")+1, vBV.length());
		Log.e("", prefix+"   "+"VIEW:"+buttonView.getVisibility()+":"+vBV);

		String vIV = imageView.toString();
		vIV = vIV.substring(vIV.lastIndexOf(".")+1, vIV.length());
		Log.e("", prefix+"   "+"VIEW:"+imageView.getVisibility()+":"+vIV);

		if(children != null){
			Iterator i = children.iterator();
			while(i.hasNext()){
				((PresetNode)i.next()).logAction(prefix+"   ");
			}
		}
	}
	@Override
	public void handleActionEvent(String tag, Action action) {
		
		if(action.tagName.equalsIgnoreCase("image")){
			// The image model replaces layout. When locked, the offset is added into baseX and
			// baseY themselves: base 100 with offset 20 gives 120 for both base and position. When
			// unlocked, the position is the base unchanged. The button branch below always adds
			// the offset.
			layout = action;
			if(locked){
				layout.positionX = layout.baseX += offsetX;
				layout.positionY = layout.baseY += offsetY;
			}else{
				layout.positionX = layout.baseX;
				layout.positionY = layout.baseY;
			}
		}else if(action.tagName.equalsIgnoreCase("button")){
			buttonModel = (ButtonModel) action;
			buttonModel.positionX = buttonModel.baseX += offsetX;
			buttonModel.positionY = buttonModel.baseY += offsetY;
		}
	}

	@Override
	public void setFlags(boolean visible, boolean fade) {
		
		// An enter animation, if one exists, reveals the button. Otherwise the button is made
		// visible, with an optional fade, only when no animation is already attached. The image
		// and children are shown only while the preset is expanded.
		if(visible){
			buttonView.bringToFront();
			
			if(buttonView.transformer.hasEnterAnimation())
				buttonView.transformer.animateIn((int)buttonModel.positionX, (int)buttonModel.positionY, buttonModel.width, buttonModel.height);
			else if(buttonView.getAnimation() == null){
				buttonView.setVisibility(View.VISIBLE);
				
				if(fade){
					buttonView.startAnimation(fadeIn);
				}
			}
			
			if(expanded){
				imageView.bringToFront(); 
				imageView.setVisibility(View.VISIBLE);
				
				if(fade){
					imageView.startAnimation(fadeIn);
				}
				
				super.setFlags(true, fade);
			}
		}else{
			// On hide the children are always hidden, but the image and button fade out only if
			// they were visible.
			if(expanded && imageView.getVisibility() == View.VISIBLE){
				imageView.setVisibility(View.INVISIBLE);
				
				if(fade){
					imageView.startAnimation(fadeOut);
				}
			}
			
			if(buttonView.getVisibility() == View.VISIBLE){
				buttonView.setVisibility(View.INVISIBLE);
				
				if(fade){
					buttonView.startAnimation(fadeOut);
				}
			}
			
			super.setFlags(false, fade);
		}
	}

	@Override
	public boolean dispatchTouch(int touchX, int touchY) {
		
		// Children are asked first. Then the point is tested against the visible button and image
		// with strict bounds, so edges miss: a button at x 100 with width 50 accepts x 101 to 149.
		return super.dispatchTouch(touchX, touchY)
				|| (buttonView.getVisibility() == View.VISIBLE
				&& touchX > buttonModel.positionX && touchY > buttonModel.positionY
				&& touchX < (buttonModel.positionX + buttonModel.width) && touchY < (buttonModel.positionY + buttonModel.height))
				|| (imageView.getVisibility() == View.VISIBLE
				&& touchX > layout.positionX && touchY > layout.positionY
				&& touchX < (layout.positionX + layout.width) && touchY < (layout.positionY + layout.height));
	}

	@Override
	public void addChild(PresetNode node) {
		
		// Children are placed relative to the image's base, so the image model must be stored
		// first. Children always start inactive, and setFlags reveals them when the preset
		// expands.
		node.offsetX = layout.baseX;
		node.offsetY = layout.baseY;
		node.active = false;
		node.locked = locked;
		node.index = index;
		super.addChild(node);
	}

	public void setSelected(boolean on, boolean fade) {
		
		// Runs when the state changes or when fade is true. For example, setSelected(true, false)
		// on an expanded preset does nothing, while setSelected(true, true) runs again.
		if (fade || this.expanded != on) {
			this.expanded = on;
			buttonView.bringToFront();

			if (expanded) {
				imageView.bringToFront();
				// The image takes the button's scale so the two match.
				imageView.scale = buttonView.scale;

				// Loads only while the background is missing or is still the SizedDrawable
				// placeholder. An empty resolved path skips the load.
				if (imageView.getBackground() == null || imageView.getBackground() instanceof SizedDrawable) {
					String path = AttributeHelper.resolvePath(layout.path);
					if(!TextUtils.isEmpty(path))
						ImageLoader.loadImage(path, imageView, 3, true, layout.scale, new Size(layout.width, layout.height));
				}

				PageLayoutHelper.layoutPresetScaled(imageView, layout, imageView.scale);
				
				imageView.touchHandler.animateIn((int) layout.positionX, (int) layout.positionY, layout.width,
						layout.height);

				// If animateIn attached an animation, it handles visibility; otherwise the image
				// fades in directly.
				if(imageView.getAnimation() == null){
					imageView.setVisibility(View.VISIBLE);
					imageView.startAnimation(fadeIn);
				}
			}

			// The listener hears only about expansion, so the group collapse it triggers through
			// setSelected(false, false) does not recurse.
			if (expanded && listener != null)
				listener.onSelected(this);

			if (children != null) {
				if(on && firstShow){
					firstShow = false;
					super.raise();
				}
				
				// On collapse, children are hidden only while the image is still visible. This
				// check has to run before the image is hidden below, or the children would stay
				// shown.
				if (expanded) {
					super.setFlags(on, true);
				}else if(!expanded && imageView.getVisibility() == View.VISIBLE)
					super.setFlags(on, true);
				
				super.setScale(buttonView.scale);
			}
			
			// The button's checked state follows expanded only for models whose selected flag is
			// set.
			if(buttonModel.selected){
				buttonView.setChecked(expanded);
			}
			
			if(!expanded && imageView.getVisibility() == View.VISIBLE){
				imageView.setVisibility(View.INVISIBLE);
				imageView.startAnimation(fadeOut);
			}
		}
	}

	@Override
	public void hide() {
		// The button background is reloaded before the children are hidden.
		buttonView.loadBackground();
		super.hide();
	}

	@Override
	public ArrayList collectViews() {
		// The button comes first, then the image, then the children's views in their order.
		ArrayList views = new ArrayList();
		views.add(buttonView);
		views.add(imageView);

		ArrayList children = super.collectViews();
		if (children != null) {
			Iterator k = children.iterator();
			while (k.hasNext())
				views.add(k.next());
		}
		return views;
	}

	@Override
	public void raise() {
		
		// This method does not call super.raise; the children are raised later in setSelected, on
		// the first expansion. super.hide keeps them hidden until then.
		collapse();
		if (active)
			buttonView.transformer.animateIn((int) buttonModel.positionX, (int) buttonModel.positionY, buttonModel.width, buttonModel.height);
		else
			buttonView.setVisibility(View.INVISIBLE);

		super.hide();
	}

	@Override
	public void reloadPages() {
		// Putting the placeholder back makes the next expansion load the image again.
		imageView.setBackgroundDrawable(new SizedDrawable(layout.width, layout.height));
		imageView.clearAnimation();

		buttonView.reset();

		firstShow = true;
		expanded = false;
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

	public boolean isEnabled() {
		// DualContainer.raise uses this flag to choose which child to select by default.
		return buttonModel.isDefault;
	}

	/**
	 * Unlike setSelected, this hides the image and children at once with no fade, and it unchecks
	 * the button whatever buttonModel.selected is.
	 */
	public void collapse() {
		expanded = false;
		imageView.setVisibility(View.INVISIBLE);
		imageView.clearAnimation();
		imageView.invalidate();

		buttonView.setChecked(expanded);
		super.setFlags(expanded, false);
	}

	@Override
	public void setAnimationScale(float scale) {
		super.setAnimationScale(scale);

		// The progress is passed to both the image and button animations, each only if its view
		// exists.
		if (imageView != null)
			imageView.touchHandler.applyProgress(scale);

		if (buttonView != null)
			buttonView.transformer.applyProgress(scale);
	}
	
	@Override
	public void setScale(float scale) {
		// Returns early when the image already has this scale, even if the button does not. The
		// image scale is stored before the visibility checks, so a later call with the same value
		// is skipped. The button is relaid only when it is not INVISIBLE; the image and children
		// only when the image is not INVISIBLE.
		if (imageView.scale != scale) {
			imageView.scale = scale;
			
			if(buttonView != null){
				if(buttonView.getVisibility() != View.INVISIBLE){
					buttonView.scale = scale;
					PageLayoutHelper.layoutPresetScaled(buttonView, buttonModel, buttonView.scale);
				}
			}
			
			if(imageView.getVisibility() != View.INVISIBLE){
				PageLayoutHelper.layoutPresetScaled(imageView, layout, imageView.scale);
				super.setScale(scale);
			}
		}
	}
}
