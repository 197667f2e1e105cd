/*
 * Builds a top toolbar in code and manages its visibility. The view starts invisible. buildToolbar
 * or buildCompactToolbar must run before the title view and dim layer exist. Each adds a bar split
 * into three equally weighted sections: a home button on the left in the full version, the book
 * title in the centre and a page-list button on the right. Each also adds a translucent dim layer
 * below the bar. show reveals and raises the view, hideToolbar hides it along with the dim layer,
 * and applyPageStyle adds theme actions from the book's portrait selector.
 */
package com.telsazo.theme.preset;

import com.telsazo.viewer.preset.button.ButtonView;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsazo.theme.ThemeHost;
import com.telsazo.theme.crop.ActionButton;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.ThemeLoader;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageInfo;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.ActionPageView;

public class ToolbarView
  extends ActionPageView
  implements PresetComponent
{
  public ThemeHost theme;
  protected LinearLayout toolbarLayout;
  protected TextView titleView;
  /**
   * Stays null until a build method runs; each build creates it invisible, and hideToolbar makes
   * it invisible again.
   */
  public LinearLayout dimLayout;
  protected Button pageListButton;
  protected ViewerResources themeHelper;
  
  public ToolbarView(Context context, ThemeHost theme)
  {
    super(context);
    themeHelper = ViewerResources.getInstance(context);
    this.theme = theme;
    pageInfo = new PageInfo("Toolbar");
    if (titleView != null) {
      if ((theme.getBook().title != null) && (theme.getBook().title.length() > 0))
      {
        if (theme.getBook().year < 0) {
          titleView.setText(theme.getBook().title);
        } else {
          titleView.setText(new StringBuilder(String.valueOf(theme.getBook().title)).append(" ").append(theme.getBook().year).append("년 ").append(theme.getBook().month).append("월호").toString());
        }
      }
      else {
        titleView.setText("");
      }
    }
    // The toolbar starts invisible (4 is View.INVISIBLE) and becomes visible only through show.
    setVisibility(4);
  }
  

  @Override
  public void onAction(int action) {}
  

  @Override
  public void setChildView(int index, View child) {}
  

  @Override
  public void applyPageStyle(BookBase book)
  {
    if (book.portraitSelector != null)
    {
      ThemeLoader builder = new ThemeLoader(getContext(), null, theme);
      // A selector with no items adds nothing and skips the relayout.
      if (book.portraitSelector
        .getItemCount() > 0) {
        // Actions load under the "Background" page id with MODE_FIRST, and requestLayout follows
        // so the new views are laid out.
        builder.setPageId("Background");
        builder.processActionGroup(book.portraitSelector, this, null, ThemeLoader.MODE_FIRST);
        
        requestLayout();
      }
    }
  }
  

  @Override
  public View getChildView(int index)
  {
    return null;
  }
  

  @Override
  public void show()
  {
    // Makes the view visible (0) and then raises it; the dim layer is left as it is.
    setVisibility(0);
    raise();
  }
  




  /**
   * Each call adds another bar and dim layer to this view and replaces the stored references. Mode
   * 1 gives the left button the type FINSIH; any other mode gives it COVER.
   * ActionButton.applyAttribute receives that type.
   */
  public void buildToolbar(int mode)
  {
    toolbarLayout = new LinearLayout(getContext());
    addView(toolbarLayout);
    toolbarLayout.setBackgroundDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_top_800_bg"));
    // The bar is clickable, so taps on it are consumed here instead of reaching views underneath.
    toolbarLayout.setClickable(true);
    PageLayoutHelper.setRelativeRule(toolbarLayout, -1, 66, -1);
    // Gravity 16 centres the three sections vertically inside the bar.
    toolbarLayout.setGravity(16);
    
    LinearLayout toolbarLayout_left = new LinearLayout(getContext());
    toolbarLayout.addView(toolbarLayout_left);
    PageLayoutHelper.setLinearMargins(toolbarLayout_left, -1, -1, 0, 0);
    // Each section gets weight 1, so the left, centre and right sections split the bar width
    // equally.
    PageLayoutHelper.setLinearWeight(toolbarLayout_left, 1);
    // The left section aligns its content left (3); the centre section centres it (17) and the
    // right section aligns it right (5).
    toolbarLayout_left.setGravity(3);
    
    ActionButton homeLayout = new ActionButton(getContext(), theme);
    if (mode == 1) {
      homeLayout.applyAttribute("type", "FINSIH");
    } else
      homeLayout.applyAttribute("type", "COVER");
    toolbarLayout_left.addView(homeLayout);
    // raise is called on the home button right after it joins the left section.
    homeLayout.raise();
    PageLayoutHelper.setLinearMargins(homeLayout, 80, 45, 10, 10);
    
    LinearLayout toolbarLayout_center = new LinearLayout(getContext());
    toolbarLayout.addView(toolbarLayout_center);
    PageLayoutHelper.setLinearMargins(toolbarLayout_center, -1, -1, 0, 0);
    PageLayoutHelper.setLinearWeight(toolbarLayout_center, 1);
    toolbarLayout_center.setGravity(17);
    
    // titleView is replaced on every build, so setBookTitle always writes into the view just
    // created.
    titleView = new TextView(getContext());
    toolbarLayout_center.addView(titleView);
    PageLayoutHelper.setLinearLayout(titleView, -2, -2, 0, 0, 0, 0, 17);
    titleView.setTextColor(Color.parseColor("#FFFFFF"));
    titleView.setGravity(17);
    titleView.setTextSize(16.0F);
    titleView.setText("");
    // A single line keeps a long title from making the bar taller.
    titleView.setLines(1);
    // Reads theme.getBook(), so the theme must already hold a book; a missing or empty title
    // leaves the text empty.
    setBookTitle();
    
    LinearLayout toolbarLayout_right = new LinearLayout(getContext());
    toolbarLayout.addView(toolbarLayout_right);
    PageLayoutHelper.setLinearMargins(toolbarLayout_right, -1, -1, 0, 0);
    PageLayoutHelper.setLinearWeight(toolbarLayout_right, 1);
    toolbarLayout_right.setGravity(5);
    
    pageListButton = new Button(getContext());
    // The background switches between the normal and pressed page-list images through
    // ButtonView.createStateDrawable.
    pageListButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_d_page_list_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_d_page_list_press")));
    toolbarLayout_right.addView(pageListButton);
    PageLayoutHelper.setLinearLayout(pageListButton, 44, 45, 0, 0, 10, 0, 16);
    // PageListButtonListener has an empty onClick, so a click on this button runs no action of its
    // own.
    pageListButton.setOnClickListener(new PageListButtonListener(this));
    

    dimLayout = new LinearLayout(getContext());
    dimLayout.setClickable(true);
    // The colour is black with alpha 0x77, so the page stays partly visible beneath the layer.
    dimLayout.setBackgroundColor(Color.parseColor("#77000000"));
    // Added after the bar, so it sits above earlier children; being clickable, it absorbs taps
    // while shown.
    addView(dimLayout);
    PageLayoutHelper.setRelativeMargins(dimLayout, -2, -1, 0, 66, 11);
    dimLayout.setGravity(1);
    // The dim layer starts invisible; nothing in this class makes it visible.
    dimLayout.setVisibility(4);
  }
  
  @Override
  public void hideToolbar()
  {
    // The null check covers a call to hideToolbar before either build method has created the dim
    // layer.
    if (dimLayout != null) {
      dimLayout.setVisibility(4);
    }
    setVisibility(4);
  }
  
  @Override
  public void refresh() {
    // Delegates to the inherited reloadPages.
    reloadPages();
  }
  
  @Override
  public void onDetach() {}
  
  @Override
  public boolean isToolbarVisible() {
    return getVisibility() == 0;
  }
  

  @Override
  public ActionPageView getView()
  {
    return this;
  }
  
  // Same title text as the constructor describes: the title alone when year is negative,
  // otherwise with the year and month appended.
  private void setBookTitle()
  {
    // Called only from the two build methods, after titleView is created.
    BookBase book = theme.getBook();
    if ((book.title != null) && (book.title.length() > 0)) {
      if (book.year < 0) {
        titleView.setText(book.title);
      } else {
        // Produces the title, a space, the year followed by its suffix and a space, then the month
        // and a closing suffix.
        titleView.setText(new StringBuilder(String.valueOf(book.title)).append(" ").append(book.year).append("년 ").append(book.month).append("월호").toString());
      }
    } else {
      titleView.setText("");
    }
  }
  

  // Same toolbar as buildToolbar, but without the home button on the left.
  public void buildCompactToolbar()
  {
    toolbarLayout = new LinearLayout(getContext());
    addView(toolbarLayout);
    toolbarLayout.setBackgroundDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_top_800_bg"));
    toolbarLayout.setClickable(true);
    // Uses the same bar geometry, background and vertical centring as buildToolbar.
    PageLayoutHelper.setRelativeRule(toolbarLayout, -1, 66, -1);
    toolbarLayout.setGravity(16);
    
    // The left section is still added, empty, so the centre and right sections keep the same
    // one-third positions as in the full toolbar.
    LinearLayout toolbarLayout_left = new LinearLayout(getContext());
    toolbarLayout.addView(toolbarLayout_left);
    PageLayoutHelper.setLinearMargins(toolbarLayout_left, -1, -1, 0, 0);
    PageLayoutHelper.setLinearWeight(toolbarLayout_left, 1);
    toolbarLayout_left.setGravity(3);
    
    LinearLayout toolbarLayout_center = new LinearLayout(getContext());
    toolbarLayout.addView(toolbarLayout_center);
    PageLayoutHelper.setLinearMargins(toolbarLayout_center, -1, -1, 0, 0);
    PageLayoutHelper.setLinearWeight(toolbarLayout_center, 1);
    toolbarLayout_center.setGravity(17);
    
    titleView = new TextView(getContext());
    toolbarLayout_center.addView(titleView);
    PageLayoutHelper.setLinearLayout(titleView, -2, -2, 0, 0, 0, 0, 17);
    titleView.setTextColor(Color.parseColor("#FFFFFF"));
    titleView.setGravity(17);
    titleView.setTextSize(16.0F);
    titleView.setText("");
    titleView.setLines(1);
    // The title follows the same rules as in buildToolbar.
    setBookTitle();
    
    LinearLayout toolbarLayout_right = new LinearLayout(getContext());
    toolbarLayout.addView(toolbarLayout_right);
    PageLayoutHelper.setLinearMargins(toolbarLayout_right, -1, -1, 0, 0);
    PageLayoutHelper.setLinearWeight(toolbarLayout_right, 1);
    toolbarLayout_right.setGravity(5);
    
    pageListButton = new Button(getContext());
    pageListButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_d_page_list_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_d_page_list_press")));
    toolbarLayout_right.addView(pageListButton);
    PageLayoutHelper.setLinearLayout(pageListButton, 44, 45, 0, 0, 10, 0, 16);
    // This variant attaches ToolbarButtonListener, whose onClick is also empty.
    pageListButton.setOnClickListener(new ToolbarButtonListener(this));
    

    // The dim layer is built exactly as in buildToolbar and starts invisible.
    dimLayout = new LinearLayout(getContext());
    dimLayout.setClickable(true);
    dimLayout.setBackgroundColor(Color.parseColor("#77000000"));
    addView(dimLayout);
    PageLayoutHelper.setRelativeMargins(dimLayout, -2, -1, 0, 66, 11);
    dimLayout.setGravity(1);
    dimLayout.setVisibility(4);
  }
}
