/*
 * Hosts the pages of a PageManager book as child views and moves between them along each page's
 * left, right, up and down links. A selection goes through selectPage. The old current view and
 * its four neighbours are sorted by updateNeighbors into the new neighbour slots or a recycle
 * list. Missing neighbours are then built through loadPage, and the new page slides in from the
 * side its sortOrder and groupIndex place it. Key presses and relative selections both pass
 * through getMoveState, which allows a turn only when the target and its own links are loaded, and
 * then hand the direction to onPageTurn. The transitioning flag blocks new selections while a
 * slide runs.
 */
package com.telsazo.spsviewer;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.util.LayoutUtils;
import com.common.util.Size;
import com.common.util.log.DebugChecker;
import com.common.util.log.DebugLog;
import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.statistics.StatisticsUtils;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.ThemeLoader;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageManager;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.viewer.cache.BookPageCache;
import com.telsazo.viewer.cache.DatabasePageCache;
import com.telsazo.viewer.cache.PageImageView;
import com.telsazo.viewer.cache.PageStore;
import com.telsazo.viewer.cache.XmlBookmarkCache;
import com.telsazo.viewer.listener.StringCallback;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.popup.PopupElement;
import com.telsazo.viewer.ui.PopupActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PageViewerBase extends FrameLayout {
	/**
	 * When true, a page counts as ready even before it is loaded, so moves are allowed early and
	 * loadPage hides freshly loaded neighbours of the current page.
	 */
	public static boolean showHidden = false;
	private boolean editMode;
	/**
	 * Neighbour slots around currentView; each holds the view for the matching link of the current
	 * page, or null when there is no link or it has not been loaded yet.
	 */
	protected PageView rightView;
	protected PageView upView;
	protected int savedY;
	/**
	 * Set while selectPage is switching pages; selectPage, goBack and restartCurrent do nothing
	 * while it is true, and computeScroll skips layout requests.
	 */
	protected boolean transitioning;
	protected String currentPageId;
	protected ThemeLoader viewFactory;
	public PopupElement popup = null;
	
	/**
	 * PageProgressListener instances; each gets onPageStart from loadPage and onPageProgress from
	 * updateProgress, in the order they were added.
	 */
	ArrayList reloadThumbListeners;
	protected int selectedPageNum;
	protected boolean ready;
	protected int pageCount = 0;
	protected PageView downView;
	protected int startPageNum;
	protected ThemeHost toolbar;
	protected PageView currentView = null;
	/**
	 * The book's own pagesById map, assigned in setBook and loadBook, so the puts in loadPage and
	 * the clear in clearAllPages act on the book's map itself.
	 */
	protected HashMap pageViews;
	private PageStore bookmarkManager;
	public boolean initialLayout;
	protected PageView leftView = null;
	protected GestureDetector gestureDetector;
	public int originY;
	private Animation fadeOut;
	protected int savedX;
	public int originX;
	protected boolean interactive;
	protected int viewHeight;
	protected int viewWidth;
	private AnimationSet slideFromLeft;
	private AnimationSet slideFromRight;
	protected PageManager book = null;
	/**
	 * Per page id, whether the ThemeLoader had no animation and was ready when that page was
	 * built.
	 */
	protected HashMap pageLoaded;
	/**
	 * Read by computeScroll to decide whether to request a layout.
	 */
	protected Boolean needsLayout;
	boolean released;
	protected boolean skipNextSelect;
	private Animation fadeIn;
	public static boolean animateEnabled = true;
	protected boolean layoutLocked;
	/**
	 * Set by resetView so the next selectPage drops the current view and rebuilds it as a fresh
	 * selection.
	 */
	protected boolean resetRequested;
	private AnimationSet slideFromBottom;
	private AnimationSet slideFromTop;
	/**
	 * requestLayout is passed on only while this is at most 1.0, so a zoomed page is not laid out
	 * again.
	 */
	protected float scale;
	/**
	 * Holds the result of PopupElement.setPopupOpen(false) when a touch outside the popup closed
	 * it, and false otherwise.
	 */
	protected Boolean popupClosed;
	StringCallback actionScrapListener;
	PageEventListener pageSelectedListener;
	
	protected Animation.AnimationListener animationListener;
	/**
	 * Page ids read by goBack, newest last.
	 */
	ArrayList history;
	protected boolean switchTimerEnabled;
	/**
	 * Views from the previous selection that are no longer neighbours of the current page, waiting
	 * to be detached once the new page is shown.
	 */
	protected ArrayList recycleList;
	
	public PageViewerBase(Context context, ThemeHost theme_toolbar) {
		super(context);
		
		this.editMode = false;
		this.book = null;
		this.pageViews = null;
		this.pageLoaded = new HashMap();
		this.currentView = null;

		this.viewWidth = 0;
		this.viewHeight = 0;
		this.rightView = null;
		this.leftView = null;
		this.upView = null;
		this.downView = null;
		selectedPageNum = 0;
		pageCount = 0;
		startPageNum = 1;
		initialLayout = true;
		needsLayout = Boolean.valueOf(false);
		// AnimationSet(true) makes every child animation share the set's interpolator.
		this.slideFromRight = new AnimationSet(true);
		this.slideFromLeft = new AnimationSet(true);
		this.slideFromTop = new AnimationSet(true);
		this.slideFromBottom = new AnimationSet(true);
		this.scale = 1.0F;
		this.released = false;
		this.skipNextSelect = false;
		this.layoutLocked = false;
		this.interactive = true;
		this.ready = false;
		this.popupClosed = Boolean.valueOf(false);
		this.transitioning = false;
		
		this.actionScrapListener = null;
		
		this.pageSelectedListener = null;
		this.history = new ArrayList();

		this.originX = 0;
		this.originY = 0;
		this.savedX = 0;
		this.savedY = 0;
		this.switchTimerEnabled = true;
		this.recycleList = new ArrayList();
		
		this.animationListener = new PageAnimationListener(this);
		this.resetRequested = false;
		this.reloadThumbListeners = new ArrayList();
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		setBackgroundDrawable(null);
		this.toolbar = theme_toolbar;
		// The same fadeIn instance is added to all four slide sets, which is why selectPage clears
		// its listener before starting any of them.
		this.fadeIn = new AlphaAnimation(0.1F, 1.0F);
		this.fadeIn.setDuration(700L);
		// Used on the old current view while selectPage replaces it.
		this.fadeOut = new AlphaAnimation(1.0F, 0.0F);
		this.fadeOut.setDuration(489L);
		this.slideFromRight.addAnimation(this.fadeIn);
		this.slideFromLeft.addAnimation(this.fadeIn);
		this.slideFromTop.addAnimation(this.fadeIn);
		this.slideFromBottom.addAnimation(this.fadeIn);
		// Type 1 is Animation.RELATIVE_TO_SELF, so the page starts one full width to the right (x
		// offset 1.0 times its width) and ends at its resting place over 700 ms.
		TranslateAnimation right = new TranslateAnimation(1, 1.0F, 1, 0.0F, 1, 0.0F, 1, 0.0F);
		right.setDuration(700L);
		this.slideFromRight.addAnimation(right);
		// Starts one full width to the left of the resting place.
		TranslateAnimation left = new TranslateAnimation(1, -1.0F, 1, 0.0F, 1, 0.0F, 1, 0.0F);
		left.setDuration(700L);
		this.slideFromLeft.addAnimation(left);
		// Starts one full height above the resting place.
		TranslateAnimation top = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, -1.0F, 1, 0.0F);
		top.setDuration(700L);
		this.slideFromTop.addAnimation(top);
		// Starts one full height below the resting place.
		TranslateAnimation bottom = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 1.0F, 1, 0.0F);
		bottom.setDuration(700L);
		this.slideFromBottom.addAnimation(bottom);
	}
	
	public void onActivate() {
	}
	
	// Keeps a page that is still a neighbour of the new page, otherwise queues it for recycling.
	private void linkNeighbor(PageView page, PageView clone) {
		// Missing views are skipped, so their new slot stays null and selectPage may load them
		// later.
		if ((page == null) || (clone == null)) {
			return;
		}
		if (page.pageInfo.uuid.equalsIgnoreCase(clone.pageInfo.uuid)) {
			// The book's view for the id is stored, not the page passed in; ids are compared
			// without regard to case.
			newCurrentView = this.book.getPageById(clone.pageInfo.uuid);
		} else if (page.pageInfo.uuid.equalsIgnoreCase(clone.pageInfo.leftLink)) {
			newLeftView = book.getPageById(clone.pageInfo.leftLink);
		} else if (page.pageInfo.uuid.equalsIgnoreCase(clone.pageInfo.rightLink)) {
			newRightView = book.getPageById(clone.pageInfo.rightLink);
		} else if (page.pageInfo.uuid.equalsIgnoreCase(clone.pageInfo.upLink)) {
			newUpView = book.getPageById(clone.pageInfo.upLink);
		} else if (page.pageInfo.uuid.equalsIgnoreCase(clone.pageInfo.downLink)) {
			newDownView = book.getPageById(clone.pageInfo.downLink);
		} else {
			// The old current view is queued without reloadPages; every other stray view is
			// reloaded before it is queued.
			if (page != this.currentView) {
				page.reloadPages();
			}
			this.recycleList.add(page);
			return;
		}
		
		// A kept view that is not the old current one is made invisible (4 is View.INVISIBLE)
		// until selectPage decides which one to show.
		if (page != this.currentView) {
			setViewVisibility(page, 4);
		}
	}

	/**
	 * Scratch results of updateNeighbors, filled by linkNeighbor and copied into the live slots
	 * only after all five old views have been classified.
	 */
	private PageView newCurrentView = null;
	private PageView newLeftView = null;
	private PageView newRightView = null;
	private PageView newUpView = null;
	private PageView newDownView = null;
	
	/**
	 * A page is ready when its view is in pageViews and loaded (or showHidden is on), and when
	 * every page it links to passes the same check. For example, a loaded page whose rightLink id
	 * is not in pageViews is not ready.
	 */
	private boolean isPageReady(String pageId) {
		boolean is = true;
		PageView reusableView = (PageView) this.pageViews.get(pageId);
		// A missing view makes the page not ready even in showHidden mode.
		if ((reusableView == null) || ((!showHidden) && (!reusableView.loaded))) {
			is = false;
		} else {
			if ((reusableView.pageInfo.rightLink != null) && (!isPageVisible(reusableView.pageInfo.rightLink))) {
				is = false;
			}
			if ((reusableView.pageInfo.leftLink != null) && (!isPageVisible(reusableView.pageInfo.leftLink))) {
				is = false;
			}
			if ((reusableView.pageInfo.downLink != null) && (!isPageVisible(reusableView.pageInfo.downLink))) {
				is = false;
			}
			if ((reusableView.pageInfo.upLink != null) && (!isPageVisible(reusableView.pageInfo.upLink))) {
				is = false;
			}
		}
		return is;
	}
	
	/**
	 * Same test as isPageReady, without looking at the page's own links.
	 */
	private boolean isPageVisible(String pageId) {
		PageView reusableView = (PageView) this.pageViews.get(pageId);
		return (reusableView != null) && ((showHidden) || (reusableView.loaded));
	}
	
	/**
	 * Directions are 2 right, 4 left, 16 down and 8 up. NONE means the move may go ahead;
	 * onKeyDown turns a page only on NONE.
	 */
	protected PageState getMoveState(PageView view, int direction) {
		PageState state = PageState.NONE;
		// A view without pageInfo yields NO_CREATE before the direction is looked at.
		if (view.pageInfo == null) {
			state = PageState.NO_CREATE;
		} else if (view != null) {
			if (direction == 2) {
				if (view.pageInfo.rightLink == null) {
					state = PageState.END_PAGE;
				} else if (!isPageReady(view.pageInfo.rightLink)) {
					// In showHidden mode a target that is not ready still counts as reachable.
					if (showHidden) {
						state = PageState.NONE;
					} else {
						state = PageState.NO_CREATE;
					}
				} else {
					state = PageState.NONE;
				}
			} else if (direction == 4) {
				if (view.pageInfo.leftLink == null) {
					state = PageState.FIRST_PAGE;
				} else if (!isPageReady(view.pageInfo.leftLink)) {
					if (showHidden) {
						state = PageState.NONE;
					} else {
						state = PageState.NO_CREATE;
					}
				} else {
					state = PageState.NONE;
				}
			} else if (direction == 16) {
				if (view.pageInfo.downLink == null) {
					// A missing down or up link both give VERTICAL_PAGE, unlike the horizontal
					// ends, which give END_PAGE and FIRST_PAGE.
					state = PageState.VERTICAL_PAGE;
				} else if (!isPageReady(view.pageInfo.downLink)) {
					if (showHidden) {
						state = PageState.NONE;
					} else {
						state = PageState.NO_CREATE;
					}
				} else {
					state = PageState.NONE;
				}
			} else if (direction == 8) {
				if (view.pageInfo.upLink == null) {
					state = PageState.VERTICAL_PAGE;
				} else if (!isPageReady(view.pageInfo.upLink)) {
					if (showHidden) {
						state = PageState.NONE;
					} else {
						state = PageState.NO_CREATE;
					}
				} else {
					state = PageState.NONE;
				}
			} else {
				// Any other direction value gives ERROR.
				state = PageState.ERROR;
			}
		} else {
			state = PageState.ERROR;
		}
		return state;
	}
	
	public void onPageChanged(int position) {
	}
	
	public void dragBy(float distanceX, float distanceY) {
	}
	
	public void setViewSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
	}
	
	// 1: XML store, 2 and 3: stores kept at the given path
	public void initBookmarkManager(int type, String path) {
		// Any other type leaves the current bookmark store in place.
		if (type == 1) {
			this.bookmarkManager = new XmlBookmarkCache(getContext());
		} else if (type == 2) {
			this.bookmarkManager = new DatabasePageCache(getContext(), path);
		} else if (type == 3) {
			this.bookmarkManager = new BookPageCache(getContext(), path);
		}
	}
	
	public void onTouch(MotionEvent event) {
	}
	
	public boolean onTapEvent(MotionEvent e) {
		return false;
	}
	
	/**
	 * Builds the page's view through loadPage without attaching it or changing the selection.
	 */
	public void preloadPage(String pageId) {
		loadPage(pageId);
	}
	
	protected void onPageTurn(int direction) {
	}
	
	protected void setViewVisibility(View view, int visibility) {
		// Visibility is set only when it differs, so a repeated call does not touch the view.
		if ((view != null) && (view.getVisibility() != visibility)) {
			view.setVisibility(visibility);
		}
	}
	
	/**
	 * FIRST_PAGE is passed on only while the toolbar shows page 0, and END_PAGE only on the
	 * toolbar's last page. For example, with 10 pages and toolbar page 9, 10 <= 9 + 1 holds and
	 * END_PAGE is reported. Nothing is sent without a listener.
	 */
	protected void notifyPageState(String pageId, PageState state) {
		if ((state != PageState.FIRST_PAGE || this.toolbar.getCurrentPageNum() == 0)
				&& (state != PageState.END_PAGE || this.toolbar.getBook().getPageCount() <= this.toolbar.getCurrentPageNum() + 1)
				&& this.pageSelectedListener != null) {
			this.pageSelectedListener.onPageStateChanged(pageId, state);
		}
	}
	
	/**
	 * Needs a bookmark store and a current view; either being null throws.
	 */
	public void addBookmark(String memo, String title) {
		// DatabasePageCache stores bookmarks without a page id.
		if (this.bookmarkManager instanceof DatabasePageCache) {
			this.bookmarkManager.addPageWithChapter(this.currentView.pageInfo.index, title, memo);
		} else {
			this.bookmarkManager.addPageWithBook(this.currentView.pageInfo.index, this.currentView.pageInfo.uuid, title, memo);
		}
		// A page gets its marker overlay only once; later bookmarks reuse it.
		PageImageView marker = this.bookmarkManager.getPageView(this.currentView.pageInfo.index);
		if (marker == null) {
			// The overlay is created on the view stored under currentPageId, which must be a
			// RelativeLayout.
			PageImageView created = this.toolbar.createOverlay((RelativeLayout) this.pageViews.get(this.currentPageId));
			this.bookmarkManager.setPageView(this.currentView.pageInfo.index, created);
		} else {
			// A marker detached from its page, for example after the page was rebuilt, is added
			// back to the current view before it is raised.
			if (marker.getParent() == null) {
				this.currentView.addView(marker);
			}
			marker.bringToFront();
		}
	}
	
	public void selectPage(String pageId, boolean showToolbar) 
	{
		// A selection made during a transition is dropped, and any pending skip is cancelled.
		if (this.book == null || this.transitioning) {
			this.skipNextSelect = false;
			return;
		}
		
		setScale(1.0F);
		PageView lastPage = this.currentView;
		int difference = 0;
		int lastX = 0;
		int lastY = 0;
		
		if (this.currentView != null) {
			// matchKeyType relates the requested page to the current one; with no current view the
			// difference is -1, so the page is treated as a fresh selection.
			difference = this.book.matchKeyType(pageId, this.currentView.pageInfo.uuid);
			// The old page's position is kept to choose the slide direction below; with no current
			// view both default to 0.
			lastX = this.currentView.pageInfo.sortOrder;
			lastY = this.currentView.pageInfo.groupIndex;
		} else {
			difference = -1;
		}
		
		// A requested reset takes precedence over skipNextSelect and over the difference.
		if (this.resetRequested) {
			this.resetRequested = false;
			removeView(this.currentView);
			this.currentView = null;
			difference = -1;
		}  else if (this.skipNextSelect) {
			// A skip set by pauseCurrentView or selectPreviousPage only raises the current view
			// again and resets its scale.
			if (this.currentView != null) {
				this.currentView.raise();
				this.currentView.setScale(1.0F);
				this.skipNextSelect = false;
				return;
			}
			this.skipNextSelect = false;
		} else {
			// A difference of 1 leaves everything as it is.
			if (difference == 1) 
				return;
			else if (difference > 1) {
				if (difference == 4) {
					// The D-pad left, right, up and down key codes map to directions 4, 2, 8 and 16
					// in onKeyDown.
					onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
					return;
				}
				if (difference == 2) {
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					return;
				}
				if (difference == 8) {
					onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
					return;
				}
				if (difference == 16) {
					onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
				}
				return;
			} else {
				// Below 1 the old page fades out and the old views are sorted into the new
				// neighbour slots; updateNeighbors may leave currentView null, which the next
				// block fills.
				if ((difference < 1) && (this.currentView != null)) {
					this.currentView.setAnimation(this.fadeOut);
					updateNeighbors(pageId);
				}
			}				
		}
		
		// Set before any view is added; the animated branches below leave it set.
		this.transitioning = true;
		this.currentPageId = pageId;
		
		int i;
		if (ConfigFileChecker.enabled) {
			for (i = 0; i < getChildCount(); i++) {
				Log.e("PageViewerBase", "KDS3393 i = " + i + " view = " + getChildAt(i));
			}
			for (String id : (Set<String>) pageViews.keySet()) {
				Log.e("PageViewerBase", "KDS3393 view = " + pageViews.get(id) + " page = " + id);
			}
		}

		PageView addedView = null;
		// Only an empty slot is loaded, so a view kept by updateNeighbors is reused as is. The
		// block below needs a current view, so the id must name a page in the book.
		if (this.currentView == null) {
			addedView = loadPage(this.currentPageId);
			if (addedView != null) {
				addView(addedView);
				this.currentView = addedView;
				LayoutUtils.setLinearMarginsDefault(this.currentView, this.currentView.getActionWidth(), this.currentView.getActionHeight(), this.originX, this.originY);
			}
		}
		
		this.selectedPageNum = this.currentView.pageInfo.index;
		// The reading statistics time each page from here until the next one is selected.
		StatisticsUtils.enterPage(this.selectedPageNum, this.currentView.pageInfo.uuid);
		
		// Each missing neighbour is loaded and attached only when the current page has that link;
		// kept neighbours are not loaded again.
		if ((this.leftView == null) && (this.currentView.pageInfo.leftLink != null)) {
			addedView = loadPage(this.currentView.pageInfo.leftLink);
			if (addedView != null) {
				addView(addedView);
				this.leftView = addedView;
			}
		}

		if ((this.rightView == null) && (this.currentView.pageInfo.rightLink != null)) {
			addedView = loadPage(this.currentView.pageInfo.rightLink);
			if (addedView != null) {
				addView(addedView);
				this.rightView = addedView;
			} 
		}
		
		if ((this.upView == null) && (this.currentView.pageInfo.upLink != null)) {
			addedView = loadPage(this.currentView.pageInfo.upLink);
			if (addedView != null) {
				addView(addedView);
				this.upView = addedView;
			}
		}

		if ((this.downView == null) && (this.currentView.pageInfo.downLink != null)) {
			addedView = loadPage(this.currentView.pageInfo.downLink);
			if (addedView != null) {
				addView(addedView);
				this.downView = addedView;
			}
		}
		
		// The incoming page is hidden before it animates in, except when the selection was a skip
		// or a reset of the same view.
		if (difference < 1) {
			this.currentView.hide();
		}

		// Only the current page is visible (0 is View.VISIBLE); neighbours stay attached but
		// invisible (4).
		setViewVisibility(this.leftView, 4);
		setViewVisibility(this.rightView, 4);
		setViewVisibility(this.upView, 4);
		setViewVisibility(this.downView, 4);
		setViewVisibility(this.currentView, 0);
		
		// Raised above the neighbours so the slide animation draws on top.
		this.currentView.bringToFront();
			
		// Ids of the five slots, with "empty" for an unfilled slot, for the grid log below.
		String upPageId = (this.upView != null) ? this.upView.pageInfo.uuid : "empty";
		String leftPageId = (this.leftView != null) ? this.leftView.pageInfo.uuid : "empty";
		String currentPageId = (this.currentView != null) ? this.currentView.pageInfo.uuid : "empty";
		String rightPageId = (this.rightView != null) ? this.rightView.pageInfo.uuid : "empty";
		String downPageId = (this.downView != null) ? this.downView.pageInfo.uuid : "empty";

		DebugLog.logMessage("PageViewerBase", "KDS3393_View            " + upPageId);
		DebugLog.logMessage("PageViewerBase", "KDS3393_View " + leftPageId + "      " + currentPageId + "          " + rightPageId);
		DebugLog.logMessage("PageViewerBase", "KDS3393_View            " + downPageId);
		
	    // The first selection after loadBook skips the slide: queued views are detached, the
	    // refresh is posted and the transition ends at once.
	    if (this.initialLayout)
	    {
			Iterator layoutSet = this.recycleList.iterator();
			while (layoutSet.hasNext()) {
				View view = (View) layoutSet.next();
				if (addedView != null) {
					((PopupActions) view).reloadPages();
					removeView(view);
				}
			}
			postRefresh();
			this.recycleList.clear();
			this.transitioning = false;
			this.initialLayout = false;
      } else if (lastX > this.currentView.pageInfo.sortOrder) {
    	  this.fadeIn.setAnimationListener(null);
    	  this.slideFromLeft.setAnimationListener(this.animationListener);
        this.currentView.startAnimation(this.slideFromLeft);
        if (lastPage != null)
            lastPage.clearAnimation(); 
      } else if (lastX < this.currentView.pageInfo.sortOrder) {
    	  this.fadeIn.setAnimationListener(null);
    	  this.slideFromRight.setAnimationListener(this.animationListener);
        this.currentView.startAnimation(this.slideFromRight);
        // Going right, the old page is kept visible under the sliding one.
        setViewVisibility(lastPage, 0);
        if (lastPage != null)
            lastPage.clearAnimation(); 
      } else if ((lastX == this.currentView.pageInfo.sortOrder) && (lastY > this.currentView.pageInfo.groupIndex)) {
    	  this.fadeIn.setAnimationListener(null);
    	  this.slideFromTop.setAnimationListener(this.animationListener);
        this.currentView.startAnimation(this.slideFromTop);
      } else if ((lastX == this.currentView.pageInfo.sortOrder) && (lastY < this.currentView.pageInfo.groupIndex)) {
    	  this.fadeIn.setAnimationListener(null);
    	  this.slideFromBottom.setAnimationListener(this.animationListener);
        this.currentView.startAnimation(this.slideFromBottom);
      } else {
			Iterator layoutSet = this.recycleList.iterator();
			while (layoutSet.hasNext()) {
				View view = (View) layoutSet.next();
				if (addedView != null) {
					((PopupActions) view).reloadPages();
					removeView(view);
				}
			}
			
			postRefresh();
			this.recycleList.clear();
        this.transitioning = false;
      }
		
	    // Later debug log lines are tagged with the selected page id.
	    DebugLog.prefix = this.currentPageId;
	    
	    // Listeners are told about the new page whether or not its slide has finished.
	    if (this.pageSelectedListener != null) {
	    	this.pageSelectedListener.onPageReady(this.currentView, this.currentPageId, this.currentView.pageInfo.index);
	    }

	    if (this.actionScrapListener != null) {
	    	this.actionScrapListener.onPath(this.currentPageId);
	    }
	  }

	public void pauseCurrentView() {
		// The next selectPage call will only raise the current view again rather than rebuild it.
		this.skipNextSelect = true;
		this.popup = null;
		if (this.currentView != null) {
			this.currentView.hide();
		}
	}
	
	public void selectPreviousPage() {
		this.skipNextSelect = true;
		this.popup = null;

		// When the current page is no longer ready, the nearest ready page at or before its index
		// is selected instead; error -8 is shown when no book is loaded or no such page exists.
		if ((this.currentPageId != null)
				&& (!trySelectPage(this.currentPageId))) {
			if (this.book == null) {
				ViewerErrorState.viewerErrorCode = -8;
				ViewerErrorState.showErrorDialog(getContext());
			} else {
				PageView temp;
				if (book.getPageById(this.currentPageId) != null) {
					
					temp = book.getPageById(this.currentPageId);
					int pageNum = temp.pageInfo.index;
					// A page at index 0 skips the scan and goes straight to the error.
					if (pageNum > 0) {
						// Counting down from the current index, for example 5, 4, 3, and so on,
						// the first ready page wins.
						for (int i = pageNum; i >= 0; i--) {
							if (isPageReady(book.getPage(i).pageInfo.uuid)) {
								this.currentPageId = book.getPage(i).pageInfo.uuid;
								trySelectPage(this.currentPageId);
								return;
							}
						}
					}
				}
				ViewerErrorState.viewerErrorCode = -8;
				ViewerErrorState.showErrorDialog(getContext());				
			} 
		}
	}
	
	public void beginDrag() {
	}
	
	public boolean trySelectPage(String p) {
		if (book != null) {
			// A null id falls back to the book's first page.
			if (p == null) {
				p = book.firstPageId;
			}
			
			// A page that is not ready, or not in pageViews, is not selected and false is
			// returned.
			if (isPageReady(p)) {
				setSelection(p);
				return true;
			}
		}
		return false;
	}

	/**
	 * The saved values keep the first origin for later use by subclasses.
	 */
	public void setOrigin(int x, int y) {
		this.originX = x;
		this.savedX = x;
		this.originY = y;
		this.savedY = y;
	}
	
	  public void loadBook(PageManager book, float animateScale)
	  {
	    // A new book always starts with an unanimated first selection.
	    this.transitioning = false;
	    this.initialLayout = true;
		if (this.currentView != null) {
			this.currentView.setScale(1.0F);
		}
		// Every view of the old book is detached and cached images are dropped before the new book
		// is attached.
		removeAllViews();
		ImageLoader.clearAll();
		this.currentView = null;
		this.rightView = null;
		this.leftView = null;
		this.upView = null;
		this.downView = null;
		this.book = book;
		this.pageViews = this.book.pagesById;
		
	    // Page views are built only once per book. Each page is loaded and attached in turn, then
	    // all are detached again after the book is marked finished.
	    if (book.isFinished() == false) {
		    this.viewFactory = new ThemeLoader(getContext(),  this, this.toolbar);
		    DebugChecker debug = new DebugChecker();
			debug.start();
			Iterator pages = this.book.getPages().iterator();

			while (pages.hasNext()) {
				PageView view = (PageView) pages.next();
				view = loadPage(view.pageInfo.uuid);
				addView(view);
			}
			
			book.updateFinished();
			removeAllViews();
			book.setActionPagesAnimationScale(animateScale);
			ConfigFileChecker.logMessage("PageViewerBase", "KDS3393_makeTime = " + debug.elapsedTime());
	    }
	    // Selects the page at selectedPageNum; a position that the book has no page for selects
	    // nothing.
	    setSelection(this.selectedPageNum);
	  }
	
	  public void updateProgress(String pageId, long a, long b) {
		  int size = reloadThumbListeners.size();
		  // Registered listeners are told first, then the page's own view if pageViews has it.
		  for (int i = 0; i < size; i++) {
			  ((PageProgressListener)reloadThumbListeners.get(i)).onPageProgress(pageId, a, b);
		  }
		  PageView page = (PageView)pageViews.get(pageId);
		  if (page != null) {
			  page.onProgress(a, b);
		  }
	  }
	
	public void disable() {
		setEnabled(false);
		// After this the view is disabled, the current page's content is reloaded and the bookmark
		// store is emptied.
		this.released = true;
		if (this.currentView != null) {
			this.currentView.reloadPages();
		}
		if (this.bookmarkManager != null) {
			this.bookmarkManager.clear();
		}
	}

  /**
   * Writes the tree under v to the log only when ConfigFileChecker is enabled. Each level is
   * indented three more spaces than its parent, and group lines are tagged G while leaf lines are
   * tagged V.
   */
  public void dumpViewTree(View v, String s) {
    if (ConfigFileChecker.enabled) {
      if (v instanceof PopupActions) {
	// PageView entries are prefixed with their page id.
	String label = (v instanceof PageView) ? new StringBuilder(String.valueOf(((PageView)v).pageInfo.uuid)).append(":").toString() : "";
	Log.e("", new StringBuilder(String.valueOf(s)).append("TREE:G:").append(label).append(v.getVisibility()).append(":").append(v).append(":").append(v.getBackground()).append(":").append(v.getWidth()).append(":").append(v.getHeight()).append("#").append(v.getLeft()).append(":").append(v.getTop()).toString());
      } else {
	// Margins are shown only for linear or relative layout params; other params add nothing after
	// the '#'.
	boolean isLinear = v.getLayoutParams() instanceof LinearLayout.LayoutParams;
	boolean isRelative = v.getLayoutParams() instanceof RelativeLayout.LayoutParams;
	Log.e("", new StringBuilder(String.valueOf(s)).append("TREE:G:").append(v.getVisibility()).append(":").append(v).append(":").append(v.getBackground()).append(":").append(v.getWidth()).append(":").append(v.getHeight()).append("#").append(isLinear ? new StringBuilder("#").append(((LinearLayout.LayoutParams)v.getLayoutParams()).leftMargin).append(":").append(((LinearLayout.LayoutParams)v.getLayoutParams()).topMargin).toString() : isRelative ? new StringBuilder("#").append(((RelativeLayout.LayoutParams)v.getLayoutParams()).leftMargin).append(":").append(((RelativeLayout.LayoutParams)v.getLayoutParams()).topMargin).toString() : "").toString());
      }
      if ((v instanceof ViewGroup)) {
	String str = new StringBuilder(String.valueOf(s)).append("   ").toString();
	// Child groups recurse with the deeper indent; plain views are logged on one line here.
	for (int idx = 0; idx < ((ViewGroup)v).getChildCount(); idx++) {
	  if ((((ViewGroup)v).getChildAt(idx) instanceof ViewGroup)) {
	    dumpViewTree(((ViewGroup)v).getChildAt(idx), str);
	  } else {
	    View vv = ((ViewGroup)v).getChildAt(idx);
	    boolean vvlinear = vv.getLayoutParams() instanceof LinearLayout.LayoutParams;
	    boolean vvrelative = vv.getLayoutParams() instanceof RelativeLayout.LayoutParams;
	    Log.e("", new StringBuilder(String.valueOf(str)).append("TREE:V:").append(vv.getVisibility()).append(":").append(vv).append(":").append(vv.getBackground()).append(":").append(vv.getWidth()).append(":").append(vv.getHeight()).append("#").append(vvlinear ? new StringBuilder("#").append(((LinearLayout.LayoutParams)vv.getLayoutParams()).leftMargin).append(":").append(((LinearLayout.LayoutParams)vv.getLayoutParams()).topMargin).toString() : (vvrelative ? new StringBuilder("#").append(((RelativeLayout.LayoutParams)vv.getLayoutParams()).leftMargin).append(":").append(((RelativeLayout.LayoutParams)vv.getLayoutParams()).topMargin).toString() : "")).toString());
	  }
	}
      }
    }
  }
	
	/**
	 * Builds a page's content the first time it is asked for; later calls return the same view and
	 * only reapply the switch timer. Needs a book, and for action pages the ThemeLoader created in
	 * setBook or loadBook.
	 */
	protected PageView loadPage(String pageId) {
		PageView page = book.getPageById(pageId);

		if ((page != null) && (page.loaded == false)) {
			// Action pages are built by the ThemeLoader and get the toolbar and their children. A
			// page that already has a bookmark gets its marker overlay now.
			if ((page instanceof ActionPageView)) {
				this.viewFactory.startPage(page);
				page.setToolbar(this.toolbar);
				page.collectChildren();

				if ((this.bookmarkManager != null) && (this.bookmarkManager.hasPage(page.pageInfo.index))) {
					this.bookmarkManager.setPageView(page.pageInfo.index, this.toolbar.createOverlay(page));
				}
			} else {
				// Other pages need no building, so they are marked loaded at once and sized to the
				// book's crop size.
				page.loaded = true;
				page.setSize(new Size(BookBase.getCropWidth(page.interactive), BookBase.getCropHeight(page.interactive)));
			}
			// The page's view is stored back under the requested id.
			this.pageLoaded.put(pageId, Boolean.valueOf((!this.viewFactory.hasAnimation()) && (this.viewFactory.isReady())));
			this.pageViews.put(pageId, page);
			
			for (PageProgressListener listener : (ArrayList<PageProgressListener>) reloadThumbListeners) {
				listener.onPageStart(page.pageInfo.uuid);
			}

			// In showHidden mode, the page being selected is restarted. A freshly loaded link
			// target of the current page is hidden, and other pages are sized and placed at the
			// origin.
			if (showHidden) {
				if ((this.currentPageId != null) && (this.currentPageId.equals(page.pageInfo.uuid))) {
					restartCurrent();
				} else {
					if ((this.currentView != null) 
							&& (((this.currentView.pageInfo.rightLink != null) && (this.currentView.pageInfo.rightLink.equals(page.pageInfo.uuid))) 
							|| ((this.currentView.pageInfo.leftLink != null) && (this.currentView.pageInfo.leftLink.equals(page.pageInfo.uuid))) 
							|| ((this.currentView.pageInfo.downLink != null) && (this.currentView.pageInfo.downLink.equals(page.pageInfo.uuid))) 
							|| ((this.currentView.pageInfo.upLink != null) && (this.currentView.pageInfo.upLink.equals(page.pageInfo.uuid))))) {
						page.hide();
					}
					page.setSize(new Size(BookBase.getCropWidth(page.interactive), BookBase.getCropHeight(page.interactive)));
					LayoutUtils.setLinearMarginsDefault(page, BookBase.getCropWidth(page.interactive), BookBase.getCropHeight(page.interactive), this.originX, this.originY);
				}
			} else {
				page.setSize(new Size(BookBase.getCropWidth(page.interactive), BookBase.getCropHeight(page.interactive)));
				LayoutUtils.setLinearMarginsDefault(page, BookBase.getCropWidth(page.interactive), BookBase.getCropHeight(page.interactive), this.originX, this.originY);
			}
		}
		
		// The current switch timer setting applies to every page handed out, loaded before or not.
		if (page != null) {
			page.setSwitchTimer(this.switchTimerEnabled);
		}
		
		return page;
	}
	
	  /**
	   * Needs a bookmark store and a current view that has a bookmark; the marker is detached
	   * before the entry is removed.
	   */
	  public void removeBookmark()
	  {
		  currentView.removeView(bookmarkManager.getPageView(currentView.pageInfo.index));
		  bookmarkManager.removePage(currentView.pageInfo.index);
	  }
	
	  public boolean hasBookmark() {
		  return bookmarkManager.hasPage(currentView.pageInfo.index);
	  }
		  
	  public void bindBookmarks()
	  {
		if (this.bookmarkManager != null) {
			// Each bookmark click goes to a NextPageClickListener bound to this viewer.
			this.bookmarkManager.setOnClickListener(new NextPageClickListener(this));
		}
	  }

	  public void resetView() {
			// The flag makes the following setSelection rebuild the current page from scratch,
			// after its content and every preset have been reset.
			this.resetRequested = true;
			if (this.currentView != null) {
				this.currentView.clearAll();
				for (int i = 0; i < this.currentView.getCount(); i++) {
					this.currentView.getPreset(i).resetAll();
				}
			}
		setSelection(this.currentPageId);
	  }

	  public void clearAllPages()
	  {
		  // Only runs once a book has been attached. Each page view is reloaded and detached, then
		  // the page map, load flags, image cache, bookmarks and all five slots are cleared.
		  if (pageViews != null) {
			  Iterator i = pageViews.keySet().iterator();
			  while (i.hasNext()) {
				  PageView v = (PageView)pageViews.get((String)i.next());
				  v.reloadPages();
				  removeView(v);
			  }
			  ImageLoader.clearAll();
			  pageViews.clear();
			  pageLoaded.clear();
			  if (bookmarkManager != null) {
				  bookmarkManager.clear();
			  }
			  currentView = null;
			  leftView = null;
			  rightView = null;
			  upView = null;
			  downView = null;
		  }
	  }

	  public PageStore getBookmarkManager()
	  {
	    return this.bookmarkManager;
	  }

	  /**
	   * Bookmarked page numbers copied into a new list in ascending order; for example, keys {7,
	   * 2, 5} give [2, 5, 7].
	   */
	  public ArrayList getBookmarkPages()
	  {
	    ArrayList keys = new ArrayList();
	    for (Long l : (Set<Long>) this.bookmarkManager.getPages().keySet()) {
	      keys.add(Long.valueOf(l.longValue()));
	    }
	    Collections.sort(keys);
	    return keys;
	  }

	  public PageView getCurrentView() {
	    return this.currentView;
	  }

	  public String getSelectedItemPageId() {
	    return this.currentPageId;
	  }

	  public int getSelectedItemPageNum() {
	    return this.selectedPageNum;
	  }

	@Override
	public void computeScroll() {
		super.computeScroll();
		// A pending layout request waits until no transition is running and layout is not locked.
		if ((!this.transitioning) && (!this.layoutLocked) && (this.needsLayout.booleanValue()))
			requestLayout();
	}

	public void refreshCurrentView() {
		if (this.currentView != null)
			currentView.clearSelection();
	}

	public boolean isReady() {
		return this.ready;
	}

	protected void postRefresh() {
		// Closing the popup and posting the refresh on the current view's queue lets it run after
		// the current selection has finished.
		this.popup = null;
		if (this.currentView != null) {
			this.currentView.post(new ShowPagesRunnable(this));
		}
	}

	public void resetCurrentActions() {
		if (this.currentView instanceof ActionPageView) {
			((ActionPageView) this.currentView).reset();
		}
	}

	/**
	 * Needs a current view.
	 */
	public boolean isIdle() {
		return (!this.transitioning) && (this.currentView.loaded);
	}

	// Drops the current entry and selects the one before it.
	public void goBack() {
		// With history [A, B, C], C is removed, B is read and removed, leaving [A], and B is
		// selected if it is ready. Fewer than two entries, or a running transition, do nothing.
		if (this.history.size() > 1 && !this.transitioning) {
			this.history.remove(this.history.size() - 1);
			String pageId = (String) this.history.get(this.history.size() - 1);
			this.history.remove(this.history.size() - 1);
			trySelectPage(pageId);
		}
	}

	public void restartCurrent() {
		// Needs a current view. The finish work is posted to run later, and the page is hidden
		// now; listeners then hear about the same page again.
		if (this.book != null && !this.transitioning) {
			this.currentView.post(new PageFinishRunnable(this));
			this.currentView.hide();
			if (this.pageSelectedListener != null) {
				this.pageSelectedListener.onPageReady(this.currentView, this.currentPageId, this.currentView.pageInfo.index);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		// Without a popup, touches go to the children as usual.
		if (this.popup == null) {
			popupClosed = false;
		} else {
			// Only ACTION_DOWN (0) is checked, in coordinates relative to the origin. A press the
			// popup does not handle closes it, plays a click and returns true so the children do
			// not get the gesture.
			if (motionEvent.getAction() == 0) {
				if (!this.popup.dispatchTouch((int) (motionEvent.getX() - this.originX), (int) (motionEvent.getY() - this.originY))) {
					popupClosed = this.popup.setPopupOpen(false);
					this.popup = null;
					playSoundEffect(0);
					return true;
				} else {
					popupClosed = false;
				}
			}
		}

		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		// Needs a book; an id the book does not know consumes the key without doing anything.
		PageView page = book.getPageById(currentPageId);
		
		if (page == null) return true;
		
		// A D-pad key turns the page only when getMoveState allows the move; otherwise, and for
		// any other key, the key goes to FrameLayout.
		if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (PageState.NONE == getMoveState(page, 4))) {
			onPageTurn(4);
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (PageState.NONE == getMoveState(page, 2))) {
			onPageTurn(2);
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (PageState.NONE == getMoveState(page, 16))) {
			onPageTurn(16);
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (PageState.NONE == getMoveState(page, 8))) {
			onPageTurn(8);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	public void requestLayout() {
		if (this.scale <= 1.0F) {
			super.requestLayout();
		}
	}

	public void setBook(PageManager book) {
		// Unlike loadBook, the page views are rebuilt on every call and nothing is selected. The
		// book's page count is also recorded.
		this.book = book;
		this.pageViews = this.book.pagesById;
		this.pageCount = pageViews.size();
	    this.viewFactory = new ThemeLoader(getContext(),  this, this.toolbar);
		
	    DebugChecker debug = new DebugChecker();
		debug.start();
		
		removeAllViews();
		Iterator pages = this.book.getPages().iterator();
		// Each page is loaded and attached, then all are detached again once the book is marked
		// finished.
		while (pages.hasNext()) {
			PageView view = (PageView) pages.next();
			addView(loadPage(view.pageInfo.uuid));
		}
		
		book.updateFinished();
		removeAllViews();
		ConfigFileChecker.logMessage("PageViewerBase", "KDS3393_makeTime = " + debug.elapsedTime());
	}
	
	public void setEditMode(boolean flag) {
		this.editMode = flag;
		if (this.currentView != null)
			this.currentView.setEditMode(flag);
	}
	
	/**
	 * The slots are replaced from the pages linked to the target page. Every old view is
	 * classified before any slot is overwritten, because linkNeighbor compares against the old
	 * currentView. Views with no place near the target go to recycleList.
	 */
	protected void updateNeighbors(String pageId) {
		newRightView = null;
		newLeftView = null;
		newCurrentView = null;
		newUpView = null;
		newDownView = null;
		PageView clone = book.getPageById(pageId);
		linkNeighbor(this.leftView, clone);
		linkNeighbor(this.currentView, clone);
		linkNeighbor(this.rightView, clone);
		linkNeighbor(this.upView, clone);
		linkNeighbor(this.downView, clone);
		this.rightView = newRightView;
		this.leftView = newLeftView;
		this.currentView = newCurrentView;
		this.upView = newUpView;
		this.downView = newDownView;
	}
	
	public void setOnActionScrapListener(StringCallback callback) {
		actionScrapListener = callback;
	}
	
	public void setOnPageSelectedListener(PageEventListener listener) {
		pageSelectedListener = listener;
	}
	
	public void setOnReloadThumbListener(PageProgressListener listener) {
		reloadThumbListeners.add(listener);
	}
	
	public void setPopupCloseEnable(PopupElement element) {
		popup = element;
	}
	
	public void setScale(float newScale) {
	}

	public void setSelectedItemPosition(int x) {
		// Clamps the position to the book. For example, with 5 pages, 7 becomes 4 and -2 becomes
		// 0. Only the selection fields change; nothing is shown.
		int count = this.book.getPageCount();
		if (x >= count) {
			x = count - 1;
		} else if (x < 0) {
			x = 0;
		}
		this.currentPageId = book.getPage(x).pageInfo.uuid;
		this.selectedPageNum = x;
	}

	public void setSelectedItemPosition(String pageId) {
		this.currentPageId = pageId;
		// The id must be in the book, or reading its index throws.
		this.selectedPageNum = book.getPageById(this.currentPageId).pageInfo.index;
	}
	
	public void setSelection(int x) {
		PageView page = book.getPage(x);
		if (page != null) {
			setSelection(page.pageInfo.uuid);
		}
	}

	public void setSelection(String pageId) {
		// Selections made this way never show the toolbar.
		selectPage(pageId, false);
	}

	public void setStartPageNum(int x) {
		this.startPageNum = x;
	}
	
	public void setSwitchTimer(boolean flag) {
		// Stored so that pages loaded later get the same setting, then pushed to every view
		// already in a slot.
		this.switchTimerEnabled = flag;
		
		if (this.currentView != null) {
			this.currentView.setSwitchTimer(flag);
		}
		if (this.leftView != null) {
			this.leftView.setSwitchTimer(flag);
		}
		if (this.rightView != null) {
			this.rightView.setSwitchTimer(flag);
		}
		if (this.upView != null) {
			this.upView.setSwitchTimer(flag);
		}
		if (this.downView != null) {
			this.downView.setSwitchTimer(flag);
		}
	}
	
}
