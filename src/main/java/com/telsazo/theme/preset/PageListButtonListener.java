/*
 * Click listener for the toolbar's page-list button, set by buildToolbar. It keeps the owning
 * ToolbarView, and its onClick body is empty.
 */
package com.telsazo.theme.preset;

import android.view.View;

class PageListButtonListener implements View.OnClickListener
{
  final ToolbarView toolbar;
  
  PageListButtonListener(ToolbarView owner)
  {
    toolbar = owner;
  }
  

  @Override
  public void onClick(View v) {}
}
