/*
 * Lays out a current page view and up to four neighbour views (left, right, up and down), and
 * moves them in response to touch, key, fling and pinch input. At scale 1, a drag slides the
 * current page and uncovers a neighbour. On release or fling, the scroller either completes the
 * turn or springs the page back, and switchPage then moves the current id along the page links and
 * rebuilds the neighbours. When zoomed, drags pan the page inside the view through computeLayout,
 * and overshoot past an edge feeds the four overscroll glows painted in draw. The fields
 * dragOffset, pageLeft, pageTop, scale, ready and interactive carry gesture state between
 * onTouchEvent, onScroll, onFling and the key handlers, and onDown resets the drag part at each
 * touch-down.
 */
package com.telsazo.spsviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telsazo.theme.ThemeHost;
import com.common.util.LayoutUtils;
import com.telsazo.utils.OverscrollEffect;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageManager;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.statistics.StatisticsUtils;
import com.telsazo.viewer.ui.PopupActions;

import java.util.ArrayList;

// Move directions: 2 = to the right page, 4 = to the left page,
// 8 = to the upper page, 16 = to the lower page.
public class PageStandardViewer extends PageViewerBase implements
		GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	/**
	 * Drives page-turn and zoomed-fling animations. Call sites pass velocities, a direction code
	 * and a flag. The flag is true when the drag or fling passed its threshold with velocity
	 * toward the neighbour, and false when the velocity points back toward the current page.
	 * Zoomed pans pass direction 1.
	 */
	protected FlingRunnable scroller;
	/**
	 * Started by syncPager after a touch or double tap: slide(true) at scale 1, slide(false) when
	 * zoomed.
	 */
	protected ScrollRunnable animator;

	/**
	 * Signed drag offset in pixels of the unzoomed page along the chosen axis. Negative uncovers
	 * the right or lower neighbour, positive the left or upper one. onDown, switchPage and
	 * onKeyDown reset it to 0.
	 */
	int dragOffset;
	/**
	 * Top-left corner of the zoomed page relative to this view. 0 means flush with the view edge,
	 * and negative values mean the page is scrolled past it. switchPage, onKeyDown and the
	 * zoom-out to 1.0 reset both to 0.
	 */
	int pageLeft, pageTop;

	/**
	 * Overscroll glows, created together in onActivate. A non-null edgeGlowLeft is used everywhere
	 * as the test that all four exist.
	 */
	private OverscrollEffect edgeGlowLeft, edgeGlowRight, edgeGlowTop,
			edgeGlowBottom;

	/**
	 * Distance a drag must exceed to complete a page turn on release, recomputed in onDown as 5%
	 * of the current page size.
	 */
	private int swipeThresholdX = 0, swipeThresholdY = 0;

	/**
	 * Bounds for pinch zoom in onTapEvent; each new zoom factor is clamped into [1, 3].
	 */
	int minScale = 1;
	int maxScale = 3;

	/**
	 * Bit flags of the edges the zoomed page touches:
	 * 2 right, 4 left, 8 top, 16 bottom.
	 */
	private int edgeFlags = 1;
	/**
	 * Becomes true once dragPage has laid the current page out at the drag offset. Until then,
	 * each step that uncovers a neighbour also calls currentView.reset().
	 */
	private boolean moved = false;
	/**
	 * Set when a drag reaches a direction that getMoveState blocks. It makes notifyPageState fire
	 * once per pull and keeps the page from following the drag. Cleared at touch-down and when the
	 * drag reaches an open direction again.
	 */
	private boolean edgePulled = false;
	/**
	 * Accumulated overscroll per edge while zoomed, fed to the matching glow in computeLayout.
	 * Left and bottom grow positive up to 200 and 800; right and top grow negative down to -200
	 * and -800. Each restarts at 0 when its glow has finished.
	 */
	private int edgeLeftPullValue = 0, edgeRightPullValue = 0,
			edgeTopPullValue = 0, edgeBottomPullValue = 0;
	/**
	 * Last touch point, used by setZoom as the zoom anchor and updated by onTouch and pinch moves.
	 * A zero coordinate makes setZoom's divisor infinite, so that axis then gets no anchor shift.
	 */
	private float lastTouchX = 0, lastTouchY = 0;

	/**
	 * Finger spacing at the last accepted pinch step; onTapEvent compares each move against it.
	 */
	private float lastPinchDistance = 0;

	public PageStandardViewer(Context context, ThemeHost parent) {
		super(context, parent);

		scroller = new FlingRunnable(this, context);
		animator = new ScrollRunnable(this, context);
		gestureDetector = new GestureDetector(getContext(), this);

		// The glows must exist before drawing and dragging, since draw, dragPage and computeLayout
		// test them.
		onActivate();
		// Clearing will-not-draw makes the view run its own drawing, which the glow painting in
		// draw needs.
		setWillNotDraw(false);
	}

	/**
	 * Places the current page moveX or moveY pixels from its resting spot and shows the neighbour
	 * it uncovers. States 2 and 4 use the horizontal axis; 8 and 16 use the vertical axis. For
	 * example, with moveX of -100 the current page is laid out 100 px left of pageLeft, and the
	 * right neighbour starts at the current page's new right edge.
	 */
	void layoutActionViews(int state, int moveX, int moveY) {
		// 드래그에 따라 View를 배치한다. 위치를 조정할 뿐 page 내용 변경은 없다.
		if (currentView != null) {
			int imageWidth;
			int imageHeight;
			if (state == 2 || state == 4) {
				imageWidth = (int) (BookBase.getCropWidth(book.portrait) * scale);
				imageHeight = (int) (BookBase.getCropHeight(book.portrait) * scale);

				// At scale 1 the page sits at the origin offset, so the left neighbour is shifted
				// by originX as well. Zoomed, tempX stays 0 and the page uses pageLeft and pageTop
				// alone.
				int tempX = 0;
				if (scale == 1.0f) {
					tempX = originX;
				}

				if (scale == 1.0f) {
					PageView.layoutAt(currentView, pageLeft + moveX, pageTop
							+ originY, imageWidth + (pageLeft + moveX),
							imageHeight + pageTop + originY);
				} else {
					PageView.layoutAt(currentView, pageLeft + moveX, pageTop,
							imageWidth + (pageLeft + moveX), imageHeight
									+ pageTop);
				}

				// Only the neighbour on the uncovered side is shown and placed; a moveX of 0 lays
				// out the current page alone.
				if (moveX < 0) {
					// right page
					if (rightView != null) {
						setViewVisibility(rightView, View.VISIBLE);
						PageView.layoutAt(rightView, currentView.getRight(),
								originY, currentView.getRight()
										+ rightView.getActionWidth(),
								originY + rightView.getActionHeight());
					}
				} else if (moveX > 0) {
					// left page
					if (leftView != null) {
						setViewVisibility(leftView, View.VISIBLE);
						PageView.layoutAt(leftView, moveX
								- leftView.getActionWidth() + tempX, originY,
								moveX + tempX, leftView.getActionHeight()
										+ originY);
					}
				}
			} else if (state == 16 || state == 8) {

				// Keeps the current page's horizontal bounds and only shifts it by moveY,
				// recomputing the bottom from the scaled crop height.
				PageView.layoutAt(currentView, currentView.getLeft(), pageTop
						+ moveY, currentView.getRight(), (int) (pageTop + moveY
						+ (BookBase.getCropHeight(book.portrait) * scale)));

				if (moveY < 0) {
					// down page
					if (downView != null) {
						setViewVisibility(downView, View.VISIBLE);
						PageView.layoutAt(downView, originX, currentView
								.getBottom(), originX
								+ downView.getActionWidth(), currentView
								.getBottom()
								+ downView.getHeight());
					}

				} else if (moveY > 0) {
					// up page
					if (upView != null) {
						setViewVisibility(upView, View.VISIBLE);
						PageView.layoutAt(upView, originX, moveY
								- upView.getHeight() + originY, originX
								+ upView.getActionWidth(), moveY - originY);
					}
				}
			}
		}
	}

	/**
	 * Resets the origin offset on one axis before a drag along it. Horizontal zeroes originX and
	 * restores originY from savedY; vertical does the reverse. Then every existing page view and
	 * this viewer are re-laid out with that origin. Returns true only when the origin on that axis
	 * was non-zero. currentView must be non-null, because its size is read first.
	 */
	private boolean togglePage(boolean horizontal) {
		boolean needInvalidate = false;

		final int cWidth = currentView.getActionWidth();
		final int cHeight = currentView.getActionHeight();

		if (horizontal) {
			if (originX != 0) {
				originX = 0;
				originY = savedY;

				if (currentView != null) {
					PageView.layoutAt(currentView, originX, originY, cWidth,
							cHeight);
					LayoutUtils.setLinearMarginsDefault(currentView, cWidth, cHeight,
							originX, originY);
				}

				if (rightView != null) {
					LayoutUtils.setLinearMarginsDefault(rightView, cWidth, cHeight,
							originX, originY);
				}

				if (leftView != null) {
					LayoutUtils.setLinearMarginsDefault(leftView, cWidth, cHeight,
							originX, originY);
				}

				if (upView != null) {
					LayoutUtils.setLinearMarginsDefault(upView, cWidth, cHeight,
							originX, originY);
				}

				if (downView != null) {
					LayoutUtils.setLinearMarginsDefault(downView, cWidth, cHeight,
							originX, originY);
				}

				// Lays out this viewer itself and its margins with the new origin, then asks for a
				// layout pass.
				layout(originX, savedY, cWidth, cHeight);
				LayoutUtils.setRelativeMargins(PageStandardViewer.this,
						cWidth, cHeight, savedX, originY, -1);
				requestLayout();
				needInvalidate = true;
			}
		} else {
			if (originY != 0) {
				originY = 0;
				originX = savedX;

				if (currentView != null) {
					PageView.layoutAt(currentView, originX, 0, cWidth, cHeight);
					LayoutUtils.setLinearMarginsDefault(currentView, cWidth, cHeight,
							originX, 0);
				}

				if (rightView != null) {
					LayoutUtils.setLinearMarginsDefault(rightView, cWidth, cHeight,
							originX, 0);
				}

				if (leftView != null) {
					LayoutUtils.setLinearMarginsDefault(leftView, cWidth, cHeight,
							originX, 0);
				}

				if (upView != null) {
					LayoutUtils.setLinearMarginsDefault(upView, cWidth, cHeight,
							originX, 0);
				}

				if (downView != null) {
					LayoutUtils.setLinearMarginsDefault(downView, cWidth, cHeight,
							originX, 0);
				}

				layout(originX, savedY, cWidth, cHeight);
				LayoutUtils.setRelativeMargins(PageStandardViewer.this,
						cWidth, cHeight, originX, savedY, -1);
				requestLayout();
				needInvalidate = true;
			}
		}

		return needInvalidate;
	}

	/**
	 * Straight-line distance between the first two pointers; for example, points (0,0) and (30,40)
	 * give 50. The event must carry at least two pointers, which onTouchEvent checks before
	 * routing here.
	 */
	private float pointerDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * The requested zoom is not used. When ViewerFlags.enableSync is set, the page returns to
	 * scale 1.0 through setZoom; otherwise nothing changes.
	 */
	@Override
	public void setScale(float zoom) {
		if (ViewerFlags.enableSync) {
			setZoom(1.0f);
		}
	}

	/**
	 * Zoom-out path used while the fingers close. Reaching 1.0 from a larger scale restores the
	 * resting layout. Any other smaller zoom shrinks the page while keeping its scrolled fraction.
	 * Example on the vertical axis: crop height 1000, scale 2 to 1.5, pageTop -400, savedY 0. The
	 * excess drops from 1000 to 500 px, dhSpeed is -200, and the new top is -200, still 40% of the
	 * excess.
	 */
	void applyZoom(float zoom) {
		// 줌 작업을 적용한다. 페이지 위치를 조정하고, PageView.setScale()을 적용한다.
		if (currentView != null) {
			int cropW = BookBase.getCropWidth(book.portrait);
			int cropH = BookBase.getCropHeight(book.portrait);

			float screenW = cropW * zoom;
			float screenH = cropH * zoom;

			if (zoom == 1.0f && zoom < scale) {
				// Any zoomed fling is stopped before snapping back, so it cannot keep moving the
				// page after the reset.
				scroller.abort();

				originX = savedX;
				originY = savedY;

				pageLeft = 0;
				pageTop = 0;

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) currentView
						.getLayoutParams();

				PageView.layoutAt(currentView, originX, originY, cropW + originX,
						cropH + originY);

				transitioning = false;
				this.scale = 1.0f;

				currentView.setScale(zoom);
			} else {
				// The screenGap values are the page size at the old scale; scale itself is updated
				// only at the end of this branch.
				float screenGapX = cropW * scale;
				float screenGapY = cropH * scale;

				// dw and dh are how many pixels the page shrinks by; they stay 0 for zooms below
				// 1.0.
				int dw = 0;
				int dh = 0;
				if (zoom >= 1.0f) {
					dw = (int) (screenGapX - screenW);
					dh = (int) (screenGapY - screenH);
				}

				// Splits the height loss in proportion to how far the page is scrolled. If pageTop
				// and savedY are both 0, the float division by zero gives an infinite divisor,
				// dhSpeed becomes 0 and the page stays at the top.
				int dhSpeed = (int) (dh / ((float) (int) (cropH - screenGapY) / (pageTop <= 0 ? Math
						.abs(pageTop) + savedY
						: savedY - pageTop)));

				int newPy = pageTop - dhSpeed;
				int newH = (int) (newPy + screenH);

				// The top never sits lower than originY, and the bottom reaches at least the crop
				// height and originY plus the crop height, which leaves no gap under the page.
				if (newPy > originY) {
					newPy = originY;
				}

				if (newH < cropH) {
					newH = cropH;
				}

				if (newH < originY + cropH) {
					newH = originY + cropH;
				}

				// Same proportional split for the width, using pageLeft and savedX.
				int dwSpeed = (int) (dw / ((float) (int) (cropW - screenGapX) / (pageTop <= 0 ? Math
						.abs(pageLeft) + savedX
						: savedX - pageLeft)));

				int newPx = pageLeft - dwSpeed;
				int newW = (int) (newPx + screenW);

				if (newW < cropW) {
					newW = cropW;
				}

				// The left edge is kept at or left of the view's left side.
				if (newPx > 0) {
					newPx = 0;
				}

				pageLeft = newPx;
				pageTop = newPy;

				PageView.layoutAt(currentView, pageLeft, pageTop, newW, newH);
				currentView.setScale(zoom);
				scale = zoom;
			}
		}
	}

	/**
	 * Scale-1 drag; interactive selects the horizontal axis. There, the first call of a gesture
	 * only records the direction as 1 or -1 and moves nothing. Later calls subtract the finger
	 * delta, so a finger moving left makes the offset negative and uncovers the right page. Each
	 * side asks getMoveState: NONE lets the neighbour follow the page; any other state marks an
	 * edge pull, reports it once, and horizontally pulls a glow instead.
	 */
	private void dragPage(float distanceX, float distanceY) {
		// distanceX,Y 값으로 페이지를 이동시켜 준다.
		if (interactive) {
			if (dragOffset == 0) {
				if (distanceX > 0) {
					dragOffset = 1;
					return;
				}
				if (distanceX < 0) {
					dragOffset = -1;
				}
				return;
			}
			dragOffset -= (int) distanceX;
			if (dragOffset < 0) {
				PageState state = getMoveState(currentView, 2);
				if (PageState.NONE == state) {
					// The right neighbour sits just right of the dragged page. For example, crop
					// width 800, offset -100 and originX 0 put it at 700 to 1500.
					PageView.layoutAt(rightView, dragOffset
							+ BookBase.getCropWidth(book.portrait), originY,
							dragOffset + BookBase.getCropWidth(book.portrait)
									+ BookBase.getCropWidth(book.portrait),
							originY + BookBase.getCropHeight(book.portrait));
					setViewVisibility(leftView, View.INVISIBLE);
					setViewVisibility(rightView, View.VISIBLE);
					if (!moved) {
						currentView.reset();
					}
					edgePulled = false;
				} else {
					if (!edgePulled) {
						edgePulled = true;
						notifyPageState(currentPageId, state);
					}

					if (edgeGlowLeft != null) {
						// Glow strength is the offset as a fraction of the view width, and the
						// opposite glow is released so only one shows.
						edgeGlowRight.pull((float) dragOffset / getWidth());
						if (!edgeGlowLeft.isFinished()) {
							edgeGlowLeft.release();
						}
					}
				}
			} else if (dragOffset > 0) {
				PageState state = getMoveState(currentView, 4);
				if (PageState.NONE == state) {
					PageView.layoutAt(leftView, dragOffset
							- BookBase.getCropWidth(book.portrait) + originX, originY,
							dragOffset + originX, originY
									+ BookBase.getCropHeight(book.portrait));
					setViewVisibility(rightView, View.INVISIBLE);
					setViewVisibility(leftView, View.VISIBLE);
					if (!moved) {
						currentView.reset();
					}
					edgePulled = false;
				} else {
					if (!edgePulled) {
						edgePulled = true;
						notifyPageState(currentPageId, state);
					}

					if (edgeGlowLeft != null) {
						edgeGlowLeft.pull((float) dragOffset / getWidth());
						if (!edgeGlowRight.isFinished()) {
							edgeGlowRight.release();
						}
					}
				}
			} else {
				setViewVisibility(leftView, View.INVISIBLE);
				setViewVisibility(rightView, View.INVISIBLE);
				dragOffset = 0;
			}

			// While pulled against a blocked edge the page stays put; only the glow keeps
			// animating.
			if (edgePulled) {
				if (edgeGlowLeft != null) {
					if (!edgeGlowLeft.isFinished()
							|| !edgeGlowRight.isFinished()) {
						invalidate();
					}
				}
				return;
			}
			// Otherwise the current page follows the offset from its origin.
			PageView.layoutAt(currentView, dragOffset + originX, originY,
					dragOffset + BookBase.getCropWidth(book.portrait) + originX,
					originY + BookBase.getCropHeight(book.portrait));
		} else {
			// Vertical drags have no direction-recording first step and no glow; a blocked edge
			// just stops the page.
			dragOffset -= (int) distanceY;
			if (dragOffset < 0) {
				PageState state = getMoveState(currentView, 16);
				if (PageState.NONE == state) {
					setViewVisibility(upView, View.INVISIBLE);
					setViewVisibility(downView, View.VISIBLE);
					// The lower neighbour sits directly below the dragged page, one crop height
					// further down.
					PageView.layoutAt(downView, originX, dragOffset
							+ BookBase.getCropHeight(book.portrait), originX
							+ BookBase.getCropWidth(book.portrait), dragOffset
							+ BookBase.getCropHeight(book.portrait)
							+ BookBase.getCropHeight(book.portrait));
					if (!moved) {
						currentView.reset();
					}
					edgePulled = false;
				} else {
					if (!edgePulled) {
						edgePulled = true;
						notifyPageState(currentPageId, state);
					}
				}
			} else if (dragOffset > 0) {
				PageState state = getMoveState(currentView, 8);
				if (PageState.NONE == state) {
					setViewVisibility(downView, View.INVISIBLE);
					setViewVisibility(upView, View.VISIBLE);
					PageView.layoutAt(upView, originX, dragOffset
							- BookBase.getCropHeight(book.portrait), originX
							+ BookBase.getCropWidth(book.portrait), dragOffset);
					if (!moved) {
						currentView.reset();
					}
					edgePulled = false;
				} else {
					if (!edgePulled) {
						edgePulled = true;
						notifyPageState(currentPageId, state);
					}
				}
			} else {
				setViewVisibility(upView, View.INVISIBLE);
				setViewVisibility(downView, View.INVISIBLE);
				dragOffset = 0;
			}

			if (edgePulled) {
				return;
			}

			PageView.layoutAt(currentView, originX, dragOffset + originY,
					originX + BookBase.getCropWidth(book.portrait), dragOffset
							+ originY + BookBase.getCropHeight(book.portrait));
		}

		invalidate();
		// Reached only when the page actually moved, since the early returns above skip it while
		// an edge is pulled.
		moved = true;
	}

	/**
	 * Pans the zoomed page: computeLayout clamps the new bounds and feeds the glows, then the page
	 * is laid out there and told its bounds changed.
	 */
	private void scrollZoomed(float distanceX, float distanceY) {
		// Zoom 된 상태에서 이동할 때 호출되는 부분이다.
		Rect rect = computeLayout(distanceX, distanceY);

		PageView.layoutAt(currentView, rect.left, rect.top, rect.right,
				rect.bottom);

		currentView.onBoundsChanged(false, rect.left, rect.top, rect.right,
				rect.bottom);
	}

	/**
	 * Switches to the neighbour page in the given direction and rebuilds the
	 * surrounding views. 32 keeps the current page and only resets the layout.
	 */
	synchronized void switchPage(int direction) {
		// Views still in recycleList after collecting the new page's views are recycled and
		// removed. The list is cleared before and after, so it holds nothing between calls.
		if (currentView != null) {
			// Kept so it can be laid out back at 0,0 with the new page's size after the neighbours
			// are rebuilt.
			PageView previousView = currentView;
			if (direction == 2 || direction == 4) {
				if (direction == 2) {
					// The current page id moves along the old page's link, and updateNeighbors is
					// then called with the new id.
					currentPageId = currentView.pageInfo.rightLink;
				} else if (direction == 4) {
					currentPageId = currentView.pageInfo.leftLink;
				}
				recycleList.clear();
				updateNeighbors(currentPageId);
				for (View view : (ArrayList<View>) recycleList) {
					((PopupActions) view).reloadPages();
					removeView(view);
				}
				recycleList.clear();
				// Both horizontal neighbours are hidden after the turn.
				setViewVisibility(rightView, View.INVISIBLE);
				setViewVisibility(leftView, View.INVISIBLE);
			} else if (direction == 16 || direction == 8) {
				if (direction == 16) {
					currentPageId = currentView.pageInfo.downLink;
				} else if (direction == 8) {
					currentPageId = currentView.pageInfo.upLink;
				}
				recycleList.clear();
				updateNeighbors(currentPageId);
				for (View view : (ArrayList<View>) recycleList) {
					((PopupActions) view).reloadPages();
					removeView(view);
				}
				recycleList.clear();
				setViewVisibility(upView, View.INVISIBLE);
				setViewVisibility(downView, View.INVISIBLE);
			}

			// Any neighbour slot left empty while the page has a link in that direction is loaded
			// and placed just outside the current page. The left one ends at originX, and the
			// right one starts at originX plus the page width.
			if (leftView == null && currentView.pageInfo.leftLink != null) {
				leftView = loadPage(currentView.pageInfo.leftLink);
				PageView.layoutAt(leftView, -leftView.getActionWidth() + originX,
						originY, originX, leftView.getActionHeight() + originY);
				addView(leftView);
			}

			if (rightView == null && currentView.pageInfo.rightLink != null) {
				rightView = loadPage(currentView.pageInfo.rightLink);
				PageView.layoutAt(rightView, currentView.getActionWidth()
						+ originX, originY, currentView.getActionWidth()
						+ rightView.getActionWidth() + originX,
						rightView.getActionHeight() + originY);
				addView(rightView);
			}

			if (upView == null && currentView.pageInfo.upLink != null) {
				upView = loadPage(currentView.pageInfo.upLink);
				PageView.layoutAt(upView, originX,
						-upView.getActionHeight() + originY, originX + upView.getActionWidth(), originY);
				addView(upView);
			}

			if (downView == null && currentView.pageInfo.downLink != null) {
				downView = loadPage(currentView.pageInfo.downLink);
				PageView.layoutAt(downView, originX, currentView.getActionHeight()
						+ originY, originX + downView.getActionWidth(), currentView.getActionHeight()
						+ downView.getActionHeight() + originY);
				addView(downView);
			}

			// Direction 32 skips all page-entry work: no timer, visibility change, listeners,
			// statistics or refresh.
			if (direction != 32) {
				setSwitchTimer(switchTimerEnabled);
				setViewVisibility(currentView, View.VISIBLE);
				currentView.bringToFront();
				originY = savedY;
				originX = savedX;
				// A page with no entry in pageLoaded counts as enabled.
				needsLayout = (Boolean) pageLoaded.get(currentPageId);
				if (needsLayout == null) {
					needsLayout = true;
				}
				if (animateEnabled) {
					LayoutUtils.setRelativeRule(this, -1, -1, -1);
				}
				// The debug log prefix follows the current page id.
				com.common.util.log.DebugLog.prefix = currentPageId;
				selectedPageNum = currentView.pageInfo.index;
				StatisticsUtils.enterPage(selectedPageNum, currentPageId);
				if (pageSelectedListener != null) {
					pageSelectedListener.onPageReady(currentView, currentPageId,
							currentView.pageInfo.index);
				}
				if (actionScrapListener != null) {
					actionScrapListener.onPath(currentPageId);
				}
				popup = null;
			}

			PageView.layoutAt(previousView, 0, 0, currentView.getActionWidth(),
					currentView.getActionHeight());
			LayoutUtils.setLinearMarginsDefault(currentView, currentView.getActionWidth(),
					currentView.getActionHeight(), originX, originY);
			transitioning = false;
			if (direction != 32) {
				postRefresh();
			}
			// Drag and zoom positions restart at 0 for the page now current.
			dragOffset = 0;
			pageLeft = 0;
			pageTop = 0;
		}
	}

	/**
	 * Applies a zoomed scroll delta and clamps the result to the view. An axis scrolls only if the
	 * scaled page is larger than the view on it. Overshoot past an edge is undone and turned into
	 * a glow pull. The first pull after a glow finishes calls onPageFailed with that edge's
	 * direction code. Example: view 1000, page 1600, pageLeft -500 and distanceX 200 give -700,
	 * whose right edge at 900 is inside the view. pageLeft is clamped to -600 and the right pull
	 * adds -200.
	 */
	final Rect computeLayout(float distanceX, float distanceY) {

		Rect rect = new Rect();
		final int pL = pageLeft;
		final int pT = pageTop;
		final int width = (int) (BookBase.getCropWidth(book.portrait) * scale);
		final int height = (int) (BookBase.getCropHeight(book.portrait) * scale);

		if (width > viewWidth) {
			pageLeft -= (int) distanceX;
		}

		if (height > viewHeight) {
			pageTop -= (int) distanceY;
		}

		// Past the left edge, the overshoot is added to the pull and pageLeft goes back to its
		// value from before this call.
		if (pageLeft > 0) {
			Log.e("PageStandardViewer", "zoomScrollComputeLayout = 1");
			if (edgeGlowLeft != null) {
				if (edgeGlowLeft.isFinished()) {
					edgeLeftPullValue = 0;
					if (pageSelectedListener != null) {
						pageSelectedListener.onPageFailed(currentPageId, 4);
					}
				}
				edgeLeftPullValue += pageLeft - pL;
				pageLeft = pL;

				// limit of the left edge pull value
				edgeLeftPullValue = Math.min(edgeLeftPullValue, 200);
				edgeGlowLeft.pull((float) edgeLeftPullValue / getWidth());
				if (!edgeGlowRight.isFinished()) {
					edgeGlowRight.release();
				}
			} else {
				pageLeft = pL;
			}
		}
		rect.left = pageLeft;

		// Past the top edge, the overshoot is subtracted from the top pull and pageTop goes back
		// to its earlier value.
		if (pageTop > 0) {
			if (edgeGlowLeft != null) {
				edgePulled = true;
				if (edgeGlowTop.isFinished()) {
					edgeTopPullValue = 0;
					if (pageSelectedListener != null) {
						pageSelectedListener.onPageFailed(currentPageId, 8);
					}
				}

				edgeTopPullValue -= pageTop - pT;
				pageTop = pT;

				// limit of the top edge pull value
				edgeTopPullValue = Math.max(edgeTopPullValue, -800);
				edgeGlowTop.pull((float) edgeTopPullValue / getHeight());
				if (!edgeGlowBottom.isFinished()) {
					edgeGlowBottom.release();
				}
			} else {
				pageTop = pT;
			}
		}
		rect.top = pageTop;

		// Right edge inside the view: the page's right edge is pinned to the view's right side.
		if (rect.left + width < viewWidth) {

			if (edgeGlowLeft != null) {
				edgePulled = true;
				if (edgeGlowRight.isFinished()) {
					edgeRightPullValue = 0;
					if (pageSelectedListener != null) {
						pageSelectedListener.onPageFailed(currentPageId, 2);
					}
				}
				edgeRightPullValue += pageLeft - pL;
				pageLeft = rect.left = viewWidth - width;

				// limit of the right edge pull value
				edgeRightPullValue = Math.max(edgeRightPullValue, -200);
				Log.e("PageStandardViewer", "zoomScrollComputeLayout 3 mEdgeRightPullValue = "
						+ edgeRightPullValue);
				edgeGlowRight.pull((float) edgeRightPullValue / getWidth());
				if (!edgeGlowLeft.isFinished()) {
					edgeGlowLeft.release();
				}
			} else {
				pageLeft = rect.left = viewWidth - width;
			}
		}
		rect.right = rect.left + width;

		// The bottom is pinned only when the page top is above the view top, so a page already
		// starting at or below the top stays in place.
		if (rect.top < 0 && rect.top + height < viewHeight) {
			Log.e("PageStandardViewer", "zoomScrollComputeLayout = 4");
			if (edgeGlowLeft != null) {
				edgePulled = true;
				if (edgeGlowBottom.isFinished()) {
					edgeBottomPullValue = 0;
					if (pageSelectedListener != null) {
						pageSelectedListener.onPageFailed(currentPageId, 16);
					}
				}
				edgeBottomPullValue -= pageTop - pT;
				pageTop = rect.top = viewHeight - height;

				// limit of the bottom edge pull value
				edgeBottomPullValue = Math.min(edgeBottomPullValue, 800);
				edgeGlowBottom.pull((float) edgeBottomPullValue / getHeight());
				if (!edgeGlowTop.isFinished()) {
					edgeGlowTop.release();
				}
			} else {
				pageTop = rect.top = viewHeight - height;
			}
		}
		rect.bottom = rect.top + height;
		// The clamped rectangle becomes the stored page position.
		pageLeft = rect.left;
		pageTop = rect.top;

		// A redraw is requested only while some glow is still animating.
		if (edgePulled) {
			if (edgeGlowLeft != null) {
				if (!edgeGlowLeft.isFinished() || !edgeGlowRight.isFinished()
						|| !edgeGlowTop.isFinished()
						|| !edgeGlowBottom.isFinished()) {
					invalidate();
				}
			}
			return rect;
		}

		return rect;
	}

	private void syncPager() {
		// Refreshing pager layout.
		if (scale == 1.0f) {
			animator.slide(true);
		} else {
			animator.slide(false);
		}
	}

	/**
	 * Creates the edge glow effects once.
	 */
	@Override
	public void onActivate() {
		if (edgeGlowLeft == null) {
			edgeGlowLeft = new OverscrollEffect(getContext());
			edgeGlowRight = new OverscrollEffect(getContext());
			edgeGlowTop = new OverscrollEffect(getContext());
			edgeGlowBottom = new OverscrollEffect(getContext());
		}
	}

	public void setZoom(float zoom) {
		if (currentView != null) {
			// Going back to 1.0 stops any zoomed fling; starting a zoom from 1.0 restores the
			// saved origin first.
			if (zoom == 1.0f) {
				if (scale != zoom) {
					currentView.setScale(zoom);
				}
				scroller.abort();
			} else if (scale == 1.0f) {
				originX = savedX;
				originY = savedY;

				if (animateEnabled) {
					LayoutUtils.setRelativeRule(this, -1, -1, -1);
				}
			}

			// Sets an absolute zoom anchored at lastTouchX and lastTouchY, used both when fingers
			// spread and to reset to 1.0. Growth on each axis is split so the share added left of
			// the page equals the touch's share of the crop size. Example: crop width 800, view
			// 800, scale 1 to 1.5, touch x 400, pageLeft 0. The page grows 400 px, xzoom is 200,
			// pageLeft becomes -200, and the touched page point stays at x 400.
			int cropW = BookBase.getCropWidth(book.portrait);
			int cropH = BookBase.getCropHeight(book.portrait);
			int xzoom = 0;
			int yzoom = 0;

			float screenW = cropW * zoom;
			float screenH = cropH * zoom;

			float originGap = 0.0f;
			float ygap = 0.0f;
			// When the scaled page is narrower than the view, part of the centring gap is applied,
			// capped by originX and halved. For example, view 1000, page 800 and originX 40 give
			// 20.
			if (screenW < viewWidth) {

				float wg = (viewWidth - screenW) / 2;
				originGap = wg > originX ? originX : wg;
				originGap /= 2;
			}

			if (screenH < viewHeight) {
				float hg = (viewHeight - screenH) / 2;
				ygap = hg > originY ? originY : hg;
				ygap /= 2;
			}

			float xpage = cropW / lastTouchX;
			float ypage = cropH / lastTouchY;

			if (zoom >= 1.0f) {
				xzoom = (int) ((screenW - (cropW * scale)) / xpage);
				yzoom = (int) ((screenH - (cropH * scale)) / ypage);
			}

			int px = pageLeft - xzoom;
			int py = pageTop - yzoom;

			// The page's left and top are not allowed to start right of or below the view's edges.
			if (px > 0) {
				px = 0;
			}

			if (py > 0) {
				py = 0;
			}

			int width = (int) (px + screenW);
			int height = (int) (py + screenH);

			// apply translation gap
			if (zoom == 1.0f) {
				// initialize to default zoom, setScale(1.0f)
				px = 0;
			} else if (originGap != 0.0f) {
				// set translation gap in width
				px += originGap;
				width += originGap;
			} else if (width < viewWidth) {

				// A page wider than the view with its right edge inside is pinned to the right. A
				// narrower page is centred; for example, view 1000 and page 800 at px 0 move to px
				// 100.
				if (screenW > viewWidth) {
					px = (int) (viewWidth - screenW);
				} else {
					px += (viewWidth - width) / 2;
				}

				width = (int) (px + screenW);
			}

			if (zoom == 1.0f) {
				py = 0;
			} else if (ygap != 0.0f) {
				// set translation gap in height
				py += ygap;
				height = (int) (py + screenH);

				// After adding the gap the page must still reach the view bottom; otherwise it is
				// pulled up to end there.
				if (height < viewHeight) {
					height = viewHeight;
					py = (int) (height - screenH);
				}
			} else if (height < viewHeight) {
				if (screenH > viewHeight) {
					py = (int) (viewHeight - screenH);
				} else {
					py += (viewHeight - height) / 2;
				}

				height = (int) (py + screenH);
			}

			pageLeft = px;
			pageTop = py;

			// At 1.0 the page is laid out at the origin with its unscaled crop size; other zooms
			// use the computed bounds.
			if (zoom == 1.0f) {
				PageView.layoutAt(currentView, pageLeft + originX, pageTop
						+ originY, originX + cropW, originY + cropH);
			} else {
				PageView.layoutAt(currentView, pageLeft, pageTop, width,
						height);
			}

			currentView.setScale(zoom);
			scale = zoom;

		}
	}

	@Override
	public void dragBy(float distanceX, float distanceY) {
		// A programmatic drag goes through the scroll handler with no events; onScroll does not
		// read them.
		onScroll(null, null, distanceX, distanceY);
	}

	/**
	 * On Play PageChanged
	 * 
	 * @param keyCode
	 *            The key code.
	 */
	@Override
	public void onPageChanged(int keyCode) {
		// Settles a drag the way a touch release does, only at scale 1. Horizontally, a DPAD_RIGHT
		// or DPAD_LEFT key completes the turn even below the threshold; vertically only the
		// threshold counts. Velocity ±8000 with true finishes a turn, and the reversed velocity
		// with false returns to the current page. If the direction is blocked, the page snaps back
		// to the origin.
		layoutLocked = false;

		if (transitioning) {
			ready = false;
			interactive = true;
		}

		if (scale == 1.0f) {
			if (interactive) { // 다음장 또는 이전장으로 넘기고 있다가...
				if ((dragOffset < 0)
						&& (Math.abs(dragOffset) > swipeThresholdX || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
						&& (PageState.NONE == getMoveState(currentView, 2))) {

					scroller.start(-8000, 0, 2, true);
				} else if ((dragOffset > 0)
						&& (Math.abs(dragOffset) > swipeThresholdX || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
						&& (PageState.NONE == getMoveState(currentView, 4))) {

					scroller.start(8000, 0, 4, true);
				} else if ((dragOffset < 0)
						&& (PageState.NONE == getMoveState(currentView, 2))) {

					scroller.start(8000, 0, 2, false);
				} else if ((dragOffset > 0)
						&& (PageState.NONE == getMoveState(currentView, 4))) {

					scroller.start(-8000, 0, 4, false);
				} else {
					PageView.layoutAt(currentView, originX, originY,
							BookBase.getCropWidth(book.portrait) + originX,
							BookBase.getCropHeight(book.portrait) + originY);
				}
			} else {
				if ((dragOffset < 0)
						&& (Math.abs(dragOffset) > swipeThresholdY)
						&& (PageState.NONE == getMoveState(currentView, 16))) {

					scroller.start(0, -8000, 16, true);
				} else if ((dragOffset > 0)
						&& (Math.abs(dragOffset) > swipeThresholdY)
						&& (PageState.NONE == getMoveState(currentView, 8))) {

					scroller.start(0, 8000, 8, true);
				} else if ((dragOffset < 0)
						&& (PageState.NONE == getMoveState(currentView, 16))) {

					scroller.start(0, 8000, 16, false);
				} else if ((dragOffset > 0)
						&& (PageState.NONE == getMoveState(currentView, 8))) {

					scroller.start(0, -8000, 8, false);
				} else {
					PageView.layoutAt(currentView, originX, originY,
							BookBase.getCropWidth(book.portrait) + originX,
							BookBase.getCropHeight(book.portrait) + originY);
				}
			}
		}
		ready = false;
		interactive = true;
	}

	/**
	 * On touched.
	 */
	@Override
	public void onTouch(MotionEvent event) {
		// Acts only while sync is enabled, the page accepts touches and the toolbar is not in
		// keyguard mode. The touch point then becomes the anchor for the next setZoom.
		if (ViewerFlags.enableSync && currentView != null
				&& currentView.touchEnabled && !toolbar.isKeyguardMode()) {
			toolbar.hideOverlay();

			lastTouchX = event.getX();
			lastTouchY = event.getY();
			syncPager();
		}
	}

	/**
	 * On Load book.
	 * 
	 * @param manager
	 *            The book manager.
	 * @param scale
	 *            The scale of book.
	 */
	@Override
	public void loadBook(PageManager manager, float scale) {
		// Stops any running fling before the base class loads the new book.
		scroller.abort();

		super.loadBook(manager, scale);
	}

	/**
	 * Begins a drag.
	 */
	@Override
	public void beginDrag() {
		// Beginning a drag resets the drag state as a touch-down would.
		onDown(null);
	}

	@Override
	protected void onPageTurn(int direction) {
		// The scroller is marked running first; a turn starts only if getMoveState returns NONE
		// for that direction.
		scroller.running = true;
		if (direction == 4 && PageState.NONE == getMoveState(currentView, 4)) {
			scroller.start(8000, 0, 4, true);
		} else if (direction == 2
				&& PageState.NONE == getMoveState(currentView, 2)) {
			scroller.start(-8000, 0, 2, true);
		} else if (direction == 16 && PageState.NONE == getMoveState(currentView, 16)) {
			scroller.start(0, -8000, 16, true);
		} else if (direction == 8
				&& PageState.NONE == getMoveState(currentView, 8)) {
			scroller.start(0, 8000, 8, true);
		}
	}

	/**
	 * Handles the pinch zoom gesture.
	 * 
	 * @param event
	 *            The motion event.
	 * @return Whether the event was handled.
	 */
	@Override
	public boolean onTapEvent(MotionEvent event) {
		boolean score = false;

		if (currentView != null && currentView.touchEnabled
				&& !toolbar.isKeyguardMode()) {
			int action = event.getAction();
			float distance = pointerDistance(event);
			// Actions above 255 carry a pointer index in their upper bits. Here they only set the
			// baseline distance, and the event is consumed.
			if (action > 255) {
				// second pointer down
				if (action == 261) {
					lastPinchDistance = distance;
				}
				score = true;
			} else {
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					lastPinchDistance = distance;
					// A pending ready state is cleared and the layout is reset in place with
					// switchPage(32), which keeps the current page.
					if (isReady()) {
						ready = false;
						switchPage(32);
						layoutLocked = false;
					}
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// Each accepted step needs at least 6 px of change in finger spacing; the zoom
					// then moves by difference/18 and is clamped to [minScale, maxScale]. For
					// example, spreading by 54 px gives a difference of 9 and +0.5 zoom. Smaller
					// changes leave lastPinchDistance alone, so they add up across moves.
					float difference = (distance - lastPinchDistance) / 6.0f;
					if (Math.abs(difference) >= 1.0f) {
						lastPinchDistance = distance;
						float zoom =
								scale + (difference / 18.0f) <= (float) minScale ? (float) minScale : (scale + (difference / 18.0f)) > (float) maxScale ? (float) maxScale : (scale + (difference / 18.0f));

						if (zoom != scale) {
							lastTouchX = event.getX();
							lastTouchY = event.getY();
							// Zooming in goes through setZoom, anchored at the fingers; zooming
							// out goes through applyZoom, which keeps the scrolled fraction.
							if (zoom > scale) {
								setZoom(zoom);
							} else {
								applyZoom(zoom);
							}
							invalidate();
						}
					}
					break;
				}
				default:
					break;
				}
				score = true;
			}
		}

		return score;
	}

	@Override
	protected void postRefresh() {
		super.postRefresh();
	}

	@Override
	public void draw(Canvas canvas) {
		// The glows are painted after the pages so they appear on top.
		super.draw(canvas);
		if (edgeGlowLeft != null) {
			final int scrollX = dragOffset;
			final int scrollY = pageTop;
			final int width = getWidth();
			final int height = getHeight();

			// left edge
			if (!edgeGlowLeft.isFinished()) {
				// The canvas is rotated so each glow, drawn along its own top edge, lies on the
				// matching view edge; for that reason left and right swap width and height.
				final int restoreCount = canvas.save();
				canvas.rotate(270);
				canvas.translate(-height, 0);
				edgeGlowLeft.setSize(height, width);
				// A true result means the glow is still animating, so another frame is requested.
				if (edgeGlowLeft.draw(canvas)) {
					invalidate();
				}
				canvas.restoreToCount(restoreCount);
			}

			if (!edgeGlowRight.isFinished()) {
				final int restoreCount = canvas.save();
				canvas.rotate(90);
				canvas.translate(0, -width);
				edgeGlowRight.setSize(height, width);
				if (edgeGlowRight.draw(canvas)) {
					invalidate();
				}
				canvas.restoreToCount(restoreCount);
			}

			if (!edgeGlowTop.isFinished()) {
				final int restoreCount = canvas.save();
				canvas.translate(0, 0);
				edgeGlowTop.setSize(width, height);
				if (edgeGlowTop.draw(canvas)) {
					invalidate();
				}
				canvas.restoreToCount(restoreCount);
			}

			if (!edgeGlowBottom.isFinished()) {
				final int restoreCount = canvas.save();
				// Rotating by 180 and shifting by the view size puts the top-edge glow on the
				// bottom edge.
				canvas.rotate(180);
				canvas.translate(-width, -height);
				edgeGlowBottom.setSize(width, height);
				if (edgeGlowBottom.draw(canvas)) {
					invalidate();
				}
				canvas.restoreToCount(restoreCount);
			}
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		// A double tap acts as a sync touch and is always consumed.
		onTouch(event);
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		dragOffset = 0;
		// A drag counts as a page turn once it passes 5% of the page size, for example 40 px on an
		// 800 px page. This dereferences currentView, so it must be set before beginDrag or
		// touch-down.
		swipeThresholdX = (int) (currentView.getActionWidth() * 0.05);
		swipeThresholdY = (int) (currentView.getActionHeight() * 0.05);
		// Each gesture starts with no movement and no edge pull.
		moved = false;
		edgePulled = false;

		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// sideBoundary means a zoomed fling should turn the page instead of panning it.
		boolean sideBoundary = false;
		PageState state = PageState.NONE;
		// When zoomed and touching at least one edge, a fling toward that edge turns the page if
		// getMoveState allows it; otherwise the state of the touched edge is reported and the
		// fling pans. velocityX < 0 (finger moving left) aims at the right page, 2, and velocityY
		// < 0 aims at the lower page, 16.
		if (scale != 1.0f && edgeFlags != 1) {
			if (interactive) {
				if ((velocityX < 0 && (edgeFlags & 2) == 2 && PageState.NONE == getMoveState(
						currentView, 2))
						|| (velocityX > 0 && (edgeFlags & 4) == 4 && PageState.NONE == getMoveState(
								currentView, 4))) {
					sideBoundary = true;
				} else {
					if ((edgeFlags & 2) == 2) {
						state = getMoveState(currentView, 2);
					} else if ((edgeFlags & 4) == 4) {
						state = getMoveState(currentView, 4);
					}

					notifyPageState(currentPageId, state);
				}
			} else
				// !interactive
				if ((velocityY < 0 && (edgeFlags & 16) == 16 && PageState.NONE == getMoveState(currentView,
						16))
						|| (velocityY > 0 && (edgeFlags & 8) == 8 && PageState.NONE == getMoveState(
								currentView, 8))) {
					sideBoundary = true;
				} else {
					if ((edgeFlags & 16) == 16) {
						state = getMoveState(currentView, 16);
					} else if ((edgeFlags & 8) == 8) {
						state = getMoveState(currentView, 8);
					}

					notifyPageState(currentPageId, state);
				}
		}

		// Zoomed flings that do not turn pages pan the page with the raw velocity and direction 1.
		if (!sideBoundary && scale != 1.0f) {
			scroller.start((int) velocityX, (int) velocityY, 1, false);
		} else {
			if (interactive) {
				// At scale 1, a horizontal fling turns the page only at 500 px/s or more and when
				// it is not mostly vertical, with its speed set to ±8000. Vertical flings only
				// need 500 px/s.
				if (Math.abs(velocityX) < 500 || Math.abs(velocityX) < Math.abs(velocityY)) {

				} else {
					float speedX = velocityX <= 0 ? -8000 : 8000;
					if (speedX < 0
							&& PageState.NONE == getMoveState(currentView,
									2)) {
						scroller.start((int) speedX, 0, 2, true);
					} else if (speedX > 0
							&& PageState.NONE == getMoveState(currentView,
									4)) {
						scroller.start((int) speedX, 0, 4, true);
					}
				}
			} else {
				float speedY = velocityY <= 0 ? -8000 : 8000;
				if (Math.abs(velocityY) < 500) {

				} else {
					if (speedY < 0
							&& PageState.NONE == getMoveState(currentView,
									16)) {
						scroller.start(0, (int) speedY, 16, true);
					} else if (speedY > 0
							&& PageState.NONE == getMoveState(currentView,
									8)) {
						scroller.start(0, (int) speedY, 8, true);
					}
				}
			}
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are swallowed during a transition or when there is no page.
		if (transitioning || currentView == null) {
			return true;
		}

		scroller.cancel();
		// Recomputes which edges the zoomed page touches. Left (4) is checked before top (8), and
		// right (2) before bottom (16), so at most one of each pair is set. Example: pageLeft 0,
		// right edge beyond the view and bottom inside it give 1|4|16 = 21.
		edgeFlags = 1;
		if (scale != 1.0f) {
			if (pageLeft >= 0) {
				edgeFlags |= 4;
			} else {
				if (pageTop >= 0) {
					edgeFlags |= 8;
				}
			}

			if (currentView.getRight() <= viewWidth) {
				edgeFlags |= 2;
			} else {
				if (currentView.getBottom() <= viewHeight) {
					edgeFlags |= 16;
				}
			}
		} else {
			// At scale 1 the origin is reset for the key's axis: left and right keys use the
			// horizontal axis, any other key the vertical one.
			if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT
					&& keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
				togglePage(false);
			} else {
				togglePage(true);
			}
		}

		// Drag and zoom positions restart at 0 before the base class handles the key.
		dragOffset = 0;
		pageLeft = 0;
		pageTop = 0;

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// The first scroll of a gesture fixes its axis. interactive is true when the horizontal
		// delta is larger, and ties count as vertical.
		if (!ready) {
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				interactive = true;
			} else {
				interactive = false;
			}

			ready = true;

			// If togglePage had to move the origin, the saved offset is folded into dragOffset and
			// this event only performs that relayout.
			if ((scale == 1.0f) && togglePage(interactive)) {
				if (interactive) {
					dragOffset += savedX;
				} else {
					dragOffset += savedY;
				}

				return true;
			}
		}

		if (scale == 1.0f) {
			dragPage(distanceX, distanceY);
		} else {
			scrollZoomed(distanceX, distanceY);
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		// While popupClosed is false, a confirmed single tap sets the toolbar page mode to 0.
		if (!popupClosed) {
			toolbar.setPageMode(0);
			popupClosed = false;
		}

		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled viewer consumes touches without acting on them.
		if (!this.isEnabled()) {
			return true;
		}
		// Two fingers pinch-zoom the page.
		if (event.getPointerCount() > 1) {
			return onTapEvent(event);
		}

		boolean score = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touch-down locks the layout so later moves reach the gesture detector, cancels any
			// fling, and recomputes the touched-edge flags as onKeyDown does. The event then
			// reaches onDown through the detector below.
			layoutLocked = true;
			scroller.cancel();
			edgePulled = false;
			edgeFlags = 1;
			if (scale != 1.0f) {
				if (pageLeft >= 0) {
					edgeFlags |= 4;
				} else {
					if (pageTop >= 0) {
						edgeFlags |= 8;
					}
				}

				if (currentView.getRight() <= viewWidth) {
					edgeFlags |= 2;
				} else {
					if (currentView.getBottom() <= viewHeight) {
						edgeFlags |= 16;
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// With the page at x 0 and the lock already cleared, for example by onPageChanged or a
			// pinch touch-down, a release only resets the gesture flags.
			if (currentView != null && currentView.getLeft() == 0) {
				if (!layoutLocked || event.getPointerCount() > 1) {
					ready = false;
					interactive = true;
					return score;
				}
			}

			// The release goes to the detector first, so a fling can start before the drag is
			// settled below.
			boolean handled = gestureDetector.onTouchEvent(event);
			layoutLocked = false;
			if (transitioning) {
				ready = false;
				interactive = true;
				return handled;
			}

			// Settles a scale-1 drag. Past the threshold it completes the turn; otherwise it
			// returns with reversed velocity. A blocked horizontal drag snaps back to the origin.
			if (scale == 1.0f) {
				if (interactive) {
					if ((dragOffset < 0)
							&& (swipeThresholdX < Math.abs(dragOffset))
							&& (PageState.NONE == getMoveState(currentView,
									2))) {

						scroller.start(-8000, 0, 2, true);
					} else if ((dragOffset > 0)
							&& (swipeThresholdX < Math.abs(dragOffset))
							&& (PageState.NONE == getMoveState(currentView,
									4))) {

						scroller.start(8000, 0, 4, true);
					} else if ((dragOffset < 0)
							&& (PageState.NONE == getMoveState(currentView,
									2))) {

						scroller.start(8000, 0, 2, false);
					} else if ((dragOffset > 0)
							&& (PageState.NONE == getMoveState(currentView,
									4))) {

						scroller.start(-8000, 0, 4, false);
					} else {
						int tmpWidth = BookBase.getCropWidth(book.portrait);
						int tmpHeight = BookBase.getCropHeight(book.portrait);
						PageView.layoutAt(currentView, originX, originY,
								tmpWidth + originX, tmpHeight + originY);
					}
				} else {
					if ((dragOffset < 0)
							&& (swipeThresholdY < Math.abs(dragOffset))
							&& (PageState.NONE == getMoveState(currentView,
									16))) {

						scroller.start(0, -8000, 16, true);
					} else if ((dragOffset > 0)
							&& (swipeThresholdY < Math.abs(dragOffset))
							&& (PageState.NONE == getMoveState(currentView,
									8))) {

						scroller.start(0, 8000, 8, true);
					} else if ((dragOffset < 0)
							&& (PageState.NONE == getMoveState(currentView,
									16))) {

						scroller.start(0, 8000, 16, false);
					} else if ((dragOffset > 0)
							&& (PageState.NONE == getMoveState(currentView,
									8))) {

						scroller.start(0, -8000, 8, false);
					}
				}
			}

			// Release the drag.
			if (edgeGlowLeft != null) {
				edgeGlowLeft.release();
				edgeGlowRight.release();
			}

			// The gesture ends not ready and set back to the horizontal axis, so the next onScroll
			// picks its axis afresh.
			ready = false;
			interactive = true;
			return score;
		}
		default:
			break;
		}

		// Moves and other actions reach the detector only while a touch-down lock is held.
		if (layoutLocked) {
			score = gestureDetector.onTouchEvent(event);
		}
		return score;
	}
}
