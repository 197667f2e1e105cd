/*
 * Click listener for the page-list button in the compact toolbar. It keeps the owning ToolbarView,
 * and its onClick body is empty.
 */
package com.telsazo.theme.preset;

import android.view.View;

class ToolbarButtonListener implements View.OnClickListener
{
  final ToolbarView toolbar;
  
  ToolbarButtonListener(ToolbarView owner)
  {
    toolbar = owner;
  }
  

  @Override
  public void onClick(View v) {}
}
