/*
 * Click handler for the back function button. It treats the clicked view's context as an Activity
 * and calls onBackPressed. Any exception, including a failed cast for a context that is not an
 * Activity, is logged under the ThemeFunctionButtonController tag.
 */
package com.telsazo.theme.preset.share;

import android.app.Activity;
import android.view.View;

import com.telsazo.utils.log.ConfigFileChecker;

class BackClickListener implements View.OnClickListener
{
  final FunctionButtonView owner;
  
  BackClickListener(FunctionButtonView owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v) {
    try {
      Activity activity = (Activity)v.getContext();
      activity.onBackPressed();
    } catch (Exception e) {
      ConfigFileChecker.logException("ThemeFunctionButtonController", e);
    }
  }
}
