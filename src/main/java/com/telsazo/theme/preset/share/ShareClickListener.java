/*
 * Handles a share button click. A url longer than 10 characters goes to the theme as message 5
 * together with the flag NO. Failing that, a non-empty page goes as message 4. The overlay is
 * hidden first in both cases, and nothing happens when neither applies.
 */
package com.telsazo.theme.preset.share;

import android.text.TextUtils;
import android.view.View;

class ShareClickListener implements View.OnClickListener
{
  final FunctionButtonView owner;
  
  ShareClickListener(FunctionButtonView owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v) {
    // A url of exactly 10 characters fails this test and falls through to the page check.
    if ((!TextUtils.isEmpty(((ButtonSettings)owner.layout).url)) && (((ButtonSettings)owner.layout).url.length() > 10)) {
      owner.theme.hideOverlay();
      owner.theme.handleMessage(5, new String[] { ((ButtonSettings)owner.layout).url, "NO" });
    }
    else if (!((ButtonSettings)owner.layout).page.isEmpty()) {
      owner.theme.hideOverlay();
      owner.theme.handleMessage(4, ((ButtonSettings)owner.layout).page);
    }
  }
}
