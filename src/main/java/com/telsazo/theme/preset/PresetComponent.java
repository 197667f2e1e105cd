/*
 * Lists the operations that ToolbarView and PopupToolbarView share, so a host can drive either
 * one. It covers child slots by index, styling from a book, showing and hiding, refresh, detach, a
 * visibility query, and access to the underlying ActionPageView.
 */
package com.telsazo.theme.preset;

import android.view.View;

import com.telsazo.utils.d.book.BookBase;
import com.telsazo.viewer.preset.ActionPageView;

public abstract interface PresetComponent
{
  public abstract void onAction(int action);
  
  public abstract void setChildView(int index, View child);
  
  public abstract void applyPageStyle(BookBase book);
  
  public abstract View getChildView(int index);
  
  public abstract void show();
  
  public abstract void hideToolbar();
  
  public abstract void refresh();
  
  public abstract void onDetach();
  
  public abstract boolean isToolbarVisible();
  
  public abstract ActionPageView getView();
}
