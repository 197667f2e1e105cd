/*
 * Shows a popup toolbar whose content is built from the book's landscape selector; its child slot
 * 1 holds a cover view. applyPageStyle builds the actions and sets the starting visibility from
 * ItemSelector.selectedValue. show and hideToolbar then toggle that visibility. hideToolbar can
 * defer the hide by posting a HidePopupTask. The package-private dismissing flag, shared with that
 * task, blocks show and further hides until the task clears it.
 */
package com.telsazo.theme.preset;

import android.content.Context;
import android.view.View;

import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.builder.ThemeLoader;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ItemSelector;
import com.telsazo.utils.d.book.PageInfo;
import com.telsazo.viewer.preset.ActionPageView;

public class PopupToolbarView
  extends ActionPageView
  implements PresetComponent
{
  protected ThemeHost theme;
  protected ViewerResources themeHelper;
  public View cover;
  private String title;
  /**
   * True from the moment a delayed hide is posted until HidePopupTask runs; while true, both show
   * and hideToolbar do nothing.
   */
  boolean dismissing = false;
  
  public PopupToolbarView(Context context, ThemeHost theme)
  {
    super(context);
    pageInfo = new PageInfo("Toolbar");
    themeHelper = ViewerResources.getInstance(context);
    this.theme = theme;
  }
  

  @Override
  public void onAction(int position)
  {
    // Any action inside the popup closes the theme overlay, whatever its position.
    theme.hideOverlay();
  }
  
  @Override
  public void setChildView(int index, View child)
  {
    // Only slot 1 is stored; other indices are ignored, and getChildView returns null for them.
    if (index == 1) {
      cover = child;
    }
  }
  
  @Override
  public void applyPageStyle(BookBase book)
  {
    if (book.landscapeSelector != null) {
      ThemeLoader builder = new ThemeLoader(getContext(), null, theme);
      builder.setPageId("Toolbar");
      // Selecting the popup group also sets ItemSelector.selectedValue to its show_type.
      book.landscapeSelector.selectItem();
      builder.processActionGroup(theme.getBook().landscapeSelector, this, null, ThemeLoader.MODE_FIRST);
      
      requestLayout();
      // A show type of 2 leaves the popup visible after styling; any other value starts it
      // invisible.
      if (ItemSelector.selectedValue != 2) {
        setVisibility(4);
      } else {
        setVisibility(0);
      }
      hide();
    }
  }
  

  @Override
  public View getChildView(int index)
  {
    if (index == 1) return cover;
    return null;
  }
  
  @Override
  public void show()
  {
    if (!dismissing) {
      setVisibility(0);
      raise();
    }
  }
  


  @Override
  public void hideToolbar()
  {
    // Popups with show type 2 are never hidden here, and a hide already in progress is not started
    // again.
    if ((ItemSelector.selectedValue != 2) && (!dismissing)) {
      reset();
      // Wait for the hide animation before making the view invisible.
      if ((theme.getBook().landscapeSelector != null) && (theme.getBook().landscapeSelector.ratio > 0.0F)) {
        dismissing = true;
        // The delay is the close-animation time truncated to milliseconds plus a 500 ms margin. For
        // example, 300.7 gives 800 ms.
        postDelayed(new HidePopupTask(this), (long) theme.getBook().landscapeSelector.ratio + 500L);
      } else {
        // With no selector, or a close time of zero or less, the popup hides at once and no task
        // is posted.
        setVisibility(4);
      }
    }
  }
  

  @Override
  public void refresh()
  {
    reloadPages();
  }
  
  @Override
  public void onDetach() {
    super.hide();
  }
  
  @Override
  public boolean isToolbarVisible() {
    // Only View.VISIBLE (0) counts as shown, so both INVISIBLE and GONE report false.
    return getVisibility() == 0;
  }
  
  public String getTitle()
  {
    return title;
  }
  

  @Override
  public ActionPageView getView()
  {
    return this;
  }
  
  @Override
  public void setThemePopupShow(boolean isShow)
  {
    super.setThemePopupShow(isShow);
  }
}
