package com.telsazo.theme.preset.share;

import android.view.View;

/**
 * Opens the page list of the theme's viewer.
 */
class PageViewClickListener implements View.OnClickListener
{
  final FunctionButtonView owner;
  
  PageViewClickListener(FunctionButtonView owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v)
  {
    owner.theme.getPageViewer().showPageList();
  }
}
