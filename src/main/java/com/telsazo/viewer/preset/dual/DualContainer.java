/*
 * Groups DualPreset toggles so that expanding one collapses its expanded siblings. addChild casts
 * each child to DualPreset, installs a GroupSelectionListener on it, marks it grouped and copies
 * the container's offset, active, locked and index into it. raise raises every child and then
 * selects one default child. setFlags and setScale also drive the container's own dualView, so
 * getDualView must have created that view before setFlags runs. setController must be called
 * before any child expands, because the listener calls the controller's onShow.
 */
package com.telsazo.viewer.preset.dual;

import android.content.Context;

import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.InterceptingLayout;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;

import java.util.Iterator;

public class DualContainer extends PresetNode {
	private InterceptingLayout dualView;
	ActionPageView controller;

	/**
	 * Creates the view on the first call with the given context; later calls ignore the context
	 * and return the same instance.
	 */
	public InterceptingLayout getDualView(Context context) {
		if (dualView == null) {
			dualView = new InterceptingLayout(context);
			PageLayoutHelper.applyLayoutMargins(dualView, 0, 0, -1, -1);
		}
		return dualView;
	}

	public DualContainer() {
		super();
		// Gives the container a model of its own, so setScale can read layout.enabled.
		layout = new PresetItem();
	}

	@Override
	public void setFlags(boolean visible, boolean fade) {
		
		dualView.bringToFront();
		// Each child's setFlags brings its views to the front, so the first child is held back and
		// applied last to leave its views on top. Only the first child is cast to DualPreset;
		// later children may be any PresetNode.
		DualPreset dc = null;
		
		// the first child is applied last
		int i = 0;
		Iterator k = children.iterator();
		while (k.hasNext()) {
			PresetNode child = (PresetNode) k.next();
			if (i == 0) {
				dc = (DualPreset) child;
			} else
				child.setFlags(visible, fade);
			i++;
		}
		
		if (dc != null)
			dc.setFlags(visible, fade);
	}

	@Override
	public boolean dispatchTouch(int touchX, int touchY) {

		return super.dispatchTouch(touchX, touchY);
	}

	public void setController(ActionPageView controller) {
		this.controller = controller;
	}

	/**
	 * The casts make every child a DualPreset, so adding any other node type throws
	 * ClassCastException. The child takes the container's position and state before the base class
	 * stores it.
	 */
	@Override
	public void addChild(PresetNode node) {
		
		((DualPreset) node).setListener(new GroupSelectionListener(this));
		((DualPreset) node).grouped = true;

		node.offsetX = offsetX;
		node.offsetY = offsetY;

		node.active = active;
		node.locked = locked;

		node.index = index;

		super.addChild(node);
	}

	@Override
	public void hide() {
		Iterator i = children.iterator();
		while (i.hasNext()) {
			PresetNode child = (PresetNode) i.next();
			child.hide();
		}
	}

	@Override
	public void raise() {
		
		// Outside BookBase.mode 1 the first child is the fallback choice; in mode 1 nothing is
		// selected unless a child is a default. The loop raises every child, which collapses each
		// DualPreset, and keeps the index of the last child whose isEnabled is true. For example,
		// with three children where the second and third are defaults, index 2 wins. The size
		// check keeps get(0) from running on an empty list.
		int enabled = -1;
		if(BookBase.mode != 1){
			enabled = 0;
		}
		int i = 0;
		Iterator k = children.iterator();
		while (k.hasNext()) {
			PresetNode child = (PresetNode) k.next();
			child.raise();

			if (child instanceof DualPreset && ((DualPreset) child).isEnabled())
				enabled = i;

			i += 1;
		}

		// A fade of true makes setSelected run even if that child is already expanded.
		if (enabled >= 0 && children.size() > 0 && children.get(enabled) instanceof DualPreset)
			((DualPreset) children.get(enabled)).setSelected(true, true);
	}
	
	@Override
	public void setScale(float scale) {
		// The bounds are the crop size times the scale, truncated to int. For example, a crop of
		// 1024 x 768 at scale 0.5 gives 512 x 384.
		if(dualView != null){
			dualView.layoutScale = scale;
			dualView.setBounds(0, 0, (int) (BookBase.getCropWidth(layout.enabled) * dualView.layoutScale), (int) (BookBase.getCropHeight(layout.enabled) * dualView.layoutScale));
		}
		super.setScale(scale);
	}
}
