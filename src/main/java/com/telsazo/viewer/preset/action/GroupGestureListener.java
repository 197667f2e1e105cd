/*
 * Groups several PageHost children into one preset node and drives them all from a single
 * GestureDetector, fed by GestureForwarder. attachTouchCallbacks must run after the children are
 * added so that each page reports its touches here. A DOWN then sets the active page. Scroll and
 * fling callbacks apply that page's movement to every child page, negated for children whose
 * reverse flag differs from the active page's. Fast flings at an edge become DPAD key presses on
 * the page viewer, and taps switch the theme's page mode.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.telsazo.utils.d.book.BookBase;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;

import java.util.ArrayList;

public class GroupGestureListener extends PresetNode implements
		GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	/**
	 * Reverse flag of the page that received the last ACTION_DOWN. A child's movement is negated
	 * when its own flag differs from this one.
	 */
	boolean reversed = false;
	/**
	 * GestureForwarder sets this before feeding the detector, so onDown already sees the newly
	 * touched page. While it is null, every gesture callback is a no-op.
	 */
	PageHost activeElement = null;
	private TouchCallback touchCallback = new GestureForwarder(this);
	public GestureDetector gestureDetector;

	public GroupGestureListener(Context context) {
		super();
		this.context = context;
		
		gestureDetector = new GestureDetector(this.context, this);
		layout = new PresetItem();
	}

	@Override
	public void addChild(PresetNode node) {

		// A child takes the group's offsets, active, locked and index values as they are at the
		// moment it is added.
		node.offsetX = offsetX;
		node.offsetY = offsetY;
		node.active = active;
		node.locked = locked;
		node.index = index;
		super.addChild(node);
	}
	/**
	 * Only PageHost children that are present when this runs get the callback. Pages added later
	 * stay unwired until it is called again.
	 */
	public void attachTouchCallbacks()
	{
		if(children!=null)
		{
			for(PresetNode node : (ArrayList<PresetNode>) children)
			{
				if(node instanceof PageHost)
				{
					((PageHost) node).setCallback(touchCallback);
				}
			}
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		// A double tap sets page mode 1, and onSingleTapUp sets mode 0.
		theme.setPageMode(1);
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
	
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
	
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		// Resets the touched page's scroll and locks every page for the gesture. GestureForwarder
		// unlocks the idle pages on ACTION_UP when none is scrollable.
		if (activeElement != null) {
			activeElement.resetScroll();
			
			for(PresetNode node : (ArrayList<PresetNode>) children)
			{
				if(node instanceof PageHost)
				{
					((PageHost) node).setLocked(true);
				}
			}
			
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float velocityX,
			float velocityY) {	

		if (activeElement != null) {

			// A mainly horizontal fling with a nonzero edge state may turn the page. Below 1200 px/s
			// it is consumed and no child scrolls.
			if (activeElement != null
					&& activeElement.getEdgeState() != 0
					&& Math.abs(velocityX) > Math.abs(velocityY)
					&& (activeElement.getConfig().direction
							.equalsIgnoreCase("DIR_LR") && activeElement
							.getEdgeState() != 0
							|| activeElement.getConfig().direction
									.equalsIgnoreCase("DIR_UD"))) {
				if (Math.abs(velocityX) < 1200.0f)
					return true;

				// The page turn is allowed only when slideBlock is off or the page is at least the
				// book's crop size in both width and height.
				if (!activeElement.getConfig().slideBlock
						|| (activeElement.getConfig().width >= BookBase
								.getCropWidth(layout.enabled) && activeElement
								.getConfig().height >= BookBase
								.getCropHeight(layout.enabled)))

				{
					int keyCode = 0;
					// Edge state 1 with the finger moving right gives DPAD_LEFT. Edge state 2 moving left
					// gives DPAD_RIGHT.
					if (activeElement.getEdgeState() == 1
							&& arg0 != null && arg1 != null
							&& arg1.getX() > arg0.getX())
						keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
					else if (activeElement.getEdgeState() == 2
							&& arg0 != null && arg1 != null
							&& arg1.getX() < arg0.getX())
						keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;

					// A page-turn key returns before any child is flung. If no key applies,
					// execution falls through to the scrolling fling below.
					if (keyCode > 0) {
						theme.getPageViewer().onKeyDown(keyCode, null);
						return false;
					}
				}
			}

			// In vertical groups the Y velocity replaces the X velocity, so the loop reads a
			// single value and passes it for both axes.
			if (!activeElement.getConfig().direction
					.equalsIgnoreCase("DIR_LR"))
				velocityX = velocityY;

			for (PresetNode node : (ArrayList<PresetNode>) children) {
				if (node instanceof PageHost) {

					// For example, if the active page is not reversed and this child is, a
					// velocity of 900 becomes -900 for this child.
					float velocity = velocityX;
					if (!reversed
							&& ((PageHost) (node)).getConfig().reverse
							|| (reversed && !((PageHost) (node)).getConfig().reverse)
							)
						velocity = -velocity;

					(((PageHost) node)).getScroller().startFling(
							(int) velocity, (int) velocity, true);
				}
			}

			return false;
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
			float distanceX, float distanceY) {
		if (activeElement != null) {
			float effectiveDistance;
			if (activeElement.getConfig().direction
					.equalsIgnoreCase("DIR_LR"))
				effectiveDistance = distanceX;
			else
				effectiveDistance = distanceY;

			for (PresetNode node : (ArrayList<PresetNode>) children) {
				if (node instanceof PageHost) {
					float velocity = effectiveDistance;
					if ((reversed && !((PageHost) (node)).getConfig().reverse)
							|| (!reversed && ((PageHost) (node)).getConfig().reverse))
						velocity = -velocity;

					// computeScrollRect shifts the child's own offset by the distance and returns
					// its new bounds. Only the axis of the child's direction is taken from that
					// rectangle; the other axis spans the full page size.
					Rect rect = ((PageHost) (node))
							.computeScrollRect(velocity);
					if (((PageHost) (node)).getConfig().direction
							.equalsIgnoreCase("DIR_LR"))
						((PageHost) (node)).layoutPage(rect.left, 0, rect.right,
								((PageHost) (node)).getPageSize().height);
					else
						((PageHost) (node)).layoutPage(0, rect.top,
								((PageHost) (node)).getPageSize().width,
								rect.bottom);

				}
			}

		}

		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {

		theme.setPageMode(0);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {


	}

}
