/*
 * Puts two square handle buttons over a bound PresetNode's first child: the move handle at the
 * item's top-left and the resize handle at its bottom-right. bind reads the node's child view and
 * PresetItem and places both handles with margins. While a finger drags, MoveTouchListener and
 * ResizeTouchListener call moveBy or resizeBy. Each call keeps the item inside the container,
 * writes the result into the model and moves the handles at once with layout(). On release the
 * listeners turn the shared position and resizePosition fields into margins so the handles keep
 * their place. bind must run before any drag, because moveBy and resizeBy use model and view.
 */
package com.telsazo.theme.crop;

import com.telsazo.utils.ViewerResources;
import com.telsazo.viewer.preset.button.ButtonView;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.common.util.Size;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;

public class CropHandleController {
	
	/**
	 * Node being edited; bind sets it and enables it, and unbind disables it again.
	 */
	private PresetNode target;
	/**
	 * Layout info of the bound node's first child. moveBy and resizeBy write its position and
	 * size, and the touch listeners read it on release, so it is package-private.
	 */
	PresetItem model;
	View view;
	/**
	 * Action area of the parent, read once in the constructor; every move and resize is clamped to
	 * it.
	 */
	private Size containerSize;
	/**
	 * Side length of each handle, and also the smallest width and height resizeBy allows.
	 */
	Size minSize;
	Button moveButton;
	Button resizeButton;
	private View.OnTouchListener moveTouchListener = new MoveTouchListener(this);
	private View.OnTouchListener resizeTouchListener = new ResizeTouchListener(this);
	/**
	 * position is the item's and move handle's top-left in container pixels; resizePosition is the
	 * item's bottom-right corner minus the handle size.
	 */
	Point position, resizePosition;

	/**
	 * Both buttons are added to the parent here, before any bind, so unbind can later remove them
	 * through getParent().
	 */
	public CropHandleController(ActionPageView parent) {
		
		super();
		
		moveButton = new Button(parent.getContext());
		parent.addView(moveButton);
		moveButton.setOnTouchListener(moveTouchListener);
		moveButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(parent.getContext(), "msv_ar_viewer_edit_move_normal"), ViewerResources.loadResourceDrawable(parent.getContext(), "msv_ar_viewer_edit_move_press")));

		resizeButton = new Button(parent.getContext());
		parent.addView(resizeButton);
		resizeButton.setOnTouchListener(resizeTouchListener);
		resizeButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(parent.getContext(), "msv_ar_viewer_edit_resize_normal"), ViewerResources.loadResourceDrawable(parent.getContext(), "msv_ar_viewer_edit_resize_press")));
		
		//아이콘 크기: 정사각형 한변의 길이
		//이동아이콘은 좌상단 고정
		//리사이징 아이콘은 우하단 고정.
		minSize = new Size(40, 40);
		containerSize = new Size(parent.getActionWidth(), parent.getActionHeight());
		position = new Point();
		resizePosition = new Point();
	}

	/**
	 * x and y are the finger's offset from where it went down on the handle. Example: container
	 * 800x600, item width 200, position.x 550, x=100 gives 650, and 650+200 > 800 pins moveX at
	 * 600. A negative sum such as 10-30 is raised to 0.
	 */
	final void moveBy(float x, float y) {
		// Compound assignment of a float to an int field truncates the sum toward zero.
		position.x += x;
		if (position.x < 0) position.x = 0;
		int moveX = position.x;
		
		position.y += y;
		if (position.y < 0) position.y = 0;
		int moveY = position.y;

		int targetX = position.x + model.width;
		int targetY = position.y + model.height;
		
		// Pins the right or bottom edge to the container. An item larger than the container gets a
		// negative coordinate here.
		if (containerSize.width < targetX) moveX = containerSize.width - model.width;
		if (containerSize.height < targetY) moveY = containerSize.height - model.height;
		
		// Writes the base fields as well as the current ones, so a later layout from the base
		// values keeps the move.
		model.positionX = model.baseX = moveX;
		model.positionY = model.baseY = moveY;
		
		// Resyncs position with the clamped value, so a drag past the edge does not keep adding up
		// beyond it.
		position.x = (int) model.positionX;
		position.y = (int) model.positionY;
		// layout() moves the button at once without waiting for a layout pass; the listener's
		// margins on ACTION_UP make the change last.
		moveButton.layout(moveX, moveY, moveX + minSize.width, moveY + minSize.height);
		
		// The resize handle follows the item so that its corner stays on the item's bottom-right
		// corner.
		resizePosition.x = (int) (model.positionX + model.width) - minSize.width;
		resizePosition.y = (int) (model.positionY + model.height) - minSize.height;
		resizeButton.layout(resizePosition.x, resizePosition.y, resizePosition.x + minSize.width, resizePosition.y + minSize.height);
		
		PageLayoutHelper.layoutPresetScaled(view, model, 1.0f);
	}

	/**
	 * Example: positionX 600, container width 800, width 150, x=+100 gives 250, and 600+250 > 800
	 * cuts it to 200. Width 50 with x=-30 gives 20, which is raised to 40. The minimum is checked
	 * last, so it wins when both limits apply.
	 */
	final void resizeBy(float x, float y) {
		int moveX = (int) (model.width + x);
		int moveY = (int) (model.height + y);

		if (containerSize.width < (model.positionX + moveX)) moveX = (int) (containerSize.width - model.positionX);
		if (moveX < minSize.width) moveX = minSize.width;
		if (containerSize.height < (model.positionY + moveY)) moveY = (int) (containerSize.height - model.positionY);
		if (moveY < minSize.height) moveY = minSize.height;

		model.width = model.baseWidth = moveX;
		model.height = model.baseHeight = moveY;
		// Only the resize handle moves, because resizing never changes the item's top-left.
		resizePosition.x = (int) (model.positionX + model.width) - minSize.width;
		resizePosition.y = (int) (model.positionY + model.height) - minSize.height;
		resizeButton.layout(resizePosition.x, resizePosition.y, resizePosition.x + minSize.width, resizePosition.y + minSize.height);
		PageLayoutHelper.layoutPresetScaled(view, model, 1.0f);
	}

	public PresetNode getTarget() {
		return target;
	}

	/**
	 * Takes a View visibility constant and applies it to both handles.
	 */
	public void setVisibility(int visible) {
		resizeButton.setVisibility(visible);
		moveButton.setVisibility(visible);
	}

	/**
	 * Reads child 0 and layout info 0 of the node. It places the handles through margins so the
	 * parent's layout pass keeps them, and brings them to the front so they draw above the item.
	 */
	public void bind(PresetNode node) {
		target = node;
		target.setEnabled(true);
		view = node.getChildView(0);
		model = node.getLayoutInfo(0);
		
		position.x = (int) model.positionX;
		position.y = (int) model.positionY;
		PageLayoutHelper.setRelativeMargins(moveButton, minSize.width, minSize.height, position.x, position.y, ViewGroup.LayoutParams.MATCH_PARENT);
		moveButton.bringToFront();
		resizePosition.x = (int) (model.positionX + model.width) - minSize.width;
		resizePosition.y = (int) (model.positionY + model.height) - minSize.height;
		PageLayoutHelper.setRelativeMargins(resizeButton, minSize.width, minSize.height, resizePosition.x, resizePosition.y, ViewGroup.LayoutParams.MATCH_PARENT);
		resizeButton.bringToFront();
		
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Removes the buttons and never adds them back, so this controller cannot be bound again
	 * afterwards. A second call would find no parent.
	 */
	public void unbind() {
		((ActionPageView) moveButton.getParent()).removeView(moveButton);
		((ActionPageView) resizeButton.getParent()).removeView(resizeButton);
		// target is null when bind never ran.
		if (target != null) target.setEnabled(false);
	}

}
