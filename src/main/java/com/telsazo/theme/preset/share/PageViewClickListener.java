package com.telsazo.theme.preset.share;

import android.view.View;

/**
 * HISTORY: goes back to the page shown before.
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
    owner.theme.getPageViewer().goBack();
  }
}
