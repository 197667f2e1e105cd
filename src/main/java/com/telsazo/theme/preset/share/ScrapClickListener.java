/*
 * Handles a scrap button click: it captures the current page as a bitmap and saves it under the
 * owner's save path, keyed by book title, year, month and page number. The owner's canScrap flag
 * blocks overlapping clicks while the click is handled. When duplicates are off and a matching
 * file exists, it warns instead of saving. After a save it can confirm with a dialog, switch the
 * button to its selected image and connect the media scanner for gallery saves.
 */
package com.telsazo.theme.preset.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.utils.messages.LocaleMessages;
import com.telsazo.utils.statistics.StatisticsUtils;

class ScrapClickListener implements View.OnClickListener
{
  final FunctionButtonView owner;
  
  ScrapClickListener(FunctionButtonView owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v) {
    // Ignore clicks while a scrap is pending or the media scanner is still connected.
    if ((!owner.canScrap) || ((owner.scannerEnabled) && (owner.mediaScanner.isConnected()))) {
      return;
    }
    
    // Cleared before any work, so a second click during the save returns at once; every later path
    // sets it true again, except a selected save.
    owner.canScrap = false;
    boolean exists = ImageUtils.hasFileMatching(owner.theme.getBook().title, owner.theme
      .getBook().year, owner.theme
      .getBook().month, owner.theme
      .getPageViewer()
      .getSelectedItemPageNum());
    
    // With duplicates off, an existing scrap for the same page shows message 202 as dialog id 11
    // and re-enables scrapping without saving.
    if ((!((ButtonSettings)owner.layout).duplicate) && (exists))
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(owner.context, 
        android.R.style.Theme_Holo_Dialog));
      builder
        .setTitle("Info")
        .setMessage(LocaleMessages.getLocalizedMessage(202))
        .setPositiveButton(android.R.string.ok, new DuplicateDismissListener(this));
      
      AlertDialog alertDialog = builder.create();
      owner.theme.setDialog(alertDialog);
      ((Activity)owner.context).showDialog(11);
      
      owner.canScrap = true; return;
    }
    
    // The click is counted only when a scrap is actually attempted.
    StatisticsUtils.countClick(owner.theme.getCurrentPageNum(), 1);
    

    Bitmap bitmap = FunctionButtonView.captureBitmap(owner.theme);
    // The confirmation dialog and the selected image below both need a non-null savedPath.
    owner.savedPath = ImageUtils.saveScrap(((ButtonSettings)owner.layout).savePath, bitmap, owner.theme
      .getBook().title, owner.theme
      .getBook().year, owner.theme
      .getBook().month, owner.theme
      
      .getPageViewer().getSelectedItemPageNum());
    
    // Confirmation uses message 201 as dialog id 10; the dialog is handed to the theme before the
    // activity is asked to show it.
    if (((ButtonSettings)owner.layout).alert && (owner.savedPath != null)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(owner.context, 
        android.R.style.Theme_Holo_Dialog));
      builder.setTitle("Info").setMessage(LocaleMessages.getLocalizedMessage(201));
      builder.setPositiveButton(android.R.string.ok, new SavedDismissListener(this));
      
      AlertDialog alertDialog = builder.create();
      owner.theme.setDialog(alertDialog);
      ((Activity)owner.context).showDialog(10);
    }
    
    // A selected-style button switches to the scrap-on image and keeps canScrap false, so later
    // clicks are ignored; otherwise scrapping is allowed again.
    if ((((ButtonSettings)owner.layout).selected) && (owner.savedPath != null)) {
      owner.button.setBackgroundDrawable(ViewerResources.loadResourceDrawable(owner.context, "msv_d_scrap_on"));
      owner.canScrap = false;
    }
    else {
      owner.canScrap = true;
    }
    // For gallery saves the scanner connects now, and the guard at the top ignores clicks while it
    // stays connected.
    if (owner.scannerEnabled) {
      owner.mediaScanner.connect();
    }
  }
}
