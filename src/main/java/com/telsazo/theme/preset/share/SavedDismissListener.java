/*
 * OK-button handler for the dialog confirming a saved scrap; it only dismisses the dialog.
 */
package com.telsazo.theme.preset.share;

import android.content.DialogInterface;

class SavedDismissListener implements DialogInterface.OnClickListener
{
  final ScrapClickListener owner;
  
  SavedDismissListener(ScrapClickListener owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    dialog.dismiss();
  }
}
